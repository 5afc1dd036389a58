/*
 * Downloads a URL into an output stream on a background thread, optionally resuming after the
 * bytes already in a cache file and stopping at an end offset. Either start method first stops and
 * joins any earlier worker under the object lock, copies its arguments into fields the new worker
 * reads, and launches one UrlDownloadWorker thread. The worker reconnects with a Range offset
 * taken from the cache file's current length until it reaches the end offset, runs out of cache
 * space or is told to stop. It then reports the saved end offset and completeness through the
 * callback.
 */
package com.tallatix.android.sdk.audiocache;

import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloader {

    private final static boolean DEBUG = true;
    private static final String TAG = "FileDownloader";

    private UrlDownloadWorker mFileDownloadWorker;
    private Thread mWorkerThread;

    /**
     * Request parameters are written by start under the lock and read by the worker thread. The
     * join in waitForCompletion keeps a new start from overwriting them while an older worker
     * still uses them.
     */
    private URL mRequestURL;
    private String mFileRequest;
    /**
     * mStart is the resume offset, which the worker replaces on each attempt with the cache file
     * length. mEnd is the end offset, or -1 for open-ended, in which case the worker derives it
     * from the response length.
     */
    private int    mStart;
    private int    mEnd;
    private CompletedCallback mCallback;
    private OutputStream mOut;
    private boolean mIsPrefetch;
    /**
     * Set before any lock is taken, so isRunning reports true while a start call is still waiting
     * to join the previous worker. It is cleared only in doOnComplete.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    public FileDownloader() {}

    public boolean isRunning() {
        return mIsRunning.get();
    }

    /**
     * Resumes into the given file. The start argument only gates the call; the download offset is
     * always the file's current length. Example: a 4000-byte file with start 0 downloads from byte
     * 4000, while start 5000 reports 4000 bytes, incomplete, without connecting.
     */
    public void start(File file, URL requestURL, int start, int end, String fileRequest, CompletedCallback callback, boolean isPrefetch) {
        mIsRunning.set(true);
        synchronized(this) {
            waitForCompletion();

            int fileLength = (int)file.length();

            if (start <= fileLength) {
                int fileEndByte = fileLength;
                if(DEBUG) {
                     ALog.d(TAG, "fileEndByte: " + fileEndByte + " fileLength: " + fileLength);
                 }

                OutputStream os = null;
                try {
                    // Append mode puts the new bytes after those already cached.
                    os = new BufferedOutputStream(new FileOutputStream(file, true));
                } catch (FileNotFoundException e) {
                    ALog.w(TAG, "Unable to create a file output stream");
                }

                if (os != null) {
                    start(os, requestURL, fileEndByte, end, fileRequest, callback, isPrefetch);
                } else {
                    doOnComplete(callback, fileLength, false);
                }
            } else {
                doOnComplete(callback, fileLength, false);
            }
        }
    }

    /**
     * A null stream reports 0 bytes, incomplete, on the calling thread. Otherwise the callback
     * fires later from the worker thread.
     */
    public void start(OutputStream os, URL requestURL, int start, int end, String fileRequest, CompletedCallback callback, boolean isPrefetch) {
        mIsRunning.set(true);
        if (os != null) {
            synchronized(this) {
                waitForCompletion();
                // Set again because the join above returns only after the previous worker's
                // doOnComplete has cleared the flag.
                mIsRunning.set(true);
                mRequestURL = requestURL;
                mFileRequest = fileRequest;
                mStart = start;
                mEnd = end;
                mCallback = callback;
                mOut = os;
                mIsPrefetch = isPrefetch;

                // Create the thread and run it
                mFileDownloadWorker = new UrlDownloadWorker();
                mWorkerThread = new Thread(mFileDownloadWorker);
                if (DEBUG) ALog.d(TAG, "Starting new download: " + mRequestURL.toExternalForm());
                mWorkerThread.start();
                if (DEBUG) ALog.d(TAG, String.format("Worker thread has started %d %d", start, end));
            }
        } else {
            if (DEBUG) ALog.w(TAG, "Tried to start a download with a null OutputStream");

            doOnComplete(callback, 0, false);
        }
    }

    /**
     * Only raises the worker's stop flag, which is checked before connecting and before each read,
     * so this returns before the download ends. Use waitForCompletion to block until it has.
     */
    public void stop() {
        if (mFileDownloadWorker != null) {
            mFileDownloadWorker.stopDownload();
        }
    }

    /**
     * Must run before the fields are overwritten for a new download. An interrupted join is only
     * logged, so the old worker may still be running when this returns.
     */
    public void waitForCompletion() {
        try {
            if (mWorkerThread != null) {
                // If we have a worker thread stop first, then wait for it
                    stop();
                    mWorkerThread.join();
             } else {
                 if (DEBUG) ALog.d(TAG, "There is no thread to join");
             }
        } catch (InterruptedException e) {
            ALog.e(TAG, "Could not join old thread", e);
        }
    }

    private class UrlDownloadWorker implements  Runnable  {
        private HttpURLConnection mConnection = null;
        private AtomicBoolean mStopCalled = new AtomicBoolean(false);
        private int mContentLength;
        private AhaStorageManager mStorageManager;

        public UrlDownloadWorker() {
            // Looking the file up by name lets each attempt re-read how many bytes are already
            // cached.
            mStorageManager = new AhaStorageManager(NewStationPlayerImpl.getInstance().mContext);
        }

        @Override
        public void run() {
            if (DEBUG) ALog.d(TAG, "run() Starting download...");

            int bytesStreamed= downloadFile();
            int lastByteSaved = mStart + bytesStreamed;
            // True only when the last attempt streamed exactly the reported content length.
            // Example: mStart 4000, length 6000 and 6000 streamed give 10000 on both sides, so
            // true; a length of -1 or zero bytes gives false.
            boolean isComplete = (lastByteSaved > 0 && mContentLength > 0 && ((mStart + mContentLength) == lastByteSaved));

            if (DEBUG) ALog.d(TAG, String.format("Finished download: mStart=%d, mContentLength=%d, lastByteSaved=%d", mStart, mContentLength, lastByteSaved));
            doOnComplete(mCallback, lastByteSaved, isComplete);
        }

        /**
         * Tears down the current attempt by disconnecting and closing the output, then nulls mOut
         * so the next attempt opens a fresh append stream. Inside this class, the stop() call in
         * the finally block resolves to this method, not FileDownloader.stop.
         */
        public void stop() {

            if(DEBUG) {
                ALog.d(TAG, "Calling stop");
            }

            try {
                if(mConnection!= null) {
                    mConnection.disconnect();
                }
            } catch (Exception e) {
                if(DEBUG) {
                    ALog.d(TAG, "Exception in stop while Disconnect", e);
                }
            }
            if(DEBUG) {
                ALog.d(TAG, "Closing the file output stream");
            }

            try {
                if(mOut != null) {
                    mOut.close();
                    mOut = null;
                }
            } catch (IOException e) {
            }
        }

        /**
         * Unlike stop, this touches no streams; it only flags the loops.
         */
        public void stopDownload() {
            // Let the while loop know to exit
            mStopCalled.set(true);
        }

        /**
         * Returns the bytes written by the last attempt only, because each attempt restarts both
         * the count and the file offset.
         */
        public int downloadFile() {
            int bytesStreamed = 0;
            // The loop reopens the HttpURLConnection after an error;
            // mStopCalled lets it exit.
            InputStream is = null;
            while (!mStopCalled.get()) {
                bytesStreamed=0;
                try {
                    // At the start of each iteration get the current file offset
                    File file =  mStorageManager.getFile(mFileRequest);
                    // if we didnt initialize with bytes in file set mStart with current file size
                    if (file != null) {
                        // Resuming from the file length keeps a retry after a partial write from
                        // duplicating bytes.
                        mStart = (int)file.length();
                    }
                    long timeWhenConnectionToAudioURLStarted = 0;
                    long timeWhenConnectionToAudioURLCompleted = 0;
                    // Connection time is recorded only for open-ended requests.
                    if(mEnd == -1){
                        // measure the time taken to connect to the audio URL
                        timeWhenConnectionToAudioURLStarted = System.currentTimeMillis();
                    }

                    if (!mStopCalled.get()) {
                        ALog.d(TAG,   " while (!mStopCalled.get()) is true"+" and open HttpURLConnection,mStart="+mStart);
                        // With mStart 0 no Range header is sent, so the whole body is requested.
                        mConnection = HttpUrlConnectionUtil.openHttpURLConnection(mRequestURL, mStart);
                    }

                    if(mEnd == -1){
                        // record the connection time
                        timeWhenConnectionToAudioURLCompleted = System.currentTimeMillis();
                        PerformanceData.Instance.setConnectionTime(timeWhenConnectionToAudioURLCompleted - timeWhenConnectionToAudioURLStarted);
                    }

                    if (mConnection != null) {
                        is = mConnection.getInputStream();
                    } else {
                        is = null;
                    }
                    if (!mStopCalled.get() && mConnection != null && is != null) {
                        // For a ranged request this is the length of the remaining bytes, not the
                        // whole file; HttpURLConnection returns -1 when the length is unknown.
                        mContentLength = mConnection.getContentLength();

                        ALog.d(TAG,  "File downloader mContentLength=" + mContentLength+",mStart="+mStart);

                        if (mEnd == -1) {
                            // Example: mStart 4000 and a remaining length of 6000 give mEnd 10000.
                            mEnd = mContentLength + mStart;
                            ALog.d(TAG, " mEnd = (mContentLength + mStart)::" + mEnd + ",mStart=" + mStart);
                        }

                        boolean isSpaceAvailable;
                        if (mIsPrefetch && mEnd > 0 ) {
                            ALog.i(TAG, "Prefetch enabled");
                            // Caps the prefetch end at what the server will send. Example: mStart
                            // 0, mEnd 200000 and length 150000 give mEnd 150000, and space is then
                            // checked for that end offset rather than for the remaining length.
                            if ((mStart + mContentLength) < mEnd) {
                                mEnd = mStart + mContentLength;
                            }
                            ALog.d(TAG, "prefetch mEnd = ::" + mEnd);
                            isSpaceAvailable = mStorageManager.checkAudioCacheAvailable(mEnd);
                        } else {
                            isSpaceAvailable = mStorageManager.checkAudioCacheAvailable(mContentLength);
                        }

                        if (isSpaceAvailable) {
                            // Download the file in chunks until the end is reached.
                            byte buff[] = new byte[1024 * 50];
                            // Uses a 50 KB buffer and never reads past mEnd. A chunk size of zero
                            // or less means nothing is left to fetch, so no read happens and
                            // bytesStreamed stays 0.
                            int chunkSize = Math.min(buff.length, mEnd - mStart);

                            if(chunkSize > 0 ) {
                                ALog.i(TAG, "mOut=" + String.valueOf(mOut));
                                // mOut is null after the previous attempt's stop(), so retries
                                // reopen the file in append mode here.
                                if(mOut == null && file != null) {

                                    OutputStream os = null;
                                    try {
                                        os = new BufferedOutputStream(new FileOutputStream(file, true));
                                    } catch (FileNotFoundException e) {
                                        ALog.w(TAG, "Unable to create a file output stream inside while loop");
                                    }
                                    mOut = os;
                                    ALog.i(TAG, "mOut=" + String.valueOf(mOut));
                                }
                                if(mOut == null) {
                                    // The partial file is gone or can't be opened: there is
                                    // nothing to resume into.
                                    mStopCalled.set(true);
                                }
                                while (!mStopCalled.get()) {
                                    int readBytes = is.read(buff, 0, chunkSize);
                                    if (readBytes == -1) {
                                        // Hit the end of the file
                                        break;
                                    }
                                    // Output what we have read to the file and add to the number of bytes streamed
                                    mOut.write(buff, 0, readBytes);
                                    // Flushing each chunk keeps the file length current, and the
                                    // next attempt uses that length as its resume offset.
                                    mOut.flush();

                                    bytesStreamed += readBytes;

                                    // If we have hit the end then stop downloading
                                    if (mStart + bytesStreamed >= mEnd) {
                                      ALog.i(TAG,"FileDownloader, bytesStreamed + mStart >= mEnd so break");
                                        break;
                                    }
                                    // Shrinks the last read to what remains. Example: mStart 0 and
                                    // mEnd 120000 read 51200, 51200, then 17600.
                                    chunkSize = Math.min(buff.length, mEnd - (mStart + bytesStreamed  ));
                                }
                            }
                            if (DEBUG) ALog.d(TAG,"File download ended, bytesStreamed=" + bytesStreamed);

                        } else {
                            // Cache not available - signal stop to break out of outer while
                            // loop and remove the current audio file chunk.
                            if (DEBUG) ALog.d(TAG, "Is Space available= " + isSpaceAvailable);
                            mStopCalled.set(true);
                            if (file != null) {
                                file.delete();
                            }
                        }
                    } else {
                        if (DEBUG) ALog.d(TAG,"Could not establish a connection: " + mConnection + " " + is);
                        // Waits 3 seconds only when no connection could be opened, so repeated
                        // failed connects do not spin; other failures retry at once.
                        if (mConnection == null) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (IOException e) {
                    // The loop retries unless the finally block decides the download is done.
                    if (DEBUG) ALog.d(TAG,"Unable to open input connection");
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            if (DEBUG) {
                                ALog.d(TAG, "Exception inside finally Closing the file output stream");
                            }
                        }
                    }
                    // Disconnects and closes the output after every attempt, whether or not it
                    // succeeded.
                    stop();
                    // Ends the outer loop once the end offset is reached. While mEnd is still -1,
                    // as after a failed first connect of an open-ended request, any non-negative
                    // mStart also meets this, so that case stops instead of retrying.
                    if (mStart+bytesStreamed >= mEnd){
                        ALog.e(TAG,"stopping file downloader as download is complete");
                        ALog.d(TAG,    String.format("Finished download: mStart=%d, mContentLength=%d, bytesStreamed=%d,mEnd=%d", mStart, mContentLength,bytesStreamed,mEnd));
                        mStopCalled.set(true);
                        if (DEBUG) {
                            ALog.d(TAG, "Closing the file output stream");
                        }
                        try {
                            if(mOut != null) {
                                mOut.close();
                                mOut = null;
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
            return bytesStreamed;
        }
    }

    /**
     * totalSizeDownloaded is the absolute end offset of saved data, meaning the resume offset plus
     * the bytes streamed. On early failures in start it is the existing file length or 0.
     */
    public interface CompletedCallback {
        public abstract void onComplete(final int totalSizeDownloaded, final boolean downloadComplete);
    }

    /**
     * Runs on the caller's thread for early failures in start and on the worker's thread
     * otherwise. The flag is cleared after the callback, so isRunning is still true inside it.
     */
    private void doOnComplete(CompletedCallback callback, int totalSizeDownloaded, boolean downloadComplete) {
        if (callback != null) {
            callback.onComplete(totalSizeDownloaded, downloadComplete);
        }
        mIsRunning.set(false);
    }
}
