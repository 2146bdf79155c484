/*
 * Drives StreamFileAppender directly. writeData is overridden to record the lock state during a
 * write, or to make the write fail.
 */
package it.sellatec.ellips.capi.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StreamFileAppenderTest extends LoggingTestSupport {

	@Test
	void writesUnderTheFileLockAndBacksUpToTheLowestFreeIndex() throws Exception {
		Charset utf8 = StandardCharsets.UTF_8;
		File file = new File(dir, "direct.log");
		boolean[] lockedWhileWriting = { false };
		StreamFileAppender appender = new StreamFileAppender(file.getPath()) {
			@Override
			void writeData(byte[] data) throws IOException {
				lockedWhileWriting[0] = isLocked();
				super.writeData(data);
			}
		};
		// With full locking each writeTo holds the file lock only during the write, including a
		// write that throws.
		appender.setFullLockAppender(true);

		appender.writeTo("one\n", utf8);
		assertTrue(lockedWhileWriting[0]);
		assertFalse(appender.isLocked());
		assertEquals("one\n", read(file));

		// Without an index the copy goes to plain.log, and the active file is truncated to empty.
		appender.backup(new File(dir, "plain").getPath(), ".log", false);
		assertEquals("one\n", read(new File(dir, "plain.log")));
		assertEquals("", read(file));

		appender.writeTo("two\n", utf8);
		// Index 3 is taken, so the backup moves up to the lowest free index, 4.
		assertTrue(new File(dir, "direct-3.log.zip").createNewFile());
		appender.backup(new File(dir, "direct").getPath(), ".log.zip", 3, true);
		assertEquals("two\n", unzip(new File(dir, "direct-4.log.zip"), "direct.log"));

		appender.writeTo("three\n", utf8);
		// Releasing the only user closes the stream, so the later write doesn't reach the file and
		// it keeps "three\n".
		appender.release();
		appender.writeTo("after release\n", utf8);
		assertEquals("three\n", read(file));
	}

	@Test
	void aFailedWriteStillReleasesTheFileLock() throws Exception {
		StreamFileAppender appender = new StreamFileAppender(new File(dir, "failing.log").getPath()) {
			@Override
			void writeData(byte[] data) throws IOException {
				throw new IOException("disk full");
			}
		};
		appender.setFullLockAppender(true);

		assertThrows(IOException.class, () -> appender.writeTo("lost\n", StandardCharsets.UTF_8));
		assertFalse(appender.isLocked());
		appender.release();
	}
}
