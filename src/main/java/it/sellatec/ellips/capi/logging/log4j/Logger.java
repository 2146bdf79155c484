package it.sellatec.ellips.capi.logging.log4j;

/**
 * A category made by name. It is not registered in reload4j's repository, so log4j's own
 * configuration and appenders never see it.
 */
public class Logger extends Category {
	protected Logger(String name) {
		super(name);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public static Logger getLogger(String name) {	return new Logger(name);	}
}
