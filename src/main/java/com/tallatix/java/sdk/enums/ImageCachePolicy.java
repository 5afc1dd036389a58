package com.tallatix.java.sdk.enums;

/**
 * Cache policy for a requested image. UNKNOWN lets the image cache choose.
 * 
 */
public class ImageCachePolicy {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final ImageCachePolicy UNKNOWN = new ImageCachePolicy("UNKNOWN");

    public static final ImageCachePolicy SHORT_TERM = new ImageCachePolicy("SHORT_TERM");

    public static final ImageCachePolicy LONG_TERM = new ImageCachePolicy("LONG_TERM");

    private String mName;

    private ImageCachePolicy(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
