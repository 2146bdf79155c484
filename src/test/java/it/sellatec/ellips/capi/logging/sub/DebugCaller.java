package it.sellatec.ellips.capi.logging.sub;

import org.slf4j.Logger;

/** A caller in a subpackage, for the debug package filter. */
public class DebugCaller {
	public static void debug(Logger logger, String message) {
		logger.debug(message);
	}
}
