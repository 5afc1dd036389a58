package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Downloads one URL into a cache file on a background thread. A ready listener is told once after
 * a read-ahead amount has been written. Completion listeners are told once when the whole body has
 * been read, and are then removed.
 */
public class AudioCacheDownloader{

	public interface AudioCacheReadyListener {
		public abstract void onInitialAmountBuffered(String filePath, AudioCacheDownloader cacheDownloader);
	}
	
	public interface AudioCacheListener {
		public abstract void onDownloadCompleted(AudioCacheDownloader cacheDownloader, String sourceUrl, String filePath);
	}
	
	private static final String TAG = "AudioCacheDownloader"; //$NON-NLS-1$
		
	// Used to download the file.
	private DownloaderRunnable downloader;
	private Thread downloadThread;
	
	// File referencing the cache file.
	private File cacheFile;
	
	// The list of listeners.
	private ArrayList listeners;
	
	// The listener we use for the ready state notification.
	private AudioCacheReadyListener readyListener;
	
	// The URL of the file being downloaded.
	private String remoteFileURL; 
	
	// The path to the cache folder.
	private String cachepath = ""; //$NON-NLS-1$
	
	// Download statistics.
	private boolean isActivelyDownloading = false;
	private long downloadedBytes = 0;
	private long totalNumberOfBytes = 0;
	
	private long duration = 0; // The duration is in seconds
	
	private long bytesPerSecond = 0;
	
	// How much content to read ahead before firing the "Ready" callback.
	private static final long DEFAULT_READ_AHEAD_BYTES = 140800;
	private long readAheadAmmountInBytes = DEFAULT_READ_AHEAD_BYTES;
	
	private boolean enteredThread = false;
	
	public AudioCacheDownloader(String cachePath) {
		this.cachepath = cachePath;
	}
	
	/**
	 * Sets the URL for the file to cache.
	 */
	public void setURL(String remoteFileURL) {
		this.remoteFileURL = remoteFileURL;
	}
	
	/**
	 * Returns the URL that is being cached.
	 */
	public String getURL() {
		return remoteFileURL;
	}
	
	/**
	 * Returns true if the downloader is currently downloading a file.
	 */
	public boolean getIsDownloading() {
		return isActivelyDownloading;
	}
	
	/**
	 * Deletes any previous cache file, then creates an empty one under the cache path. Returns
	 * false if creation fails.
	 */
	public boolean setFilename(String filename) {
		
		if (cacheFile != null) {
			cacheFile.delete();
		}
		
		// Create the new cache file.
		boolean success = false;
		cacheFile = new File(cachepath + "/" + filename); //$NON-NLS-1$
		
		// Delete the file if it exists.
        try {
	        if(!cacheFile.exists()) {
	        	success = cacheFile.createNewFile();
	        }
	        else {
	        	cacheFile.delete();
	        	success = cacheFile.createNewFile();
	        }        	
        } catch (IOException e) {
        	ALog.i(TAG, "SetFileName: Caught IO Exception: ", e); //$NON-NLS-1$
	        success = false;
        }
        
        return success;
	}
	
