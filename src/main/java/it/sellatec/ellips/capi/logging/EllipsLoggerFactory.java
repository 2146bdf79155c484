/*
 * Keeps a registry of named loggers and a second registry of file appenders keyed by absolute file
 * path, so that several loggers writing to one file share a single reference-counted appender.
 * createLogger replaces any logger of the same name, first releasing its file reference. It then
 * registers the configured file, falling back to the console if the file cannot be opened, and
 * builds and stores the new logger. getLogger creates missing loggers lazily from the master
 * logger's pattern, level and config. setMasterLogger pushes the master's config and level to the
 * other loggers according to a MasterLoggerMode. The synchronized methods all lock the class
 * monitor, so calls between them are reentrant.
 */
package it.sellatec.ellips.capi.logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

public final class EllipsLoggerFactory {
	/**
	 * One logger per name; createLogger replaces an existing entry rather than adding a second
	 * one.
	 */
	private static HashMap<String, EllipsLogger> hmapLogger = new HashMap<String, EllipsLogger>();
	/**
	 * An entry stays here while its appender's reference count is above zero; each logger with a
	 * file adds one reference.
	 */
	private static HashMap<String, FileAppender> hmapFileAppender = new HashMap<String, FileAppender>();
	/**
	 * Null when no master is set, after setMasterLogger is given an unknown name, or after the
	 * master logger is removed.
	 */
	private static EllipsLogger masterLogger = null;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	private EllipsLoggerFactory() {}
    // ---------------------------------------------------------------------------------------------------------------------------------------------------

