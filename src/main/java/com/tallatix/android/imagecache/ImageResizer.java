package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Base of the image fetchers: a subclass gets the image in processBitmap, and this class decodes
 * it scaled down to the requested size. The *CacheInternal hooks are where a subclass opens,
 * clears, flushes and closes its own caches; this class keeps none.
 */
public abstract class ImageResizer {

    protected final Context mContext;

    public ImageResizer(Context context) {
        mContext = context;
    }

    /**
     * Returns the bitmap for data, at least reqWidth x reqHeight where the source allows, or null.
     */
    protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight);

    protected void initDiskCacheInternal() {
    }

    protected void clearCacheInternal() {
    }

    protected void flushCacheInternal() {
    }

    protected void closeCacheInternal() {
    }

    protected void clearMemoryCacheInternal() {
    }

    /**
     * Decodes the image in the descriptor, sampled down by the largest power of two that keeps it
     * at least reqWidth x reqHeight. Returns null when it does not decode.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth,
            int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }
}
