/*
 * Caches bitmaps in two layers: a memory LruCache sized by bitmap bytes, and a DiskLruCache of PNG
 * files whose keys are the MD5 hex of the caller's key. Reads are split into getBitmapFromMemCache
 * and getBitmapFromDiskCache, while addBitmapToCache writes both layers. If the disk cache fails
 * to open, the disk methods skip their work and only memory caching remains.
 */
package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.tallatix.sdk.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept in memory and, as PNG files, in a disk LRU cache under the app's cache folder.
 */
public class ImageCache {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = ImageCache.class.getSimpleName();

    /**
     * A byte budget, since sizeOf returns each bitmap's byte count: a 512x512 ARGB_8888 bitmap is
     * 1,048,576 bytes, so four of them fill the 4,194,304 bytes.
     */
    private static final int MEMORY_CACHE_SIZE = 4 * 1024 * 1024; // 4MB
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    /**
     * The disk cache is opened with one value per entry, so index 0 is that value.
     */
    private static final int DISK_CACHE_INDEX = 0;

    private final LruCache<String, Bitmap> mMemoryCache;
    private DiskLruCache mDiskCache;

    /**
     * @param uniqueName the cache folder's name under the app's cache folder
     */
    public ImageCache(Context context, String uniqueName) {
        mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        File dir = getDiskCacheDir(context, uniqueName);
        dir.mkdirs();
        try {
            mDiskCache = DiskLruCache.open(dir, 1, 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            // Without a disk cache only the memory cache works.
            Log.e(TAG, "disk cache not opened", e);
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    /**
     * A disk cache key for any string: the hex MD5 of it.
     */
    public static String hashKeyForDisk(String key) {
        try {
            // MD5 gives 16 bytes, hence 32 lowercase hex characters, usable as a file name
            // whatever the original key holds.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF gives the unsigned value 0 to 255, printed as exactly two
                // digits, e.g. 10 as "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the key's decimal hashCode is used, so different keys can collide on one
            // entry.
            return String.valueOf(key.hashCode());
        } catch (IOException e) {
            return String.valueOf(key.hashCode());
        }
    }

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Synchronized with addBitmapToCache so disk reads and writes do not interleave; the memory
     * lookup needs no lock because LruCache locks itself.
     */
    public synchronized Bitmap getBitmapFromDiskCache(String key) {
        Bitmap bitmap = null;
        if (mDiskCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = mDiskCache.get(hashKeyForDisk(key));
                // A miss gives a null snapshot and so a null result; bytes that do not decode also
                // give null.
                if (snapshot != null) {
                    InputStream in = snapshot.getInputStream(DISK_CACHE_INDEX);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "getBitmapFromDiskCache", e);
            }
        }
        return bitmap;
    }

    /**
     * Puts the bitmap in memory and, if the key is not there yet, on disk.
     *
     * @param source the caller's code for where the bitmap came from, for the log only
     */
    public synchronized void addBitmapToCache(String key, Bitmap bitmap, int source) {
        if (key == null || bitmap == null) {
            return;
        }
        if (DEBUG) Log.d(TAG, "addBitmapToCache " + key + " source = " + source);
        // The memory entry is always replaced, even when disk already holds this key.
        mMemoryCache.put(key, bitmap);
        if (mDiskCache != null) {
            String diskKey = hashKeyForDisk(key);
            try {
                DiskLruCache.Snapshot snapshot = mDiskCache.get(diskKey);
                // An existing disk entry is kept as is, so a later bitmap under the same key
                // reaches memory but not disk.
                if (snapshot != null) {
                    snapshot.close();
                } else {
                    DiskLruCache.Editor editor = mDiskCache.edit(diskKey);
                    // edit returns null while another edit of this key is open, and the write is
                    // then skipped.
                    if (editor != null) {
                        OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX);
                        try {
                            // PNG is lossless, so the quality value 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } finally {
                            out.close();
                        }
                        editor.commit();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "addBitmapToCache", e);
            }
        }
    }

    /**
     * Only memory is cleared; disk entries stay.
     */
    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }
}
