package com.tallatix.android.sdk.audiocache;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stores files in the app's private files directory, capped at a fixed quota.
 */
public class InternalStorage extends AhaStorage {
	/**
	 * 200 * 1024 * 1024 = 209715200 bytes, which still fits in int arithmetic.
	 */
	public static final long MAX_STORAGE_IN_BYTES = (long)(200 * 1024 * 1024); // 200 megs

	public InternalStorage(Context context) {
		super(context);
	}

	@Override
	protected synchronized FileOutputStream getStream(String fileName) {
		FileOutputStream fos = null;

		boolean isSpaceAvailable = hasSpaceAvailable();
		if (isSpaceAvailable) {
			try {
				// MODE_PRIVATE creates (or replaces) a file that is private to
				// the application
				fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
			}
		}
		return fos;
	}

	@Override
	public File[] getFiles(FileFilter fileFilter) {
		// listFiles returns null when the directory cannot be read; callers get an empty array
		// instead.
		File[] files = getContext().getFilesDir().listFiles(fileFilter);
		if (files == null) {
			files = new File[0];
		}
		return files;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected long getSpaceAvailableInBytes() {
		// See how much space we're using in our bucket
		File internalDir = getContext().getFilesDir();
		File[] files = internalDir.listFiles();
		long bytesUsed = 0;
		if (files != null) {
			for (File f : files) {
				bytesUsed += f.length();
			}
		}

		// Determine how much space we have on the device in general
		File path = getContext().getFilesDir();
		StatFs stat = new StatFs(path.getPath());

		// Check how much space we have left in internal storage as a whole
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableSpace = blockSize * availableBlocks;

		// See how much space we're allowed to use
		long ahaMaxStorage = MAX_STORAGE_IN_BYTES - bytesUsed;

		// The smaller of the remaining quota and free device space. With 150 MB used, this is 50
		// MB even when the device has 2 GB free.
		return Math.min(ahaMaxStorage, availableSpace);
	}
}
