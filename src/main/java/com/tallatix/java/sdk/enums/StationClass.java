package com.tallatix.java.sdk.enums;

/**
 * Station class - location based (LBS) or regular.
 * 
 */
public class StationClass {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final StationClass LBS = new StationClass("LBS");

    public static final StationClass REGULAR = new StationClass("REGULAR");

    private String mName;

    private StationClass(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
