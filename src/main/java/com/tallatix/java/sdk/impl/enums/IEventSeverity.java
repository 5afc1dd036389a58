package com.tallatix.java.sdk.impl.enums;

/**
 * Severity values sent with an event log. Callers pass the numbers directly.
 */
public interface IEventSeverity {

    /**
     * <b><em>MUST BE 2</em></b><br/>
     * Used for the client audio playback error event.
     */
    public static final int EVENT_SEVERITY_CRITICAL = 2;

    /**
     * <b><em>MUST BE 5</em></b><br/>
     * Used for the voice recognition and station performance events.
     */
    public static final int EVENT_SEVERITY_NOTICE = 5;

    /**
     * <b><em>MUST BE 6</em></b><br/>
     * Used for the action, registration and podcast cached events.
     */
    public static final int EVENT_SEVERITY_INFO = 6;
}
