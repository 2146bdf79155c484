/*
 * Base for an appender bound to one log file and shared through a reference count that the factory
 * uses to decide when to drop it. writeTo encodes each message with the given charset and passes
 * the bytes to the subclass's writeData. In full-lock mode the write is bracketed by the
 * subclass's lock and unlock. Subclasses also supply release and backup.
 */
package it.sellatec.ellips.capi.logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileAppender {
	protected String appenderPath;
	/**
	 * The factory drops its map entry when this reaches zero.
	 */
	protected int nReferences;
	protected boolean bFullLockAppender;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public FileAppender(String logFilePath) throws FileNotFoundException, IOException {
		appenderPath = logFilePath;
		// The creator holds the first reference, so a new appender starts at 1 rather than 0.
		nReferences = 1;
		
		// Full-lock mode is off until setFullLockAppender(true) is called.
		bFullLockAppender = false;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public abstract void release() throws IOException;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public synchronized void writeTo(String message, Charset charset) throws IOException {
		// Once every reference is gone, writes are ignored instead of reaching writeData.
		if (nReferences == 0) return;

		// In full-lock mode each message is encoded and written as one unit between lock and
		// unlock, and a failed write still unlocks.
		if (bFullLockAppender) lock();
		try {	writeData(message.getBytes(charset));	}
		finally {	if (bFullLockAppender) unlock();	}
	}
	
	abstract void writeData(byte[] data) throws IOException;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public synchronized void addReference() { nReferences++; }

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public int getReferences() {	return nReferences;	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	protected abstract void lock() throws IOException;
	protected abstract void unlock() throws IOException;
	public abstract boolean isLocked();
	
	public boolean isFullLockAppender() { return bFullLockAppender; }
	public void setFullLockAppender(boolean bLockAppender) { bFullLockAppender = bLockAppender; }
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------	
	public synchronized void backup(String backupFilePath, String backupFileExtension, boolean compress) throws IOException {	backup(backupFilePath, backupFileExtension, -1, compress);	}
	
	public abstract void backup(String backupFilePath, String backupFileExtension, int baseSpaceRollingIndex, boolean compress) throws IOException;
	// ---------------------------------------------------------------------------------------------------------------------------------------------------

}
