package com.tallatix.java.sdk.enums;

/**
 * Platform the SDK runs on.
 * 
 */
public class Platform {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final Platform ANDROID = new Platform("ANDROID");

    private String mName;

    private Platform(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
