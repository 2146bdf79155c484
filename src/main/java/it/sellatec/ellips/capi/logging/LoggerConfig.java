/*
 * Mutable settings for one logger: the file or console destination, time, space and daily rolling,
 * compression, charset, package lists and output format. The factory reads the file's absolute
 * path, switches a config to the console when that file cannot be opened, and reads the base index
 * and compression flag for backups.
 */
package it.sellatec.ellips.capi.logging;

import java.io.File;
import java.util.LinkedList;

public class LoggerConfig {
	/**
	 * Intended values for outputFormat; setOutputFormat does not restrict them.
	 */
	public static final String OUT_FORMAT_TEXT = "TEXT";
	public static final String OUT_FORMAT_JSON = "JSON";
	
	/**
	 * Null means no file output, since isFileAppenderSet only tests this field.
	 */
	protected File fileAppender;
	protected boolean bConsoleAppenderEnabled;
	/**
	 * Zero, the default, disables time rolling; isTimeRollingEnabled needs a strictly positive
	 * value.
	 */
	protected long timeRolling;
	protected String timeRollingPattern;
	protected long spaceRolling;
	protected String zipExt;
	protected String charset;
	/**
	 * False unless set, since the constructor leaves the field at its default.
	 */
	protected boolean dailyRollingEnable;
	protected String dailyRollingPattern;
	protected LinkedList<String> debugPackages = null;
	protected LinkedList<String> ignoredInStackTrace = null;
	/**
	 * The setter clamps this so it is never negative.
	 */
	protected int baseSpaceRollingIndex = 0;
	protected boolean rollingCompressed;
	protected String outputFormat = OUT_FORMAT_TEXT;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public LoggerConfig() {
		fileAppender = null;
		bConsoleAppenderEnabled = false;
		timeRolling = 0;
		spaceRolling = 0;
		// The constructor sets these default patterns; the pattern setters only replace them with
		// non-empty values.
		timeRollingPattern = "yyyy-MM-dd_HHmmss";
		dailyRollingPattern = "yyyy-MM-dd";
		zipExt = ".zip";
		charset = "UTF-8";
		rollingCompressed = true;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void setFileAppender(File appender) {	fileAppender = appender;	}
	public boolean isFileAppenderSet() {	return fileAppender != null;	}
	public File getFileAppender() {			return fileAppender;			}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public void setConsoleAppender(boolean bEnabled) {	bConsoleAppenderEnabled = bEnabled;		}
	public boolean isConsoleAppenderSet() {				return bConsoleAppenderEnabled;			}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public boolean isTimeRollingEnabled() {	return timeRolling > 0;		}
	public long getTimeRolling() {			return timeRolling;			}
	public void setTimeRolling(long timeRollingMillisec) { timeRolling = timeRollingMillisec;	}
	
	public String getTimeRollingPattern() { return timeRollingPattern; }
	/**
	 * A null or empty pattern is ignored and the previous one kept.
	 */
	public void setTimeRollingPattern(String timeRollingPattern) { if ((timeRollingPattern != null) && !timeRollingPattern.isEmpty()) this.timeRollingPattern = timeRollingPattern; }
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public boolean isSpaceRollingEnabled() {	return spaceRolling > 0;	}
	public long getSpaceRolling() { return spaceRolling; }
	public void setSpaceRolling(long spaceRollingMegaByte) { spaceRolling = spaceRollingMegaByte; }
	
	public int getBaseSpaceRollingIndex() { return baseSpaceRollingIndex; }
	/**
	 * For example, -5 is stored as 0 and 3 as 3.
	 */
	public void setBaseSpaceRollingIndex(int baseSpaceRollingIndex) { this.baseSpaceRollingIndex = Math.max(baseSpaceRollingIndex, 0); }
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public String getZipExt() { return zipExt; }
	public void setZipExt(String zipExt) { this.zipExt = zipExt; }
	
	public String getCharset() { return charset; }
	/**
	 * Stored as a name; nothing here checks that the charset exists.
	 */
	public void setCharset(String charset) { this.charset = charset; }
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public boolean isDailyRollingEnable() {
		return dailyRollingEnable;
	}

	public void setDailyRollingEnable(boolean dailyRollingEnable) {
		this.dailyRollingEnable = dailyRollingEnable;
	}
	
	
	public LinkedList<String> getDebugPackages() {
		// Returns the stored list itself, so changes made by a caller change this config; it is
		// null until a non-empty value is set.
		return debugPackages;
	}

	public void setDebugPackages(String packages) {
		if (packages == null || packages.isEmpty())
			return;
		// Each non-empty call replaces the list, while null or empty input keeps the previous one.
		// "a.b;c.d" gives [a.b, c.d], and split drops trailing empties, so "a;b;" gives [a, b] but
		// ";a" keeps a leading empty string.
		debugPackages = new LinkedList<String>();
		String[] packPath = packages.split(";");
		for (int i = 0; i < packPath.length; i++) {
			debugPackages.add(packPath[i]);
		}
	}
	
	public LinkedList<String> getIgnoredInStackTrace() {
		return ignoredInStackTrace;
	}

	public void setIgnoredInStackTrace(String packages) {
		if (packages == null || packages.isEmpty())
			return;
		// Same rules as setDebugPackages: semicolon-separated, with the list replaced on each
		// non-empty call.
		ignoredInStackTrace = new LinkedList<String>();
		String[] packPath = packages.split(";");
		for (int i = 0; i < packPath.length; i++) {
			ignoredInStackTrace.add(packPath[i]);
		}
	}
	
	
	
	
	public String getDailyRollingPattern() {
		return dailyRollingPattern;
	}

	public void setDailyRollingPattern(String dailyRollingPattern) {
		// Null or empty input leaves the previous pattern, by default "yyyy-MM-dd", in place.
		if ((dailyRollingPattern != null) && !dailyRollingPattern.isEmpty())
			this.dailyRollingPattern = dailyRollingPattern;
	}

	public boolean isRollingCompressed() { return rollingCompressed; }

	public void setRollingCompressed(boolean rollingCompressed) { this.rollingCompressed = rollingCompressed; }
	
	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		// Any value is accepted, null included; the default is OUT_FORMAT_TEXT.
		this.outputFormat = outputFormat;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
}
