package com.tallatix.java.sdk.enums;

/**
 * Availability of an action: SYNC, ASYNC, or NA when the action is not available.
 * 
 */
public class ActionAvailability {

    /**
     * The constructor is private, so these three are the only instances and may be compared with
     * ==. toString gives the constant's name, so SYNC prints "SYNC"; that text is what gets stored
     * and parsed back.
     */
    public static final ActionAvailability SYNC = new ActionAvailability("SYNC");

    public static final ActionAvailability ASYNC = new ActionAvailability("ASYNC");

    public static final ActionAvailability NA = new ActionAvailability("NA");

    private String mName;

    private ActionAvailability(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
