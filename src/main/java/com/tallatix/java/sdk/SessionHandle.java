package com.tallatix.java.sdk;

/**
 * Serialized form of a Session, as returned by AhaService.serialize.
 */
public interface SessionHandle {
}
