package com.tallatix.java.sdk.enums;

/**
 * Reason passed along with a playback state change.
 * 
 */
public class PlaybackStateChangeReason {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final PlaybackStateChangeReason PLAY = new PlaybackStateChangeReason("PLAY");

    public static final PlaybackStateChangeReason PAUSE = new PlaybackStateChangeReason("PAUSE");

    public static final PlaybackStateChangeReason STOP = new PlaybackStateChangeReason("STOP");

    public static final PlaybackStateChangeReason FORWARD = new PlaybackStateChangeReason("FORWARD");

    public static final PlaybackStateChangeReason REVERSE = new PlaybackStateChangeReason("REVERSE");

    public static final PlaybackStateChangeReason TIMESHIFT = new PlaybackStateChangeReason("TIMESHIFT");

    public static final PlaybackStateChangeReason NEXT_CONTENT = new PlaybackStateChangeReason("NEXT_CONTENT");

    public static final PlaybackStateChangeReason INSUFFICIENT_BUFFERING = new PlaybackStateChangeReason("INSUFFICIENT_BUFFERING");

    public static final PlaybackStateChangeReason ERROR = new PlaybackStateChangeReason("ERROR");

    private String mName;

    private PlaybackStateChangeReason(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
