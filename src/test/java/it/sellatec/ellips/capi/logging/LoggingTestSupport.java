/*
 * Base for the logging tests. Each test gets a temporary folder and a buffered System.out, helpers
 * to read files and zip entries, a poll for text written by the background thread, and console or
 * file configs. After the test the factory is reset before the real console is put back.
 */
package it.sellatec.ellips.capi.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Captures the console, gives a temporary folder, and clears the static factory after each test.
 */
abstract class LoggingTestSupport {
	@TempDir
	File dir;

	private final PrintStream realOut = System.out;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@BeforeEach
	void captureConsole() {
		// Autoflush makes each println reach the buffer at once, where waitFor can see it.
		System.setOut(new PrintStream(console, true));
	}

	@AfterEach
	void restore() {
		// Clears the static registry so no logger from this test is found by the next.
		EllipsLoggerFactory.reset();
		System.setOut(realOut);
	}

	String console() {
		return new String(console.toByteArray(), StandardCharsets.UTF_8);
	}

	static String read(File file) throws IOException {
		// A file not yet created reads as empty, so waitFor can poll before the first write.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	static String unzip(File zip, String entryName) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			ZipEntry entry = zipFile.getEntry(entryName);
			assertTrue(entry != null, zip + " holds no entry " + entryName);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			InputStream in = zipFile.getInputStream(entry);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				content.write(buffer, 0, n);
			return new String(content.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Polls the source until it holds the expected text, for at most five seconds. */
	static String waitFor(Callable<String> source, String expected) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		// One read before the loop, so text already present returns without sleeping.
		String text = source.call();
		while (!text.contains(expected) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			text = source.call();
		}
		// On timeout the failure shows the last text read.
		assertTrue(text.contains(expected), "waited for \"" + expected + "\" in:\n" + text);
		return text;
	}

	static LoggerConfig consoleConfig() {
		LoggerConfig config = new LoggerConfig();
		config.setConsoleAppender(true);
		return config;
	}

	static LoggerConfig fileConfig(File file) {
		LoggerConfig config = new LoggerConfig();
		config.setFileAppender(file);
		return config;
	}
}
