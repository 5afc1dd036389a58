package com.tallatix.java.sdk.enums;

/**
 * Mode the app runs in: normal, or driven over the binary protocol.
 * 
 */
public class AppMode {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final AppMode NORMAL = new AppMode("NORMAL");

    public static final AppMode BINARY_PROTOCOL = new AppMode("BINARY_PROTOCOL");

    private String mName;

    private AppMode(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
