package com.tallatix.java.sdk.enums;

/**
 * Whether a station needs an external app sign-in: OK or REQUIRED.
 * 
 */
public class StationAuthState {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final StationAuthState OK = new StationAuthState("OK");

    public static final StationAuthState REQUIRED = new StationAuthState("REQUIRED");

    private String mName;

    private StationAuthState(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
