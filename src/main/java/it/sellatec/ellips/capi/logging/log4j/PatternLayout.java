/*
 * Adapts the library's Layout to reload4j. Every call goes straight to one wrapped
 * org.apache.log4j.PatternLayout built from the pattern, so %c, %m, %n and the other conversions
 * behave as in log4j.
 */
package it.sellatec.ellips.capi.logging.log4j;

import it.sellatec.ellips.capi.logging.log4j.spi.LoggingEvent;

/**
 * Lays out an event by a log4j conversion pattern; reload4j's PatternLayout does the formatting.
 */
public class PatternLayout extends Layout {
	private final org.apache.log4j.PatternLayout layout;

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public PatternLayout(String pattern) {
		// Final and built once, so the pattern is fixed for the layout's lifetime.
		layout = new org.apache.log4j.PatternLayout(pattern);
	}

	public String getConversionPattern() {	return layout.getConversionPattern();	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public String format(LoggingEvent event) {	return layout.format(event);	}

	public boolean ignoresThrowable() {	return layout.ignoresThrowable();	}

	public void activateOptions() {	layout.activateOptions();	}
}
