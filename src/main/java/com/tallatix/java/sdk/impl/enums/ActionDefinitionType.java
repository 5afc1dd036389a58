package com.tallatix.java.sdk.impl.enums;

/**
 * ENUM for the various actions that can be performed by the client app.
 */
public class ActionDefinitionType {

	/**
	 * The action requested is to OPEN ... this should have a corresponding "actionTarget" like "PLAYER"
	 */
    public static final ActionDefinitionType OPEN = new ActionDefinitionType("OPEN");

    /**
     * The action requested is to CLOSE ... this should have a corresponding "actionTarget" like "PLAYER"
     */
    public static final ActionDefinitionType CLOSE = new ActionDefinitionType("CLOSE");

    /**
     * The action requested is to PAUSE ... this is usually paired with "actionTarget" like "PLAYER"
     */
    public static final ActionDefinitionType PAUSE = new ActionDefinitionType("PAUSE");

    /**
     * The action requested is to STOP ... usually paired with "actionTarget" like "PLAYER"
     */
    public static final ActionDefinitionType STOP = new ActionDefinitionType("STOP");

    /**
     * The action requested is to resume playback ... usually paired with "actionTarget" like "PLAYER"
     */
    public static final ActionDefinitionType RESUME = new ActionDefinitionType("RESUME");

    /**
     * The action requested is to conclude this track.
     */
    public static final ActionDefinitionType FINISH_TRACK = new ActionDefinitionType("FINISH_TRACK");

    /**
     * The action requested is to move to the next track.
     */
    public static final ActionDefinitionType NEXT_TRACK = new ActionDefinitionType("NEXT_TRACK");

    /**
     * The action requested is to move to the previous track.
     */
    public static final ActionDefinitionType PREVIOUS_TRACK = new ActionDefinitionType("PREVIOUS_TRACK");

    /**
     * The action requested is to post text to the databases associated with this request.
     */
    public static final ActionDefinitionType POST_TEXT = new ActionDefinitionType("POST_TEXT");

    /**
     * The action requested is to post a snippet of audio.
     */
    public static final ActionDefinitionType POST_AUDIO = new ActionDefinitionType("POST_AUDIO");

    /**
     * The action requested is to shift the play position. For example, a value of -30 means to move
     * the index back 30 seconds, +30 means to move forward 30 seconds.
     */
    public static final ActionDefinitionType TIME_SHIFT = new ActionDefinitionType("TIME_SHIFT");

    /**
     * The action requested is to place a phone call. For this, the "actionTarget" is a phone number.
     */
    public static final ActionDefinitionType CALL = new ActionDefinitionType("CALL");

    /**
     * This means to launch a navigation session using the values associated with the action.
     */
    public static final ActionDefinitionType NAVIGATE = new ActionDefinitionType("NAVIGATE");

    /**
     * The action requested is to mark a station as "liked"
     */
    public static final ActionDefinitionType LIKE = new ActionDefinitionType("LIKE");

    /**
     * The action requested is to mark a station as "disliked"
     */
    public static final ActionDefinitionType DISLIKE = new ActionDefinitionType("DISLIKE");

    /**
     * The action requested is to share a station to the specified social media using the "actionTarget" as the
     * destination.
     */
    public static final ActionDefinitionType SHARE = new ActionDefinitionType("SHARE");

    /**
     * The action requested is to bookmark a station.
     */
    public static final ActionDefinitionType BOOKMARK = new ActionDefinitionType("BOOKMARK");

    /**
     * The action requested is to follow a station.
     */
    public static final ActionDefinitionType FOLLOW = new ActionDefinitionType("FOLLOW");

    /**
     * The action requested is to unfollow a station.
     */
    public static final ActionDefinitionType UNFOLLOW = new ActionDefinitionType("UNFOLLOW");

    /**
     * The action requested is to open a configuration page. The "actionTarget" is to indicate which page to open
     * in the client app.
     */
    public static final ActionDefinitionType CONFIGURE = new ActionDefinitionType("CONFIGURE");

    /**
     * The action requested is to return more data records of a particular type.
     */
    public static final ActionDefinitionType MORE_DATA = new ActionDefinitionType("MORE_DATA");

    public static final ActionDefinitionType PLAY_POSITION = new ActionDefinitionType("PLAY_POSITION");
    
	private final String action;

	/**
	 * The constructor is public, so instances other than the constants above can exist. Compare
	 * them with equals, not ==.
	 */
	public ActionDefinitionType(String action) {
		this.action = action;
	}
	
	/**
	 * Returns the string given at construction, e.g. "NEXT_TRACK" for NEXT_TRACK.
	 */
	public String getActionDefinitionString() {
		return this.action;
	}
	
	/**
	 * This overloads equals rather than overriding equals(Object), and hashCode is not overridden.
	 * It is picked only when the argument's static type is ActionDefinitionType. Collections, map
	 * keys and calls through an Object reference compare by identity. A null argument throws
	 * NullPointerException.
	 */
	public boolean equals(ActionDefinitionType type) {
		return this.action.equals(type.action);
	}
	
}
