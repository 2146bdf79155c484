/*
 * Checks what EllipsLogger writes: the caller in the default text pattern, also through slf4j's
 * location-aware call; cumulative levels, with NONE silent; JSON with the request fields and
 * without nulls; the correlation id before text messages; the debug-package filter; and logging
 * again after the thread has ended. A background thread writes the output, so each check reads the
 * captured console through waitFor.
 */
package it.sellatec.ellips.capi.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import esecurity.statistics.utils.AdditionalLogInfo;
import esecurity.statistics.utils.StatisticsInfoUtils;

import it.sellatec.ellips.capi.logging.sub.DebugCaller;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.spi.LocationAwareLogger;

class EllipsLoggerTest extends LoggingTestSupport {

	/** Logs through slf4j's location-aware call, so the frame after this class is the caller. */
	static class Wrapper {
		/**
		 * The FQCN passed is Wrapper's class name, so the reported caller is the frame that called
		 * Wrapper.warn, i.e. the test method.
		 */
		static void warn(EllipsLogger logger, String format, Object arg) {
			logger.log(null, Wrapper.class.getName(), LocationAwareLogger.WARN_INT, format, new Object[] { arg }, null);
		}
	}

	@AfterEach
	void clearThreadInfo() {
		// Clears any request info a test set, so later tests on this thread log without it.
		StatisticsInfoUtils.setAdditionalInfo(null);
	}

	@Test
	void consoleTextWithDefaultPattern() throws Exception {
		EllipsLogger logger = EllipsLoggerFactory.createLogger("console", null, LoggerLevel.DEBUG, consoleConfig());

		logger.info("hello {}", "world");
		logger.error("failed", new IllegalStateException("boom"));
		// Logs at the logger's own level, DEBUG here, which the [DEBUG] check below expects.
		logger.logAtLoggerLevel("at logger level");
		Wrapper.warn(logger, "wrapped {}", 42);
		// rawLog comes last and is the text waited for, so every earlier line of this logger is
		// printed by then.
		logger.rawLog("RAW");

		String out = waitFor(this::console, "RAW");
		assertTrue(out.contains("[main] [INFO] EllipsLoggerTest.consoleTextWithDefaultPattern(EllipsLoggerTest.java:"), out);
		assertTrue(out.contains(" - hello world"), out);
		assertTrue(out.contains("[ERROR] EllipsLoggerTest.consoleTextWithDefaultPattern(EllipsLoggerTest.java:"), out);
		assertTrue(out.contains("java.lang.IllegalStateException: boom"), out);
		assertTrue(out.contains("[DEBUG] EllipsLoggerTest.consoleTextWithDefaultPattern(EllipsLoggerTest.java:"), out);
		assertTrue(out.contains("[WARN] EllipsLoggerTest.consoleTextWithDefaultPattern(EllipsLoggerTest.java:"), out);
		assertTrue(out.contains(" - wrapped 42"), out);
	}

	@Test
	void levelsAreCumulativeAndNoneIsSilent() throws Exception {
		for (LoggerLevel level : LoggerLevel.values()) {
			// One logger per level, named after it. The pattern %c>%p makes a line read like
			// INFO>WARN: the logger's level, then the event's.
			EllipsLogger logger = EllipsLoggerFactory.createLogger(level.name(), "%c>%p%n", level, consoleConfig());
			logger.trace("t");
			logger.debug("d");
			logger.info("i");
			logger.warn("w");
			logger.error("e");
			// rawLog prints even at NONE, so end-LEVEL marks that this logger's queue has been
			// written.
			logger.rawLog("end-" + level);
		}
		for (LoggerLevel level : LoggerLevel.values())
			waitFor(this::console, "end-" + level);
		String out = console();
		for (LoggerLevel level : LoggerLevel.values()) {
			for (LoggerLevel event : LoggerLevel.values()) {
				if (event != LoggerLevel.NONE)
					assertEquals(event.ordinal() >= level.ordinal(), out.contains(level + ">" + event), level + " logging " + event);
			}
		}
	}

