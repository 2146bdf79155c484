/*
 * Checks EllipsLoggerFactory's static registry: file appenders shared and counted per path,
 * console fallback when a file can't be opened, the three master-logger modes, replacing and
 * removing loggers by name, and one logger per name under concurrent first requests. The registry
 * outlives each test, so LoggingTestSupport resets it after every one.
 */
package it.sellatec.ellips.capi.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class EllipsLoggerFactoryTest extends LoggingTestSupport {

	@Test
	void twoLoggersShareOneFileInItsCharset() throws Exception {
		File file = new File(dir, "shared.log");
		String path = file.getAbsolutePath();
		LoggerConfig config = fileConfig(file);
		// ISO-8859-1 writes è as one byte, where UTF-8 would write two. The byte comparison below
		// therefore shows the appender encodes with the config's charset.
		config.setCharset("ISO-8859-1");
		EllipsLogger first = EllipsLoggerFactory.createLogger("first", "%c %m%n", LoggerLevel.INFO, config);
		EllipsLogger second = EllipsLoggerFactory.createLogger("second", "%c %m%n", LoggerLevel.INFO, config);
		// Same config and path, so both loggers share one appender, counted once per logger.
		assertEquals(2, EllipsLoggerFactory.countFileAppenderReferences(path));

		first.info("caff\u00e8");
		// Waiting for the first line before logging the second fixes the order of the two lines in
		// the file.
		waitFor(() -> read(file), "first caff");
		second.info("done");
		waitFor(() -> read(file), "second done");
		assertArrayEquals("first caff\u00e8\nsecond done\n".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(file.toPath()));

		EllipsLoggerFactory.removeLogger(first);
		assertEquals(1, EllipsLoggerFactory.countFileAppenderReferences(path));
		EllipsLoggerFactory.removeLogger(second);
		assertEquals(0, EllipsLoggerFactory.countFileAppenderReferences(path));
	}

	@Test
	void pathThatCannotBeOpenedFallsBackToTheConsole() throws Exception {
		// The missing folder makes opening the file fail. The factory then clears the config's
		// file appender and logs to the console, without creating the folder.
		LoggerConfig config = fileConfig(new File(dir, "missing/app.log"));
		EllipsLogger logger = EllipsLoggerFactory.createLogger("fallback", "%m%n", LoggerLevel.INFO, config);

		logger.info("still logged");

		waitFor(this::console, "still logged");
		assertNull(config.getFileAppender());
		assertFalse(new File(dir, "missing").exists());
	}

	@Test
	void masterLoggerModes() throws Exception {
		LoggerConfig masterConfig = consoleConfig();
		LoggerConfig ownConfig = new LoggerConfig();
		// A null config leaves this logger on the default config, the case the one-argument
		// setMasterLogger updates. onOwn keeps its own config until mode All.
		EllipsLogger onDefault = EllipsLoggerFactory.createLogger("onDefault", null, LoggerLevel.ERROR, null);
		EllipsLogger onOwn = EllipsLoggerFactory.createLogger("onOwn", null, LoggerLevel.ERROR, ownConfig);
		EllipsLogger master = EllipsLoggerFactory.createLogger("master", "master-pattern %c %m%n", LoggerLevel.WARN, masterConfig);

		// NewOnly changes no registered logger, so onDefault keeps ERROR and its own config.
		EllipsLoggerFactory.setMasterLogger(master, MasterLoggerMode.NewOnly);
		assertEquals(LoggerLevel.ERROR, onDefault.getLevel());
		assertNotSame(masterConfig, onDefault.getConfig());

		EllipsLoggerFactory.setMasterLogger("master");
		assertEquals(LoggerLevel.WARN, onDefault.getLevel());
		assertSame(masterConfig, onDefault.getConfig());
		assertSame(ownConfig, onOwn.getConfig());

		EllipsLoggerFactory.setMasterLogger("master", MasterLoggerMode.All);
		assertEquals(LoggerLevel.WARN, onOwn.getLevel());
		assertSame(masterConfig, onOwn.getConfig());

		// A new name inherits the master's WARN level and pattern, so the info call is dropped and
		// the warn call prints with "master-pattern".
		EllipsLogger created = EllipsLoggerFactory.getLogger("created");
		created.info("below the master's level");
		created.warn("inherited");
		waitFor(this::console, "master-pattern created inherited");
		assertFalse(console().contains("below the master's level"));

		// Re-creating a logger under the master's name makes the new instance the master.
		EllipsLogger replacement = EllipsLoggerFactory.createLogger("master", null, LoggerLevel.DEBUG, masterConfig);
		assertSame(replacement, EllipsLoggerFactory.getMasterLogger());
	}

	@Test
	void registryReplacesRemovesAndResets() throws Exception {
		File file = new File(dir, "registry.log");
		String path = file.getAbsolutePath();
		EllipsLogger first = EllipsLoggerFactory.createLogger("app", null, LoggerLevel.INFO, fileConfig(file));
		// All-null arguments give INFO, DEFAULT_LOG_PATTERN and the default config.
		EllipsLogger other = EllipsLoggerFactory.createLogger("other", null, null, null);
		assertEquals(LoggerLevel.INFO, other.getLevel());
		assertEquals(EllipsLogger.DEFAULT_LOG_PATTERN, other.getMessagePattern());
		assertTrue(other.isDefaultConfig());

		// The same name replaces the old logger and drops its file reference. The counts stay at 2
		// loggers and 1 reference.
		EllipsLogger replaced = EllipsLoggerFactory.createLogger("app", null, LoggerLevel.DEBUG, fileConfig(file));
		assertNotSame(first, replaced);
		assertSame(replaced, EllipsLoggerFactory.getLogger("app"));
		assertEquals(2, EllipsLoggerFactory.getLoggerCount());
		assertEquals(1, EllipsLoggerFactory.countFileAppenderReferences(path));

		EllipsLoggerFactory.removeLogger(replaced);
		assertEquals(0, EllipsLoggerFactory.countFileAppenderReferences(path));
		assertArrayEquals(new String[] { "other" }, EllipsLoggerFactory.getLoggerNames());

		EllipsLoggerFactory.reset();
		assertEquals(0, EllipsLoggerFactory.getLoggerCount());
		// After reset the name list is null, not an empty array.
		assertNull(EllipsLoggerFactory.getLoggerNames());
	}

	@Test
	void twoThreadsAskingForOneNewNameGetOneLogger() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			for (int i = 0; i < 20; i++) {
				String name = "concurrent" + i;
				// The barrier lets both tasks call getLogger at the same moment for a name not yet
				// registered. Twenty rounds give the race more chances to show.
				CyclicBarrier barrier = new CyclicBarrier(2);
				Callable<EllipsLogger> ask = () -> {
					barrier.await();
					return EllipsLoggerFactory.getLogger(name);
				};
				Future<EllipsLogger> first = pool.submit(ask);
				Future<EllipsLogger> second = pool.submit(ask);
				assertSame(first.get(), second.get(), name);
			}
		}
		finally {
			pool.shutdown();
		}
	}
}
