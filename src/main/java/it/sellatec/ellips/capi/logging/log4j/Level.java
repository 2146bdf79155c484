package it.sellatec.ellips.capi.logging.log4j;

/**
 * The log4j levels the library uses, each a copy of the reload4j level of the same name.
 */
public class Level extends org.apache.log4j.Level {
	private static final long serialVersionUID = 1L;

	public static final Level OFF = new Level(org.apache.log4j.Level.OFF);
	public static final Level ERROR = new Level(org.apache.log4j.Level.ERROR);
	public static final Level WARN = new Level(org.apache.log4j.Level.WARN);
	public static final Level INFO = new Level(org.apache.log4j.Level.INFO);
	public static final Level DEBUG = new Level(org.apache.log4j.Level.DEBUG);
	public static final Level TRACE = new Level(org.apache.log4j.Level.TRACE);

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	protected Level(org.apache.log4j.Level level) {
		super(level.toInt(), level.toString(), level.getSyslogEquivalent());
	}

	/**
	 * The level's name, e.g. "INFO".
	 */
	public String getStrLevel() {	return toString();	}
}
