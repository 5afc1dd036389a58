/*
 * Fetches a bitmap for a URL, sized to a given placeholder bitmap, on a background task and hands
 * the result to a callback. The task tries the ImageCache memory cache, then its disk cache, and
 * then downloads through its own HttpBitmapProcessor, using a key made of the URL and the
 * requested dimensions. A found or downloaded bitmap is added to the ImageCache; if every source
 * fails, the placeholder is cached under that key instead. The callback runs on the main thread
 * unless the task was cancelled.
 */
package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

/**
 * SimpleBitmapFetcher is used for fetching bitmap from a network source, resizing it and storing
 * into memory and disk cache
 */
public class SimpleBitmapFetcher {

    private static final boolean DEBUG = true;
    private static final String TAG = SimpleBitmapFetcher.class.getSimpleName();

    private final ImageCache mImageCache;
    private final HttpBitmapProcessor mBitmapFetcher;

    /**
     * Appends width and height to the URL with no separator; for example, "a.png" at 100 by 50
     * gives "a.png10050".
     */
    private String getBitmapKey(String data, int reqWidth, int reqHeight) {
        // Cache bitmap with more info than just url
        StringBuilder builder = new StringBuilder(data);
        builder.append(Integer.toString(reqWidth));
        builder.append(Integer.toString(reqHeight));
        String key = builder.toString();
        return key;
    }

    public SimpleBitmapFetcher(Context context, ImageCache imageCache) {
        mImageCache = imageCache;
        mBitmapFetcher = new HttpBitmapProcessor(context);
        // Starts opening the HTTP disk cache, because processBitmap blocks until that has
        // finished.
        mBitmapFetcher.initDiskCacheAsync();
    }

    /**
     * The bitmap argument is a placeholder: its width and height set the requested size, and it is
     * cached as a fallback when fetching fails.
     */
    public void fetchBitmap(String data, Bitmap bitmap, FetchBitmapCallback callback) {
        FetchBitmapTask task = new FetchBitmapTask(callback, bitmap, data);
        task.execute(mImageCache);
    }

    public class FetchBitmapTask extends AsyncTask<ImageCache, Void, Bitmap> {

        private final FetchBitmapCallback mCallback;
        private final Bitmap mDefaultBitmap;
        private final String mData;

        public FetchBitmapTask(FetchBitmapCallback callback, Bitmap bitmap, String data) {
            mCallback = callback;
            mDefaultBitmap = bitmap;
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(ImageCache... params) {
            Bitmap thumbnailBitmap = null;
            final ImageCache imageCache = params[0];

            try {
                // A null placeholder throws here; the exception is caught below and the callback
                // receives null.
                int reqWidth = mDefaultBitmap.getWidth();
                int reqHeight = mDefaultBitmap.getHeight();

                final String key = getBitmapKey(mData, reqWidth, reqHeight);

                thumbnailBitmap = imageCache.getBitmapFromMemCache(key);
                if(thumbnailBitmap != null && DEBUG) Log.d(TAG, "Memory cache hit");

                // A memory-cache hit is returned as it is, without adding it to the cache again.
                if (thumbnailBitmap == null) {
                    thumbnailBitmap = imageCache.getBitmapFromDiskCache(key);
                    if (thumbnailBitmap == null) {
                        // On out-of-memory, only the ImageCache memory cache is cleared, and null
                        // comes back here.
                        thumbnailBitmap = mBitmapFetcher.processBitmap(mData, reqWidth, reqHeight, new HttpBitmapProcessor.ErrorCallback() {
                            @Override
                            public void onError(OutOfMemoryError e) {
                                imageCache.clearMemoryCache();
                            }
                        });
                    } else {
                        if(DEBUG) Log.d(TAG, "Disk cache hit");
                    }
                    // Bitmaps found on disk are added back through addBitmapToCache, just like
                    // freshly downloaded ones.
                    if (thumbnailBitmap != null) {
                        // Cache bitmap with more info than just url
                        imageCache.addBitmapToCache(key, thumbnailBitmap, 9999);
                    } else {
                        // If bitmap fetching fails still cache default bitmap
                        imageCache.addBitmapToCache(key, mDefaultBitmap, 9997);
                    }
                }

            } catch (Exception e) {
                // Any exception discards the result, so the callback receives null.
                if(DEBUG) Log.w(TAG, "Unable to fetch bitmap data: " + mData);
                if(thumbnailBitmap != null) {
                    thumbnailBitmap.recycle();
                    thumbnailBitmap = null;
                }
            }
            // When every source fails, this is null even though the placeholder was cached under
            // the key.
            return thumbnailBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread; a cancelled task never invokes the callback.
            if (!isCancelled()) {
                mCallback.onFetched(mData, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Receives the requested URL and either the fetched bitmap or null.
     */
    public interface FetchBitmapCallback {
        void onFetched(String data, Bitmap bitmap);
    }

}
