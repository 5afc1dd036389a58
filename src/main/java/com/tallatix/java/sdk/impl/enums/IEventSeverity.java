package com.tallatix.java.sdk.impl.enums;

/**
 * Severity values sent with an event log. Callers pass the numbers directly.
 */
public interface IEventSeverity {
}