	@Test
	void jsonCarriesTheThreadsRequestFieldsAndLeavesOutNulls() throws Exception {
		LoggerConfig config = consoleConfig();
		config.setOutputFormat(LoggerConfig.OUT_FORMAT_JSON);
		EllipsLogger logger = EllipsLoggerFactory.createLogger("json", null, LoggerLevel.INFO, config);

		AdditionalLogInfo info = new AdditionalLogInfo();
		info.setCorrelationId("corr-1");
		info.setClinetId("client-1");
		// The info is cleared before "plain", which shows the fields are read for each event
		// rather than kept by the logger.
		StatisticsInfoUtils.setAdditionalInfo(info);
		logger.error("with request", new IllegalArgumentException("bad input"));
		StatisticsInfoUtils.setAdditionalInfo(null);
		logger.info("plain");

		// One JSON object per line; \R splits on any line break.
		String[] lines = waitFor(this::console, "\"plain\"").trim().split("\\R");
		ObjectMapper mapper = new ObjectMapper();
		JsonNode error = mapper.readTree(lines[0]);
		assertEquals("json", error.get("logger_name").asText());
		assertEquals("ERROR", error.get("level").asText());
		assertEquals("main", error.get("thread_name").asText());
		assertEquals("with request", error.get("message").asText());
		assertTrue(error.get("codeInfo").asText().startsWith(getClass().getName() + ".jsonCarriesTheThreadsRequestFieldsAndLeavesOutNulls(EllipsLoggerTest.java:"));
		assertTrue(error.get("stack_trace").asText().startsWith("java.lang.IllegalArgumentException: bad input"));
		assertEquals("corr-1", error.get("correlationId").asText());
		assertEquals("client-1", error.get("clinetId").asText());
		assertFalse(error.has("clinetIp"));

		JsonNode plain = mapper.readTree(lines[1]);
		assertEquals("plain", plain.get("message").asText());
		assertFalse(plain.has("correlationId"));
		assertFalse(plain.has("stack_trace"));
	}

	@Test
	void textMessageStartsWithTheCorrelationId() throws Exception {
		EllipsLogger logger = EllipsLoggerFactory.createLogger("text", "%m%n", LoggerLevel.INFO, consoleConfig());
		AdditionalLogInfo info = new AdditionalLogInfo();
		info.setCorrelationId("corr-2");
		StatisticsInfoUtils.setAdditionalInfo(info);

		logger.info("served");

		// In text output the correlation id goes before the message, followed by " - ".
		waitFor(this::console, "corr-2 - served");
	}

	@Test
	void debugPackageFilterMatchesClassPackageAndWildcard() throws Exception {
		LoggerConfig config = consoleConfig();
		EllipsLogger logger = EllipsLoggerFactory.createLogger("filter", "%m%n", LoggerLevel.DEBUG, config);

		// The list is read on each debug call, so later changes take effect at once. Entries are
		// split on ';'. A package entry matches classes directly in it but not subpackages, so
		// DebugCaller in .sub is filtered out.
		config.setDebugPackages("x.Y;" + getClass().getPackage().getName());
		logger.debug("package: own class");
		DebugCaller.debug(logger, "package: subpackage");
		// A trailing .* also admits subpackages.
		config.setDebugPackages("it.sellatec.ellips.*");
		logger.debug("wildcard: own class");
		DebugCaller.debug(logger, "wildcard: subpackage");
		// A full class name admits only that class as caller, so the test class's own call is
		// filtered out.
		config.setDebugPackages(DebugCaller.class.getName());
		logger.debug("class: own class");
		DebugCaller.debug(logger, "class: listed class");
		config.setDebugPackages(getClass().getName());
		// Skipping DebugCaller in the stack makes the caller the frame behind it, this test class,
		// which is listed.
		config.setIgnoredInStackTrace(DebugCaller.class.getName());
		DebugCaller.debug(logger, "ignored: caller behind an ignored class");
		logger.info("end");

		String out = waitFor(this::console, "end");
		assertTrue(out.contains("package: own class"), out);
		assertFalse(out.contains("package: subpackage"), out);
		assertTrue(out.contains("wildcard: own class"), out);
		assertTrue(out.contains("wildcard: subpackage"), out);
		assertFalse(out.contains("class: own class"), out);
		assertTrue(out.contains("class: listed class"), out);
		assertTrue(out.contains("ignored: caller behind an ignored class"), out);
	}

	@Test
	void loggingStartsAgainAfterTheThreadHasEnded() throws Exception {
		// Printing the first line interrupts the logging thread, which then leaves its loop and ends
		System.setOut(new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				Thread.currentThread().interrupt();
			}
		});
		EllipsLogger logger = EllipsLoggerFactory.createLogger("restart", "%m%n", LoggerLevel.INFO, consoleConfig());
		logger.info("ends the thread");
		logger.loggingThread.join(5000);
		assertFalse(logger.isLogging());

		// Swaps the interrupting stream back for the capturing one before logging again.
		captureConsole();
		// Starts logging again after the old thread has ended, after which a new message reaches
		// the console.
		logger.startLogging();
		logger.info("logs again");
		waitFor(this::console, "logs again");
	}
}
