package com.tallatix.java.sdk.enums;

/**
 * StationAction is all the actions available on a Station
 * 
 */
public class StationAction {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final StationAction OPEN = new StationAction("OPEN");

    public static final StationAction CLOSE = new StationAction("CLOSE");

    public static final StationAction LIKE = new StationAction("LIKE");

    public static final StationAction DISLIKE = new StationAction("DISLIKE");

    public static final StationAction MORE_DATA = new StationAction("MORE_DATA");

    public static final StationAction PLAY_POSITION = new StationAction("PLAY_POSITION");

    public static final StationAction POST_AUDIO = new StationAction("POST_AUDIO");

    public static final StationAction POST_TEXT = new StationAction("POST_TEXT");

    private String mName;

    private StationAction(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