	// Logger management
	public static synchronized EllipsLogger createLogger(String name, String pattern, LoggerLevel level, LoggerConfig config) {
		// If the replaced logger was the master, the new logger with the same name becomes master
		// at the end, in DefaultConfig mode.
		boolean mustResetMasterLogger = false;
		
		try {
			EllipsLogger logger = hmapLogger.get(name);
			if (logger != null) {
				if ((masterLogger != null) && masterLogger.getName().equals(logger.getName()))
					mustResetMasterLogger = true;
				
				// Releasing before re-adding keeps the count balanced: a path at count 2 goes to 1
				// and back to 2, while one at count 1 is dropped and a fresh StreamFileAppender is
				// created.
				removeLogger(logger);
			}
			
			// Try to add the file appender; if file is not reached or it is an invalid path, use the console appender instead
			if ((config != null) && config.isFileAppenderSet()) {
				boolean bValidFileAppender = true;
				try {
					// The absolute path is the key, so relative and absolute spellings of one file
					// share an entry.
					EllipsLoggerFactory.addFileAppender(config.getFileAppender().getAbsolutePath());
				}
				catch (FileNotFoundException e) {
					bValidFileAppender = false;
					System.err.println(e.getMessage());
				}
				catch (IOException e) {
					bValidFileAppender = false;
					System.err.println(e.getMessage());
				}
				
				// This is the workaround to console appender in case of any error in the file appender set up!
				if (!bValidFileAppender) {
					System.err.println("Try to use the console appender instead");

					// This changes the config object the caller passed, so the console fallback
					// stays recorded in it.
					config.setConsoleAppender(true);
					config.setFileAppender(null);
				}
			}
			
			logger = new EllipsLogger(name, pattern, level, config);
			
			hmapLogger.put(logger.getName(), logger);
			
			if (mustResetMasterLogger)
				setMasterLogger(logger);
			
			return logger;
		}
		catch (Exception e) {
			System.err.println("Unable to update logger setup");
			System.err.println(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Unknown names are created on demand with the master's settings, or with null pattern, level
	 * and config when there is no master; the result is null if createLogger fails.
	 */
	public static synchronized EllipsLogger getLogger(String name) {
		EllipsLogger logger = hmapLogger.get(name);
		
		if (logger == null) {
			String pattern = null;
			LoggerLevel level = null;
			LoggerConfig config = null;
			
			if (masterLogger != null) {
				pattern = masterLogger.getMessagePattern();
				level = masterLogger.getLevel();
				config = masterLogger.getConfig();
			}
			
			logger = EllipsLoggerFactory.createLogger(name, pattern, level, config);
		}
	
		return logger;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Master logger management
	public static EllipsLogger getMasterLogger() {
		return masterLogger;
	}
	
	public static void setMasterLogger(EllipsLogger logger) throws InterruptedException {
		setMasterLogger(logger.getName(), MasterLoggerMode.DefaultConfig);
	}
	
	public static void setMasterLogger(String name) throws InterruptedException {
		setMasterLogger(name, MasterLoggerMode.DefaultConfig);
	}

	public static void setMasterLogger(EllipsLogger logger, MasterLoggerMode mode) throws InterruptedException {
		setMasterLogger(logger.getName(), mode);
	}
	
	public static synchronized void setMasterLogger(String name, MasterLoggerMode mode) throws InterruptedException {
		// An unknown name yields null, which clears the master and makes updateLoggersByMaster
		// return without changes.
		EllipsLogger logger = hmapLogger.get(name);
		
		masterLogger = logger;
		updateLoggersByMaster(mode);
	}
	
	// Support master logger functions
	private static void updateLoggersByMaster(MasterLoggerMode mode) throws InterruptedException {
		// NewOnly leaves existing loggers alone, so the master then only seeds loggers created
		// later by getLogger.
		if (mode.equals(MasterLoggerMode.NewOnly) || (masterLogger == null))
			return;
		
		for (EllipsLogger curLogger : hmapLogger.values()) {
			// The master is never updated with its own settings.
			if (curLogger.getName() == masterLogger.getName())
				continue;
			
			if (mode.equals(MasterLoggerMode.All))
				curLogger.update(masterLogger.getConfig(), masterLogger.getLevel());
			else {
				// In modes other than All and NewOnly, only loggers still reporting a default
				// config take the master's settings.
				if (curLogger.isDefaultConfig())
					curLogger.update(masterLogger.getConfig(), masterLogger.getLevel());
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public static synchronized String[] getLoggerNames() {
		// Returns null rather than an empty array when no logger exists.
		if ((hmapLogger == null) || (hmapLogger.size() == 0))
			return null;
		
		// The order follows HashMap iteration and is not defined.
		String[] names = new String[hmapLogger.size()];
		
		int i = 0;
		for (EllipsLogger logger : hmapLogger.values())
			names[i++] = logger.getName();

		return names;
	}
	
	public static int getLoggerCount() {	return hmapLogger.size();	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public static synchronized void removeLogger(EllipsLogger logger) {
		if (logger.getConfig().isFileAppenderSet()) {
			try {
				EllipsLoggerFactory.releaseFileAppender(logger.getConfig().getFileAppender().getAbsolutePath());
			} catch (IOException e) {	System.err.println(e.getMessage());	}
		}
		
		hmapLogger.remove(logger.getName());
		
		// Once the master is removed, getLogger creates new loggers with null settings.
		if ((masterLogger != null) && masterLogger.getName().equals(logger.getName()))
			masterLogger = null;
	}
	
	public static synchronized void reset() {
		if (EllipsLoggerFactory.getLoggerCount() == 0) return;
		
		// Names are copied into an array first, so removeLogger does not change the map while it
		// is being iterated.
		String[] loggersToClose = EllipsLoggerFactory.getLoggerNames();
		
		for (int iLog=0; iLog<loggersToClose.length; ++iLog)
			EllipsLoggerFactory.removeLogger(EllipsLoggerFactory.getLogger(loggersToClose[iLog]));
	} 
	
	@Override
	protected void finalize() throws Throwable {
		try {	reset();	}
		finally {	super.finalize();	}
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// File appender controls - begin
	private static synchronized void addFileAppender(String logFilePath) throws IOException {
		// A new StreamFileAppender starts with one reference; for example, three loggers on one
		// path leave it at 3.
		FileAppender fAppender = hmapFileAppender.get(logFilePath);
		
		if (fAppender == null) {
			fAppender = new StreamFileAppender(logFilePath);
			hmapFileAppender.put(logFilePath, fAppender);
		} else
			fAppender.addReference();
	}
	
	private static synchronized void releaseFileAppender(String logFilePath) throws IOException {
		FileAppender fAppender = hmapFileAppender.get(logFilePath);
		
		if (fAppender == null) return;
		
		fAppender.release();

		// The entry is dropped once the count reads zero after release, so the next
		// addFileAppender reopens the file.
		if (fAppender.getReferences() == 0)
			hmapFileAppender.remove(logFilePath);
	}
	// File appender controls - end

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public static synchronized void writeToFileAppender(String logFilePath, String message, Charset charset) throws IOException {
		FileAppender fAppender = hmapFileAppender.get(logFilePath);
		
		// Messages for a path with no registered appender are silently dropped.
		if (fAppender == null) return;
		
		fAppender.writeTo(message, charset);
	}

	public static int countFileAppenderReferences(String logFilePath) {
		FileAppender fAppender = hmapFileAppender.get(logFilePath);
		
		if (fAppender == null) return 0;
		
		return fAppender.getReferences();
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public static void backupFileAppender(String logFilePath, String backupFilePath, String backupFileExtension, boolean compress) throws IOException {
		FileAppender fAppender = hmapFileAppender.get(logFilePath);
		
		if (fAppender == null) return;
		
		fAppender.backup(backupFilePath, backupFileExtension, compress);
	}
	
	public static void backupFileAppender(LoggerConfig logConf, String backupFilePath, String backupFileExtension, boolean compress) throws IOException {
		// The rolling base index and compression flag come from the config.
		FileAppender fAppender = hmapFileAppender.get(logConf.getFileAppender().getAbsolutePath());
		
		if (fAppender == null) return;
		
		fAppender.backup(backupFilePath, backupFileExtension, logConf.getBaseSpaceRollingIndex(), logConf.isRollingCompressed());
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------------------	
}
