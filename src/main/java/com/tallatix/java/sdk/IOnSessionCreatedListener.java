package com.tallatix.java.sdk;

/**
 * Notified when a session has been created.
 */
public interface IOnSessionCreatedListener {
    public void onSessionCreated();
}
