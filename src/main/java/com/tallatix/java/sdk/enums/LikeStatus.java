/*
 * Defines three like states as fixed constants with a private constructor, and toString returns
 * the wrapped string, for example "DISLIKE".
 */
package com.tallatix.java.sdk.enums;

/**
 * Like status for content object.
 * 
 */
public class LikeStatus {

    public static final LikeStatus NONE = new LikeStatus("NONE");

    public static final LikeStatus LIKE = new LikeStatus("LIKE");

    public static final LikeStatus DISLIKE = new LikeStatus("DISLIKE");

    private String mLikeStatus;

    private LikeStatus(String value) {
        mLikeStatus = value;
    }

    @Override
    public String toString() {
        return mLikeStatus;
    }
}
