package com.tallatix.java.sdk.enums;

/**
 * CacheHint is used for the audio cache policy for stations and content.
 * 
 */
public class CacheHint {

    /**
     * The constructor is private, so these three constants are the only instances and may be
     * compared with ==.
     */
    public static final CacheHint CACHE_HINT_DEFAULT_NO_CACHE = new CacheHint("NO_CACHE");

    public static final CacheHint CACHE_HINT_SESSION = new CacheHint("SESSION");

    public static final CacheHint CACHE_HINT_CACHE = new CacheHint("CACHE");


    private String mCacheHint;

    /**
     * The hint string is fixed at construction and only read back through getHintString().
     */
    private CacheHint(String hint) {
        mCacheHint = hint;
    }


    /**
     * Returns the hint string.
     * 
     * @return
     */
    public String getHintString() {

        return mCacheHint;
    }

}
