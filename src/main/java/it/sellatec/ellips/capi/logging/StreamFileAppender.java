package it.sellatec.ellips.capi.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File appender over one stream opened for appending. Writes are not buffered, so each message is
 * in the file, and in File.length(), as soon as it is written.
 */
public class StreamFileAppender extends FileAppender {
	protected FileOutputStream stream;
	protected FileLock fileLock = null;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public StreamFileAppender(String logFilePath) throws FileNotFoundException, IOException {
		super(logFilePath);
		
		// A path that can't be opened, e.g. in a missing folder, throws FileNotFoundException
		stream = new FileOutputStream(logFilePath, true);
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public synchronized void release() throws IOException {
		// The file is closed when its last user lets it go
		if (--nReferences == 0) stream.close();
	}
	
	void writeData(byte[] data) throws IOException {	stream.write(data);	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Exclusive OS lock on the whole file
	protected void lock() throws IOException {	fileLock = stream.getChannel().lock();	}
	
	protected void unlock() throws IOException {
		fileLock.release();
		fileLock = null;
	}
	
	public boolean isLocked() {	return (fileLock != null) && fileLock.isValid();	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Moves the file's content into backupFilePath + backupFileExtension, or with an index of 0 or
	 * more into backupFilePath-N + backupFileExtension, N the lowest number from the index whose
	 * file does not exist yet. Compressed, the backup is a zip with one entry named after the file.
	 */
	public synchronized void backup(String backupFilePath, String backupFileExtension, int baseSpaceRollingIndex, boolean compress) throws IOException {
		File activeFile = new File(appenderPath);
		String backupName = backupFilePath + backupFileExtension;
		
		if (baseSpaceRollingIndex >= 0) {
			int index = baseSpaceRollingIndex;
			while (new File(backupFilePath + "-" + index + backupFileExtension).exists())
				index++;
			backupName = backupFilePath + "-" + index + backupFileExtension;
		}
		
		if (compress) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backupName))) {
				zip.putNextEntry(new ZipEntry(activeFile.getName()));
				Files.copy(activeFile.toPath(), zip);
				zip.closeEntry();
			}
		}
		else
			Files.copy(activeFile.toPath(), new File(backupName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		
		// The content stands in the backup now: the active file goes on empty
		stream.getChannel().truncate(0);
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
}
