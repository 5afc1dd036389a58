/*
 * Fetches images by URL through a disk LRU cache that holds the raw downloaded bytes, then decodes
 * a downsampled bitmap from the cached file. processBitmap waits on a shared lock until
 * initDiskCache has run, hashes the URL into a key, downloads into a cache editor on a miss, and
 * decodes through the file's descriptor after leaving the lock. If that decode yields null,
 * decodeFromUrl downloads the URL again and decodes it at full size. Init, clear, flush and close
 * all hold the same lock and can run directly or on a background task picked by a message code.
 * Once the cache reaches 8 MB, a request starts an asynchronous clear and returns null.
 */
package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tallatix.sdk.BuildConfig;
import android.os.AsyncTask;
import com.tallatix.android.util.NetworkUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpBitmapProcessor {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = HttpBitmapProcessor.class.getSimpleName();

    /**
     * Message codes that CacheAsyncTask.doInBackground maps onto clear, initDiskCache, flush and
     * close.
     */
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;

    private static final int IO_BUFFER_SIZE = 8 * 1024;

    private static final String HTTP_CACHE_DIR = "http";
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    /**
     * When the cache's current size is at or above this value, processBitmap skips the lookup,
     * starts clearAsync and returns null for that request.
     */
    private static final int CLEAR_LIMIT_HTTP_CACHE_SIZE = 8 * 1024 * 1024; // 8MB

    /**
     * Maximum download attempts for one cache miss; the loop stops early once a readable entry
     * exists.
     */
    private static final int NUMBER_OF_TIMES_TO_RETRY_FETCH = 3;
    /**
     * Disk HTTP Cache
     */
    private DiskLruCache mHttpDiskCache;
    private File mHttpCacheDir;
    /**
     * Starts true, so processBitmap blocks until initDiskCache has run at least once; clear sets
     * it back to true while it reopens the cache.
     */
    private boolean mHttpDiskCacheStarting = true;
    /**
     * Guards mHttpDiskCache and mHttpDiskCacheStarting, and is the monitor that waiting requests
     * sleep on; every cache operation synchronizes on it.
     */
    private final Object mHttpDiskCacheLock = new Object();
    /**
     * The cache is opened with one value per entry, so each entry's data sits at index 0.
     */
    private static final int DISK_CACHE_INDEX = 0;


    /**
     * Only resolves the directory; the cache stays unopened until initDiskCache runs.
     */
    public HttpBitmapProcessor(Context context) {
        mHttpCacheDir = ImageCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
    }

    /**
     * Called when decoding throws OutOfMemoryError so the caller can free memory; processBitmap
     * then returns null.
     */
    public interface ErrorCallback {
        void onError(OutOfMemoryError e);
    }
    
    /**
     * Picks the largest power of 1024 that does not exceed size, using a ratio of logarithms. For
     * example, 1536 gives digitGroups 1 and formats as "1.5 kB", and 10485760 gives 2 and "10 MB".
     * Zero or negative sizes give "0".
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Downloads image from specified url and caches or gets it from cache and replaces with new image size
     *
     * @param data              requested image url
     * @param reqWidth          image width into which image will be resized
     * @param reqHeight         image height into which image will be resized
     * @param errorCallback     error callback representing out of memory
     * @return                  resized bitmap or null
     */
    public Bitmap processBitmap(String data, final int reqWidth, final int reqHeight,
                                ErrorCallback errorCallback) {
        if (DEBUG) Log.i(TAG, "processBitmap called with URL--->"+data);
        Bitmap resizedBitmap = null;
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;

        // The key depends only on the URL, so every requested size for one URL shares a single
        // cached download.
        final String key = ImageCache.hashKeyForDisk(data);

        synchronized (mHttpDiskCacheLock) {
            // The loop re-checks the flag after each wake-up. An InterruptedException is swallowed
            // and the thread waits again.
            while (mHttpDiskCacheStarting) {
                try {
                    if (DEBUG) Log.i(TAG, "mHttpDiskCacheLock is waiting state");
                    mHttpDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    if (DEBUG) Log.i(TAG, "Exception on mHttpDiskCacheStarting-->"+e.getMessage());

                }
            }

            // This is null if free space was too small or opening failed; then nothing is
            // downloaded and the method returns null without the direct-download fallback.
            if (mHttpDiskCache != null) {
                // check it exceeds the clear limit or not, if it does clear the Cache
                if(mHttpDiskCache.size() < CLEAR_LIMIT_HTTP_CACHE_SIZE){
                    try {
                        DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(key);
                        if (snapshot == null) {
                            if (DEBUG) Log.i(TAG, "processBitmap, not found in http cache, downloading [" + data + "]");
                            boolean status = false;
                            int numberOfTimesTriedDownloading = 1;
                            while(numberOfTimesTriedDownloading <= NUMBER_OF_TIMES_TO_RETRY_FETCH && !status){
                                if (DEBUG) Log.i(TAG, "processBitmap, not found in http cache, downloading " +
                                        "tryCount = "+ numberOfTimesTriedDownloading +", key = ["+data+"]");
                                // DiskLruCache returns a null editor while another edit on the
                                // same key is in progress; that attempt still counts toward the
                                // limit.
                                final DiskLruCache.Editor editor = mHttpDiskCache.edit(key);
                                if (editor != null) {
                                    if (DEBUG) Log.i(TAG, "Check the status whether it's downloade or not");
                                    // The entry is committed only when the download helper reports
                                    // a result greater than zero.
                                    if (NetworkUtil.downloadUrlToStream(data,
                                            editor.newOutputStream(DISK_CACHE_INDEX),
                                            IO_BUFFER_SIZE,false) > 0) {
                                        editor.commit();
                                        if (DEBUG) Log.i(TAG, "processBitmap committed, tryCount = "+ numberOfTimesTriedDownloading);
                                    }
                                    // After a successful commit this does nothing. Otherwise it
                                    // discards the partial write so the key is not left mid-edit
                                    // for the next attempt.
                                    editor.abortUnlessCommitted();
                                } else {
                                    if (DEBUG) Log.i(TAG, "processBitmap, editor is null");
                                }
                                // Re-reads the entry to confirm it is readable; a snapshot ends
                                // the retry loop.
                                snapshot = mHttpDiskCache.get(key);
                                numberOfTimesTriedDownloading++;
                                if (snapshot != null) status = true;
                                else status = false;
                            }
                        }
                        if (snapshot != null) {
                            fileInputStream = (FileInputStream)snapshot.getInputStream(DISK_CACHE_INDEX);
                            // The descriptor lets the decoder read the cached file directly, so
                            // the stream must stay open until decoding ends.
                            fileDescriptor = fileInputStream.getFD();
                        }
                    } catch (final IOException e) {
                    } catch (final IllegalStateException e) {
                    } finally {
                        // The stream stays open only while its descriptor is needed for decoding
                        try {
                            // An IOException or IllegalStateException from the steps above leaves
                            // the descriptor null, and the stream is closed here; otherwise it is
                            // closed after decoding.
                            if (fileDescriptor == null && fileInputStream != null) {
                                fileInputStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }else{
                    // Logged at error level whatever the DEBUG setting is.
                    Log.e(TAG, "***************Clearing HTTPBitmapProcessor Cache - CurrentSize - " + readableFileSize(mHttpDiskCache.size()) + " and MaxSize - " + readableFileSize(mHttpDiskCache.getMaxSize()));
                    // The clear runs on a background task that needs this same lock, so it can
                    // begin only after this call leaves the synchronized block.
                    clearAsync();
                }
            }
        }

        // Decode the cached file, falling back to a direct download if it can't be decoded
        if (fileDescriptor != null) {
            // Decoding runs outside the lock, so other requests can use the cache while this
            // bitmap is decoded.
            try{
                if (DEBUG) Log.i(TAG,"Calling decodeSampledBitmapFromDescriptor with fileDescriptor-->"+fileDescriptor);
                resizedBitmap = ImageResizer.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, reqWidth, reqHeight);
                // A cached file that cannot be decoded leads to a fresh download decoded at full
                // size, not resized to reqWidth and reqHeight.
                if(resizedBitmap == null){
                    resizedBitmap = decodeFromUrl(data);
                }
            }catch(OutOfMemoryError ex){
                // errorCallback must be non-null; resizedBitmap stays null after an out-of-memory
                // failure.
                errorCallback.onError(ex);
            }
        }

        // Closes the stream that was kept open for decoding, or does nothing when no entry was
        // found.
        try {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
        }
        return resizedBitmap;
    }

    /**
     * Helper method to fetch a bitmap from Url.
     *
     * @param urlString url of the image
     * @return bitmap or null
     */
    public Bitmap decodeFromUrl(String urlString) {
        // Sends one GET with a fresh client and decodes the whole body at full resolution; it
        // returns null on a non-200 status or on any exception.
        Bitmap bitmap = null;
        URL aURL = null;
        HttpResponse response = null;

        try {
            // A malformed URL leaves aURL null, and the toURI call below then throws inside the
            // try, so the method returns null.
            aURL = new URL(urlString);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // tryCount is never changed, so any status other than 200 returns null at once.
        int tryCount = 0;

        InputStream instream = null;
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(aURL.toURI());

            response = httpClient.execute(httpGet);
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                if(DEBUG) Log.i("http response: ", response.getStatusLine().toString());
                if(tryCount == 0) {
                    return bitmap;
                }
            }

            // Buffers the entire response body in memory before decoding.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(response.getEntity());

            instream = bufHttpEntity.getContent();

            // Null options mean the image is decoded at its full size with no sampling.
            bitmap = BitmapFactory.decodeStream(instream, null, null);

        } catch (Exception e) {
            if(response != null && DEBUG) {
                Log.e("http status: ", "" + response.getStatusLine().getStatusCode());
            }
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    if(DEBUG) Log.e("error closing stream", "Error");
                }
            }
            if (httpClient != null) {
                // Shuts down the connection manager of this one-off client so its connections are
                // released.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return bitmap;
    }

    /**
     * Initialize the disk cache.
     */
    protected void initDiskCache() {
        if (DEBUG) Log.i(TAG, "initDiskCache called to notify the Thread");
        // Set up disk cache
        if (!mHttpCacheDir.exists()) {
            // Recreates the directory, which is needed after clear deletes the cache's files.
            mHttpCacheDir.mkdirs();
        }

        synchronized (mHttpDiskCacheLock) {
            // The cache opens only when usable space exceeds 10 MB; otherwise it stays null and
            // every processBitmap call returns null.
            if (ImageCache.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE) {
                try {
                    mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
                } catch (final IOException e) {
                    mHttpDiskCache = null;
                }
            }
            // The flag is cleared and waiters are woken even when opening failed, so blocked
            // processBitmap calls go on and return null instead of hanging.
            mHttpDiskCacheStarting = false;
            if (DEBUG) Log.i(TAG, "mHttpDiskCacheLock has been notified");
            mHttpDiskCacheLock.notifyAll();
        }
    }

    /**
     * Closes the cache
     */
    protected void close() {
        // After closing, mHttpDiskCache is null and the starting flag stays false, so later
        // processBitmap calls return null without waiting.
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    if (!mHttpDiskCache.isClosed()) {
                        mHttpDiskCache.close();
                        mHttpDiskCache = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Deletes cache and re-opens it again
     */
    protected void clear() {
        // Deletes the cache's files and then reopens an empty cache on the same thread; the call
        // to initDiskCache re-enters the lock, which Java monitors allow.
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null && !mHttpDiskCache.isClosed()) {
                try {
                    mHttpDiskCache.delete();
                } catch (IOException e) {
                }
                mHttpDiskCache = null;
                // Waiting requests cannot see this state, because the lock is held until
                // initDiskCache has reset the flag.
                mHttpDiskCacheStarting = true;
                initDiskCache();
            }
        }
    }

    /**
     * Flushes the cache
     */
    protected void flush() {
        // Writes pending cache bookkeeping to disk; does nothing if the cache is not open.
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.flush();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Each async method starts a new background task and returns at once; the work still waits on
     * the shared lock.
     */
    public void initDiskCacheAsync() {
        CacheAsyncTask task = new CacheAsyncTask(this);
        task.execute(MESSAGE_INIT_DISK_CACHE);
    }

    public void closeAsync() {
        CacheAsyncTask task = new CacheAsyncTask(this);
        task.execute(MESSAGE_CLOSE);
    }

    public void clearAsync() {
        CacheAsyncTask task = new CacheAsyncTask(this);
        task.execute(MESSAGE_CLEAR);
    }

    public void flushAsync() {
        CacheAsyncTask task = new CacheAsyncTask(this);
        task.execute(MESSAGE_FLUSH);
    }

    /**
     * Runs cache operations in the background.
     */
    private static class CacheAsyncTask extends AsyncTask<Integer, Void, Void> {

        private HttpBitmapProcessor mCacheManager;

        CacheAsyncTask(HttpBitmapProcessor fileCache) {
            mCacheManager = fileCache;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // A code that matches no case does nothing.
            switch (params[0]) {
                case MESSAGE_CLEAR:
                    mCacheManager.clear();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    mCacheManager.initDiskCache();
                    break;
                case MESSAGE_FLUSH:
                    mCacheManager.flush();
                    break;
                case MESSAGE_CLOSE:
                    mCacheManager.close();
                    break;
            }
            return null;
        }
    }

}
