/*
 * Image fetcher for the ImageResizer pipeline that gets its bitmaps from HttpBitmapProcessor and
 * passes each cache lifecycle call on to that processor after the superclass has handled its own
 * caches. Its constructor starts the disk cache opening in the background, and processBitmap
 * requests block until that has happened.
 */
package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class ImageFetcher extends ImageResizer {

    private static final boolean DEBUG = false;
    private static final String TAG = ImageFetcher.class.getSimpleName();

    private HttpBitmapProcessor mBitmapFetcher;

    private static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public ImageFetcher(Context context) {
        super(context);
        mBitmapFetcher = new HttpBitmapProcessor(context);
        mBitmapFetcher.initDiskCacheAsync();
    }

    @Override
    protected void initDiskCacheInternal() {
        super.initDiskCacheInternal();
        // Opens the HTTP cache on the calling thread, after the superclass's own disk cache setup.
        mBitmapFetcher.initDiskCache();
    }

    @Override
    protected void clearCacheInternal() {
        super.clearCacheInternal();
        mBitmapFetcher.clear();
    }

    @Override
    protected void flushCacheInternal() {
        super.flushCacheInternal();
        mBitmapFetcher.flush();
    }

    @Override
    protected void closeCacheInternal() {
        super.closeCacheInternal();
        mBitmapFetcher.close();
    }

    private Bitmap processBitmap(String data, final int reqWidth, final int reqHeight) {
        Bitmap bitmap = mBitmapFetcher.processBitmap(data, reqWidth, reqHeight, new HttpBitmapProcessor.ErrorCallback() {
            @Override
            public void onError(OutOfMemoryError e) {
                // When decoding runs out of memory, the superclass's memory cache is emptied and
                // garbage collection is requested; the request still returns null.
                clearMemoryCacheInternal();
                System.gc();
            }
        });
        return bitmap;
    }

    @Override
    protected Bitmap processBitmap(Object data, final int reqWidth, final int reqHeight) {
        // String.valueOf turns a null data value into the string "null", which is then treated as
        // a URL.
        return this.processBitmap(String.valueOf(data), reqWidth, reqHeight);
    }

}
