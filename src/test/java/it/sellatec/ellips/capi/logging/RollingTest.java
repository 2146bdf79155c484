/*
 * Checks rolling by size, by time interval and by day. Each test logs through a file logger, then
 * reads the active file and its backup, whose name adds an index, a time pattern or the day to the
 * file name. The size and daily backups are zipped with one entry named after the active file; the
 * time backup here is set uncompressed.
 */
package it.sellatec.ellips.capi.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class RollingTest extends LoggingTestSupport {

	@Test
	void sizeRollingZipsTheFullFileIntoTheNextIndex() throws Exception {
		File file = new File(dir, "size.log");
		LoggerConfig config = fileConfig(file);
		// The single megabyte line reaches this limit, so the next message moves the file into a
		// backup first.
		config.setSpaceRolling(1);
		// Backups start at index 1, so the first one is size-1.log.zip.
		config.setBaseSpaceRollingIndex(1);
		EllipsLogger logger = EllipsLoggerFactory.createLogger("size", "%m%n", LoggerLevel.INFO, config);
		char[] megabyte = new char[1024 * 1024];
		Arrays.fill(megabyte, 'x');

		logger.info(new String(megabyte));
		logger.info("after the roll");

		assertEquals("after the roll\n", waitFor(() -> read(file), "after the roll"));
		assertEquals(new String(megabyte) + "\n", unzip(new File(dir, "size-1.log.zip"), "size.log"));
	}

	@Test
	void timeRollingMovesTheContentAfterTheInterval() throws Exception {
		File file = new File(dir, "time.log");
		LoggerConfig config = fileConfig(file);
		// The 400 ms sleep below outlasts this interval, so "second" is logged after a roll.
		config.setTimeRolling(300);
		// A quoted literal, so the backup is named time-rolled.log whatever the time.
		config.setTimeRollingPattern("'rolled'");
		config.setRollingCompressed(false);
		EllipsLogger logger = EllipsLoggerFactory.createLogger("time", "%m%n", LoggerLevel.INFO, config);

		logger.info("first");
		waitFor(() -> read(file), "first");
		Thread.sleep(400);
		logger.info("second");

		assertEquals("second\n", waitFor(() -> read(file), "second"));
		assertEquals("first\n", read(new File(dir, "time-rolled.log")));
	}

	@Test
	void dailyRollingBacksUpAnEarlierDayOnceAndNeverOverwrites() throws Exception {
		// Both files are stamped a day old, so opening them with daily rolling sees an earlier
		// day.
		long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(yesterday));
		File rolled = new File(dir, "day.log");
		File kept = new File(dir, "kept.log");
		File keptBackup = new File(dir, "kept-" + day + ".log.zip");
		for (File file : new File[] { rolled, kept }) {
			Files.write(file.toPath(), "old\n".getBytes());
			file.setLastModified(yesterday);
		}
		// kept already has a backup for that day, so it is not rolled. kept is appended to, as
		// "old\nnew\n", and the earlier backup stays untouched.
		Files.write(keptBackup.toPath(), "earlier backup".getBytes());
		LoggerConfig rolledConfig = fileConfig(rolled);
		rolledConfig.setDailyRollingEnable(true);
		LoggerConfig keptConfig = fileConfig(kept);
		keptConfig.setDailyRollingEnable(true);

		EllipsLoggerFactory.createLogger("rolled", "%m%n", LoggerLevel.INFO, rolledConfig).info("new");
		EllipsLoggerFactory.createLogger("kept", "%m%n", LoggerLevel.INFO, keptConfig).info("new");

		assertEquals("new\n", waitFor(() -> read(rolled), "new"));
		assertEquals("old\n", unzip(new File(dir, "day-" + day + ".log.zip"), "day.log"));
		assertEquals("old\nnew\n", waitFor(() -> read(kept), "new"));
		assertArrayEquals("earlier backup".getBytes(), Files.readAllBytes(keptBackup.toPath()));
	}
}
