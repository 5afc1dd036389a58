package com.tallatix.android.logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class for binary data logging.
 */
public class BinaryDataLogger {
	@SuppressWarnings("unused")
	private static final String TAG = BinaryDataLogger.class.getSimpleName();

	/**
	 * 16 ASCII bytes written after every record. The reader sizes its check buffer from this
	 * array, so changing it breaks reading of existing logs.
	 */
	@SuppressWarnings("unused")
	public static final byte[] EOM_MARKER = new byte[]{
		(byte)'<', (byte)'e', (byte)'n', (byte)'d', (byte)' ',
		(byte)'o', (byte)'f', (byte)' ', (byte)'m', (byte)'e',
		(byte)'s', (byte)'s', (byte)'a', (byte)'g', (byte)'e',
		(byte)'>'};
	
	/**
	 * Shared instance. Nothing is logged until a folder name is set.
	 */
	@SuppressWarnings("unused")
	public static BinaryDataLogger Instance = new BinaryDataLogger();
	
	private String  mFileName = "ahaBinaryProtocol.log";
	private String  mFolderName;
	private File    mFile;
	
	/**
	 * The File is built once. Folder or file names set afterwards are ignored.
	 */
	private synchronized File getFile() {
		if (mFile == null) {
			if (mFolderName != null && mFileName != null) {
				mFile = new File(mFolderName, mFileName);
			}
		}
		return mFile;
	}
	
	/*
	 * Encode the string message in binary form as an element of the second byte array message. 
	 * 
	 * long timestamp
	 * int messageLength
	 * char[] message
	 * int dataLength
	 * byte[] data
	 * byte[] dataEOM (the bytes of message end of message)
	 */
	public synchronized void log(String message, byte[] data, int offset, int length) {
	
		// Invalid ranges are dropped silently. A null message is not checked and throws
		// NullPointerException.
		if (data == null || length <= 0 || offset < 0 || data.length < offset + length)
			return;
		
		File file = getFile();
		
		if (file == null)
			return; 
		
		DataOutputStream outstream = null;
		
		try {
			// Append mode, opened and closed on every call. Example: message "rx" with 10 data
			// bytes appends 8+4+4+4+10+16 = 46 bytes.
			outstream = new DataOutputStream(new FileOutputStream(file, true));		
			
			outstream.writeLong(System.currentTimeMillis());
			// Count of chars, not bytes. writeChars emits 2 bytes per char, matching the reader's
			// readChar loop.
			outstream.writeInt(message.length());
			outstream.writeChars(message);
			outstream.writeInt(length);
			outstream.write(data, offset, length);
			// write the EOM_MARKER so a reader can check that the record is in sync
			outstream.write(EOM_MARKER);		
		}
		catch (FileNotFoundException e) {
			
		}
		catch (IOException e) {
			
		}
		finally {
			// Write and close errors are swallowed, so a failed write loses the record without
			// notice.
			try {
				if (outstream != null) {
					outstream.close();
				}
			}
			catch (FileNotFoundException e) {
			}
			catch (IOException e) {
			}
		}
	}

	/*
	 * Log the whole data array with the given message.
	 */
	public synchronized void log(String message, byte[] data) {
		// A null data array throws here before the overload's checks run.
		log(message, data, 0, data.length);
	}	
    
    public String getFolderName() {
           return mFolderName;
    }
    
    public void setFolderName(String folderName) {
           this.mFolderName = folderName;
    }

    public String getFileName() {
           return mFileName;
    }
    
    public void setFileName(String fileName) {
           this.mFileName = fileName;
    }
}