	/**
	 * Config properties should be set at this point.
	 */
	public boolean startDownload(AudioCacheReadyListener readyListener) {
		
		// Only one download runs per instance at a time.
		if (isActivelyDownloading) {
			return false;
		}
		this.readyListener = readyListener;
		
		// Reset download statistics.
		downloadedBytes = 0;
		readAheadAmmountInBytes = DEFAULT_READ_AHEAD_BYTES;
		
		try {
			this.isActivelyDownloading = true;
			
			// Connect through the connection proxy.
			ALog.t(TAG, "Opening URL Connection"); //$NON-NLS-1$
			HttpResponse aResponse = ConnectionProxy.doGet(remoteFileURL, null);
			InputStream stream = null;
			ALog.t(TAG, "URL Connection Connected"); //$NON-NLS-1$
			
			//Waiting for the response
			int code = aResponse.getStatusLine().getStatusCode();
			stream = aResponse.getEntity().getContent();
	        // Any status other than 200 is refused; the body stream is closed first to release the
	        // connection.
	        if (code != HttpStatus.SC_OK) {
	        	stream.close();
	        	ALog.w(TAG, "Failed to download. Status Code: " + code); //$NON-NLS-1$
	        	isActivelyDownloading = false;
	        	return false;
	        }
			
			// Lets get the size of the file before continuing.
			totalNumberOfBytes = aResponse.getEntity().getContentLength();
			// Stop may have been called while doGet was blocking.
			if (!isActivelyDownloading) {// the stop method was called
				stream.close();
				return false;
			}
			// An unknown length (-1) or an empty body is refused, since the read-ahead and rate
			// need a size.
			if(totalNumberOfBytes < 1) {
				stream.close();
				isActivelyDownloading = false;
				return false;
			}
			
			// The read-ahead is capped at the file size so the ready callback still fires for
			// short files. A 100000-byte file fires at 100000.
			if(readAheadAmmountInBytes > totalNumberOfBytes){
				readAheadAmmountInBytes = totalNumberOfBytes;
			}
			ALog.t(TAG, "Got Read Ahead Ammount"); //$NON-NLS-1$
			
			if (duration > 0) {
				// Integer division, for example 4800000 bytes over 300 s gives 16000. It only runs
				// if the duration was set before the size was known; setFileDuration recomputes
				// it.
				bytesPerSecond = (totalNumberOfBytes / duration); //pre calculate this
			}
			if (stream == null) {
				ALog.t(TAG, ": Unable to create InputStream for mediaUrl: " //$NON-NLS-1$
						+ remoteFileURL);
				isActivelyDownloading = false;
				ALog.t(TAG, "Returning ln 143"); //$NON-NLS-1$
				return false;
			}
		
			if (!isActivelyDownloading) {// the stop method was called
				ALog.t(TAG, "Returning ln 147"); //$NON-NLS-1$
				stream.close();
			return false;
			}
			ALog.t(TAG, "ReadAheadSize: " + readAheadAmmountInBytes); //$NON-NLS-1$
			// Start the thread to download the file.
			downloader = new DownloaderRunnable();
			downloader.stream = stream;
			downloadThread = new Thread(downloader);
			downloadThread.setPriority(Thread.NORM_PRIORITY + 1);
			// Set under the same lock stopDownload uses, so stop only touches downloader.stream
			// once it exists.
			synchronized(this)
			{
				enteredThread = true;
			}
			downloadThread.start();
			return true;
		} catch (IOException e) {
			ALog.t(TAG, "IO Exception in cache downloader");
			isActivelyDownloading = false;
			return false;
		}
	}
	
	// Returns the total number of bytes that have been downloaded so far.
	public long totalBytesDownloaded() {
		return downloadedBytes;
	}
	
	// Returns the duration of the file.
	public long fileDuration() {
		return duration;
	}

	// Returns the bytes per second for the file.
	public long fileBytesPerSecond() {
		return bytesPerSecond;
	}
	
	// Returns the size of the file.
	public long getFileSize() {
		return totalNumberOfBytes;
	}
	
	// Stops the downloader and deletes the file currently being downloaded.
	// Basically the same as cancelling.
	public void stopDownload() {
		ALog.t(TAG, "Someone called cache downloader.stop()");
		
		// Closing the stream makes a blocked read in the download thread throw. That thread then
		// takes the interrupted path and deletes the file.
		synchronized(this)
		{
			if(enteredThread == true)
			{
				try {
					// If there is a stream, close it.
					if (downloader.stream != null) {
						downloader.stream.close();
					}
				} catch (IOException e) {
				}
			}
		}
		
		if ((cacheFile != null) && (cacheFile.exists())) {
			cacheFile.delete();
		}
		isActivelyDownloading = false;
	}
	
