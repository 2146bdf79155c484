package it.sellatec.ellips.capi.logging.log4j;

import it.sellatec.ellips.capi.logging.log4j.spi.LoggingEvent;

/**
 * Turns an event into the text that is written.
 */
public abstract class Layout {
	public abstract String format(LoggingEvent event);

	public abstract boolean ignoresThrowable();

	public abstract void activateOptions();
}
