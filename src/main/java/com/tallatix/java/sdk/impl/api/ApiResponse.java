package com.tallatix.java.sdk.impl.api;

/**
 * Marker for the result of an AhaApi request. Callers cast it to the response class of the
 * request they sent.
 */
public interface ApiResponse {
}
