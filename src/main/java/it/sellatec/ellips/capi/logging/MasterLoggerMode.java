package it.sellatec.ellips.capi.logging;

/**
 * How setting a master logger changes the loggers already registered: DefaultConfig updates those
 * still on their default config, NewOnly none (only loggers made later inherit the master), All
 * every one of them.
 */
public enum MasterLoggerMode {
	DefaultConfig, NewOnly, All
}
