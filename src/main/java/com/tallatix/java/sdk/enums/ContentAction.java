/*
 * Holds a fixed set of fifteen content actions in type-safe enum style, each wrapping the string
 * that identifies it, and valueOf maps such a string back to its constant.
 */
package com.tallatix.java.sdk.enums;

/**
 * ContentAction is all the actions available on Content
 * 
 */
public class ContentAction {
    public static final ContentAction PAUSE = new ContentAction("PAUSE");

    /**
     * Constant names and their strings differ in places: PLAY wraps "RESUME", FORWARD wraps
     * "NEXT_TRACK" and REVERSE wraps "PREVIOUS_TRACK".
     */
    public static final ContentAction PLAY = new ContentAction("RESUME");

    public static final ContentAction STOP = new ContentAction("STOP");

    public static final ContentAction FORWARD = new ContentAction("NEXT_TRACK");

    public static final ContentAction CHANGE = new ContentAction("CHANGE");

    public static final ContentAction REVERSE = new ContentAction("PREVIOUS_TRACK");

    public static final ContentAction TIMESHIFT = new ContentAction("TIME_SHIFT");

    public static final ContentAction LIKE = new ContentAction("LIKE");

    public static final ContentAction DISLIKE = new ContentAction("DISLIKE");

    public static final ContentAction NAVIGATE = new ContentAction("NAVIGATE");

    public static final ContentAction CALL = new ContentAction("CALL");

    public static final ContentAction SHARE = new ContentAction("SHARE");

    public static final ContentAction BOOKMARK = new ContentAction("BOOKMARK");

    public static final ContentAction FOLLOW = new ContentAction("FOLLOW");

    public static final ContentAction PLAYPOSITION = new ContentAction("PLAY_POSITION");
    
    private final String action;

    /**
     * Checks each constant in turn with a case-sensitive equals on its string and returns the
     * first match, so valueOf("RESUME") gives PLAY while valueOf("PLAY") and valueOf("resume")
     * give null. Unknown text and null both return null, because the constant's string is the
     * receiver of equals. Any new constant must also be added to this chain.
     */
    public static final ContentAction valueOf(String text) {
        if (PAUSE.getActionDefinitionString().equals(text)) return PAUSE; 
        if (PLAY.getActionDefinitionString().equals(text)) return PLAY;
        if (STOP.getActionDefinitionString().equals(text)) return STOP;
        if (FORWARD.getActionDefinitionString().equals(text)) return FORWARD;
        if (CHANGE.getActionDefinitionString().equals(text)) return CHANGE;
        if (REVERSE.getActionDefinitionString().equals(text)) return REVERSE;
        if (TIMESHIFT.getActionDefinitionString().equals(text)) return TIMESHIFT;
        if (LIKE.getActionDefinitionString().equals(text)) return LIKE;
        if (DISLIKE.getActionDefinitionString().equals(text)) return DISLIKE;
        if (NAVIGATE.getActionDefinitionString().equals(text)) return NAVIGATE;
        if (CALL.getActionDefinitionString().equals(text)) return CALL;
        if (SHARE.getActionDefinitionString().equals(text)) return SHARE;
        if (BOOKMARK.getActionDefinitionString().equals(text)) return BOOKMARK;
        if (FOLLOW.getActionDefinitionString().equals(text)) return FOLLOW;
        if (PLAYPOSITION.getActionDefinitionString().equals(text)) return PLAYPOSITION;
        
        return null;
    }
    
    public String getActionDefinitionString() {
        return this.action;
    }

    /**
     * The constructor is private so code outside the class cannot create further actions, which
     * lets callers compare the returned constants by reference.
     */
    private ContentAction(String type) {
        this.action = type;
    }
}
