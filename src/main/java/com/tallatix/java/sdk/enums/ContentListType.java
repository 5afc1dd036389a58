package com.tallatix.java.sdk.enums;

/**
 * How a station's content list is shown.
 * 
 */
public class ContentListType {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final ContentListType EXPANDABLE = new ContentListType("EXPANDABLE");

    private String mName;

    private ContentListType(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
