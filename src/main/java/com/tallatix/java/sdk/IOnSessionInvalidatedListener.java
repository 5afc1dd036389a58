package com.tallatix.java.sdk;

/**
 * Notified when the session becomes invalid.
 */
public interface IOnSessionInvalidatedListener {
    /**
     * isCreatingNewSession tells whether a new session is being created in its place.
     */
    public void onSessionInvalidated(boolean isCreatingNewSession);
}
