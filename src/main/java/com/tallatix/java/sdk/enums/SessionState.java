/*
 * Defines two connection states that carry no data, and the private constructor blocks any other
 * instances.
 */
package com.tallatix.java.sdk.enums;

/**
 * Session state - connected or disconnected.
 * 
 */
public class SessionState {
    public static final SessionState CONNECTED = new SessionState();

    public static final SessionState DISCONNECTED = new SessionState();

    private SessionState() {}

    @Override
    public String toString() {
        // Matches states by reference, which works because the two constants are the only
        // instances.
        if (this == CONNECTED) {
            return "CONNECTED";
        } else if (this == DISCONNECTED) {
            return "DISCONNECTED";
        }
        return "*** unknown state ***";
    }
}
