package example;

import it.sellatec.ellips.capi.logging.EllipsLogger;
import it.sellatec.ellips.capi.logging.EllipsLoggerFactory;
import it.sellatec.ellips.capi.logging.LoggerConfig;
import it.sellatec.ellips.capi.logging.LoggerLevel;

import java.io.File;
import java.nio.file.Files;

/**
 * The library's example: logs TEXT lines to the console and to the file named by the argument.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		File logFile = new File(args.length > 0 ? args[0] : "example.log");
		
		LoggerConfig config = new LoggerConfig();
		config.setConsoleAppender(true);
		config.setFileAppender(logFile);
		
		EllipsLogger logger = EllipsLoggerFactory.createLogger("example", null, LoggerLevel.DEBUG, config);
		logger.debug("Starting, the log file is {}", logFile.getAbsolutePath());
		logger.info("Hello from the example");
		logger.warn("Something to look at");
		logger.error("Something went wrong", new IllegalStateException("example failure"));
		logger.info("Done");
		
		// The background thread writes the queue; the JVM does not wait for it at exit
		long deadline = System.currentTimeMillis() + 5000;
		while (!new String(Files.readAllBytes(logFile.toPath()), config.getCharset()).contains("Done") && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		
		EllipsLoggerFactory.reset();
	}
}
