package com.tallatix.java.sdk.enums;

/**
 * Station state - active or inactive.
 * 
 */
public class StationState {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final StationState ACTIVE = new StationState("ACTIVE");

    public static final StationState INACTIVE = new StationState("INACTIVE");

    private String mName;

    private StationState(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
