package it.sellatec.ellips.capi.logging;

/**
 * Logger levels from the most verbose to the least. Each level enables itself and every level
 * after it; NONE enables none.
 */
public enum LoggerLevel {
	TRACE, DEBUG, INFO, WARN, ERROR, NONE
}
