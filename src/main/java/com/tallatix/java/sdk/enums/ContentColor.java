package com.tallatix.java.sdk.enums;

/**
 * Color flag of a content item; NONE when no color is given.
 * 
 */
public class ContentColor {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final ContentColor NONE = new ContentColor("NONE");

    public static final ContentColor GREEN = new ContentColor("GREEN");

    public static final ContentColor YELLOW = new ContentColor("YELLOW");

    public static final ContentColor ORANGE = new ContentColor("ORANGE");

    public static final ContentColor RED = new ContentColor("RED");

    private String mName;

    private ContentColor(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
