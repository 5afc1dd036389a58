/*
 * Routes audio-cache operations across a list of AhaStorage areas, which the constructor fills
 * with one InternalStorage when the app's files directory exists. A request key is url+contentId.
 * Writing goes through openOutStream, which frees space and opens a partial file, and then through
 * saveFile, which promotes it to saved. isSaved, getDownloadedPath and getDoneSize see only saved
 * files, while getFile sees either kind. Every public instance method is synchronized on the
 * manager, so these steps never interleave between threads.
 */
package com.tallatix.android.sdk.audiocache;

import android.content.Context;

import com.tallatix.android.sdk.audiocache.AhaStorage.FileType;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AhaStorageManager {
	private final static String TAG="AhaStorageManager";
	private ArrayList<AhaStorage> mStorage;
	private Context mContext;

	/**
	 * Plain concatenation, so for example "u" and "42" give "u42". AhaStorage.freeSpace relies on
	 * the same rule to find the file that is playing.
	 */
	public static String getRequestString(String url, String contentId) {
		return url + contentId;
	}
	
	public AhaStorageManager(Context context) {
		File internal;

		mContext = context;
		
		mStorage = new ArrayList<AhaStorage>(1);
		// If this is null, the list stays empty, and every lookup then returns null, false or 0.
		internal = mContext.getFilesDir();
	
		// The main (internal) storage area is always first in the list.
		if(internal != null) {
			mStorage.add(new InternalStorage(mContext));
		}
	}

    /**
     * When an area has less than 32 MiB free, its oldest cache files (except the one playing) are
     * deleted until about 32 MiB is reclaimed. The partial stream is then opened and buffered; the
     * first area that yields a stream wins, and null means none did.
     */
    public synchronized OutputStream openOutStream(String request) {
        OutputStream stream = null;

        if(stream == null) {
            for (AhaStorage storage : mStorage) {
                if (!storage.hasSpaceAvailable()) {
                    File[] files = storage.getFiles(FileType.ANY);

                    storage.freeSpace(AhaStorage.AVERAGE_SONG_LENGTH_IN_BYTES, files);

                }
                FileOutputStream fileStream = storage.openOutputStream(request);
                if (fileStream != null) {
                    stream = new BufferedOutputStream(fileStream);
                    break;
                }
            }
        }
        return stream;
    }

	public synchronized boolean checkAudioCacheAvailable(long actualCacheSize) {
		boolean isAbleToStoreSize = false;
		
		for (AhaStorage storage : mStorage) {
			// available Space is in Bytes
			long availableSpace = storage.returnSpaceAvailable();
			
			// Requests larger than the maximum storage are only logged and nothing is freed. The
			// result still compares against current free space.
			if(actualCacheSize > InternalStorage.MAX_STORAGE_IN_BYTES) {
				ALog.e(TAG, "Max audio storage allowed by AHA app= 209715200 And Current audio size=" + actualCacheSize);
			} else if(availableSpace < actualCacheSize) {
				File[] temp = storage.getFiles(FileType.ANY);
				// Frees only the shortfall; for example, 10 MB free and a 25 MB request deletes
				// about 15 MB of the oldest files before re-reading the free space.
				storage.freeSpace(actualCacheSize - availableSpace, temp);
				availableSpace = storage.returnSpaceAvailable();
			}
			
			if(availableSpace >= actualCacheSize) {
				isAbleToStoreSize = true;
			}
			// only the first storage area is checked
			break;
		}		
		
		return isAbleToStoreSize;
	}
	
	public synchronized String getDownloadedPath(String request){
		String path=null;
		for(AhaStorage storage:mStorage){
			File file=storage.getFile(request, FileType.SAVED);
			if(file!=null) {
				path=file.getAbsolutePath();
				break;
			}
		}
		return path;
	}
	
	/**
	 * Stops at the first area whose rename succeeds; the result is false when no area holds a
	 * partial file for the request.
	 */
	public synchronized boolean saveFile(String request) {
		boolean retcode=false;
		for(AhaStorage storage : mStorage) {
			retcode = storage.saveFile(request);
			if(retcode) break;
		}
		return retcode;
	}
	
	/**
	 * Deletes every file of the given kind in all areas and ignores delete failures.
	 */
	public synchronized void deleteFiles(FileType restriction) {
			
			for (AhaStorage storage : mStorage) {
				for (File f : storage.getFiles(restriction)) {
					f.delete();
				}
			}
	}


	public synchronized boolean isSaved(String request) {

		boolean retcode = false;
		
		for(AhaStorage storage : mStorage) {
			File file = storage.getFile(request, FileType.SAVED);
			if(file != null) {
				retcode=true;
				break;
			}
		}
		return retcode;
	}
	
	public synchronized File getFile(String request) {
		File file = null;
		for(AhaStorage storage : mStorage) {
			file = storage.getFile(request, FileType.ANY);
			if(file != null) {
				break;
			}
		}
		return file;
	}
	
	/**
	 * Returns 0 when no saved file exists, the same as for an empty saved file.
	 */
	public synchronized long getDoneSize(String request)	{
		File file = null;
		for(AhaStorage storage : mStorage) {
			file = storage.getFile(request, FileType.SAVED);
			if(file != null) {
				break;
			}
		}
		long length = 0;

		if (file != null) {
			length = file.length();
		}

		return length;
	}
}
