/*
 * Abstract file cache for downloaded audio, where subclasses supply the file listing, output
 * streams and free-space figure. A request string is hashed into a file name
 * "AhaStorage.<hash>.partial" while it is being written, and saveFile renames it to ".saved" once
 * complete. Lookups hash the request again and scan the files through filters that check the
 * prefix and suffix. Space is reclaimed by deleting the oldest-modified files first, while keeping
 * the file that belongs to the content currently playing.
 */
package com.tallatix.android.sdk.audiocache;

import android.content.Context;

import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.log.ALog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public abstract class AhaStorage {
	/**
	 * 32 * 1024 * 1024 = 33,554,432 bytes, the free space treated as enough for one more song.
	 */
	public final static long AVERAGE_SONG_LENGTH_IN_BYTES = 32 * 1024 * 1024L;
	public enum FileType { SAVED, PARTIAL, ANY }

	private Context mContext;

	public AhaStorage(Context context) {
		mContext = context;
	}

	protected abstract long getSpaceAvailableInBytes();
	protected abstract FileOutputStream getStream(String filename);

	protected abstract File[] getFiles(FileFilter filter);

	protected final Context getContext() {
		return mContext;
	}

  public final FileOutputStream openOutputStream(String request) {
    // New streams are always partial files; for example, request "a" hashes to 7*31+97 = 314,
    // giving "AhaStorage.314.partial".
    String filename = "AhaStorage."+dumbHashFunction(request)+".partial";
    return getStream(filename);
	}

	/**
	 * Strictly greater, unlike hasSpaceAvailable's >=, so exactly 33,554,432 free bytes gives
	 * false here and true there.
	 */
	public final boolean hasAvailableSpace() {
		return getSpaceAvailableInBytes() > (AVERAGE_SONG_LENGTH_IN_BYTES);
	}
	
	public final File[] getFiles(FileType restriction) {
		AhaStorageFilter filter = getFileFilter(restriction);
		return getFiles(filter);
	}

	/**
	 * Matches when the name contains the hash anywhere, returns the first match in listing order,
	 * and returns null when nothing matches.
	 */
	public final File getFile(String request, FileType restriction) {
		File theFile = null;
		String filename = dumbHashFunction(request);
		AhaStorageFilter theFilter = getFileFilter(restriction);
		File[] files = getFiles(theFilter);
		for(File f : files) {
			if(f.getName().contains(filename)) {
				theFile = f;
				break;
			}
		}
		return theFile;
	}

	/**
	 * Only a partial file is promoted, by swapping its last ".partial" for ".saved" (for example
	 * ".../AhaStorage.314.partial" becomes ".../AhaStorage.314.saved"); the result is false if no
	 * partial file exists or the rename fails.
	 */
	public final boolean saveFile(String request) {
		boolean retcode=false;
		File file  = getFile(request, FileType.PARTIAL);
		if(file != null) {
			String path = file.getPath();
			int ind = path.lastIndexOf(".partial");
			String newPath = path.substring(0,ind) + ".saved";
			retcode=file.renameTo(new File(newPath));
		}
		return retcode;
	}

	public final boolean hasSpaceAvailable() {
		return getSpaceAvailableInBytes() >= AVERAGE_SONG_LENGTH_IN_BYTES;
	}

	public final long returnSpaceAvailable() {
		return getSpaceAvailableInBytes();
	}
	
	/**
	 * Sorts tempFiles in place, oldest first, then deletes until the summed lengths reach
	 * spaceRequiredInBytes. Each length is read before its file is deleted.
	 */
	public final void freeSpace(long spaceRequiredInBytes, File[] tempFiles) {
		int i;
		File temp;
		File tempPlayingFile;
		long amountFreed = 0;
		
		if(tempFiles != null && tempFiles.length != 0) {
			
			prioritizeFiles(tempFiles);
			
			tempPlayingFile = null;
			// Rebuilds the playing content's request string with the same url+contentId rule the
			// manager uses, so its cache file can be found and skipped.
			ContentImpl tempContent = CurrentContent.Instance.getContent();
			if (tempContent != null) {
				String tempUrl = tempContent.contentURL;
				String tempContentId = tempContent.getContentId();
				String tempRequestString = AhaStorageManager.getRequestString(tempUrl, tempContentId);
				
				if(tempRequestString != null) {
					tempPlayingFile = getFile(tempRequestString, FileType.ANY);
				}
			}
			// Delete files in order of priority until we have freed enough space
			for(i=0; i<tempFiles.length && amountFreed < spaceRequiredInBytes; i++) {
				// if the file is exactly file currently playing,
				// not to delete the file
				if(tempPlayingFile != null && tempFiles[i].getName().contentEquals(tempPlayingFile.getName())) {
					ALog.i("AhaStorage", "Do not delete this file as it is playing now");
				} else {
					ALog.i("AhaStorage","file name being delete is ="+tempFiles[i].getName());
					temp = tempFiles[i];
					amountFreed += temp.length();
					temp.delete();
				}
			}
		}
	}

	/**
	 * Keeps the newest numfiles files; for example, with 5 files and numfiles 3, the 2 oldest are
	 * deleted. A null array or fewer files than numfiles deletes nothing.
	 */
	public static final void freeSpace(int numfiles, File[] tempFiles) {
		int i;
		int numFilesToDelete=0;
		if(tempFiles != null) {
			int size= tempFiles.length;
			numFilesToDelete=size-numfiles;
		}
		if(numFilesToDelete > 0) {
			prioritizeFiles(tempFiles);

			for(i=0; i < numFilesToDelete ; i++) {
				tempFiles[i].delete();
			}
		}
	}

	private static void prioritizeFiles(File[] tempFiles) {
		// Ascending lastModified, so index 0 is the oldest file and is deleted first by both
		// freeSpace variants.
		Arrays.sort(tempFiles, new Comparator<File>() {
			public int compare(File f1, File f2) {
				Long l1 = f1.lastModified();
				Long l2 = f2.lastModified();
				return l1.compareTo(l2);
			}
		});
	}

	/**
	 * Accepts only names starting with "AhaStorage."; subclasses narrow the match by suffix
	 * through accept(String).
	 */
	private class AhaStorageFilter implements FileFilter {
		protected boolean accept(String filename) { return true; }

		public final boolean accept(File pathname) {
			boolean retcode = false;
			String filename = pathname.getName();

			if (filename.startsWith("AhaStorage.")) {
				retcode = accept(filename);
			}
			return retcode;
		}
	}

	private class PartialFilter extends AhaStorageFilter {
		protected boolean accept(String filename) { return filename.endsWith(".partial"); }
	}

	private class DoneFilter extends AhaStorageFilter {
		protected boolean accept(String filename) { return filename.endsWith(".saved"); }
	}
	
	private AhaStorageFilter getFileFilter(FileType restriction) {
		AhaStorageFilter filter;
		switch (restriction) {
			case SAVED:
				filter = new DoneFilter();
				break;
			case PARTIAL:
				filter = new PartialFilter();
				break;
			// ANY reaches this default and accepts every AhaStorage file, whether partial or
			// saved.
			default:
				filter = new AhaStorageFilter();
				break;
		}
		return filter;
	}

	/**
	 * Polynomial hash with multiplier 31 and seed 7, held in a long that wraps on overflow, so
	 * long requests can give negative text. Null and "" both give "7", and "ab" gives
	 * (7*31+97)*31+98 = 9832.
	 */
	private String dumbHashFunction(String str) {
		long retcode=7;
		int strlen = (str == null) ? 0 : str.length();

		for(int i=0; i < strlen; i++) {
			retcode=31*retcode + str.charAt(i);
		}
		return Long.toString(retcode);
	}
}