	// Destroys the downloader and any event listeners.
	public void destroyDownloader() {
		
		isActivelyDownloading = false;
		if (listeners != null) {
			listeners.clear();
		}
		listeners = null;
	}
	
	public void addCacheDownloaderListener(AudioCacheListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		
		listeners.add(listener);
	}
	
	public void removeCacheDownloaderListener(AudioCacheListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	class DownloaderRunnable implements Runnable {
		public InputStream stream;

		// Start downloading the file.
		public void run() {
		    FileOutputStream output = null;
			try {
		        // Create the caching stream.
				output = new FileOutputStream(cacheFile);
								
				// The buffer to hold the stuff downloaded.
				byte[] inputBuffer = new byte[4096];
				
				int numread = 0;
				int incrementalBytesRead = 0;
				boolean calledInitialListener = false;
				
				// Stop was called between startDownload returning and this thread starting.
				if (!isActivelyDownloading) {
					// stop the download			
					stream.close();
					output.close();

					cacheFile.delete();
					cacheFile = null;
					listeners = null;
					isActivelyDownloading = false;
					return;
				}
				
				// Start downloading.
				do {
					numread = stream.read(inputBuffer);
					// End of stream leaves isActivelyDownloading true, which marks the download
					// complete below.
					if (numread <= 0) {
						break;
					}
					
					output.write(inputBuffer, 0, numread);
					// Flushed each time so a reader of the cache file sees the bytes counted so
					// far.
					output.flush();						
					downloadedBytes += numread;
					
					//if initialCacheSize reached and callback not done yet
					incrementalBytesRead += numread;
					// Fires once per download on its own thread, so a slow listener does not hold
					// up the copy loop. With a 4096-byte buffer and a 140800-byte read-ahead, it
					// fires after the 35th full read (143360 bytes).
					if(!calledInitialListener && downloadedBytes >= readAheadAmmountInBytes) {
						if(readyListener != null) {
							Thread readyThread = new Thread(new Runnable(){
								public void run(){
									ALog.t(TAG, "ReadyListenerThreadCalled"); //$NON-NLS-1$
									ALog.t(TAG, "size: " + downloadedBytes); //$NON-NLS-1$
									// The download may already have finished or been cancelled
									// before this thread runs, which leaves cacheFile null.
									if(cacheFile!=null){
										readyListener.onInitialAmountBuffered(cacheFile.getAbsolutePath(), AudioCacheDownloader.this);
									}
								}
							});
							readyThread.start();
						}
						calledInitialListener = true;
					}
				} while (isActivelyDownloading);
			} catch (IOException e) {
				// This also catches the stream being closed by stopDownload.
				isActivelyDownloading = false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
				if (output != null) {
					try {
						output.flush();
						output.close();
					} catch (IOException e) {}
				}
			}
			
			// Still active means the whole stream was read; otherwise the download was interrupted.
			if (isActivelyDownloading) {
				ALog.t(TAG, "CacheDownloaderFileDownloadComplete"); //$NON-NLS-1$
				ArrayList current = listeners;
				if (current != null) {
					// Each notified listener is removed, so the next one is always at index 0.
					for (int ix = 0; ix < current.size(); ) {
						((AudioCacheListener)current.get(ix)).onDownloadCompleted(AudioCacheDownloader.this, remoteFileURL, cacheFile.getAbsolutePath());	
						current.remove(ix);
					}
				}
				isActivelyDownloading = false;
				
				// Cleared so a later stopDownload does not delete the finished file.
				cacheFile = null;	
			} else {
				ALog.t(TAG, "CacheDownloaderFileDownloadInterrupted"); //$NON-NLS-1$
				
				cacheFile.delete();
				cacheFile = null;
				
				listeners = null;
				isActivelyDownloading = false;
			}
		}
	}

	public void setFileDuration(long duration) {
		this.duration = duration;
		// Guards the division against a zero or negative duration.
		if(this.duration >0)
		{
			bytesPerSecond = totalNumberOfBytes / duration;
		}
	}

}
