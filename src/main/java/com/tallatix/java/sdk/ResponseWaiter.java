package com.tallatix.java.sdk;

/**
 * Returned by asynchronous requests, so the caller can block until the response has arrived.
 */
public interface ResponseWaiter {

    public void waitForResponse();

    /**
     * Same as waitForResponse(), but gives up after the timeout.
     */
    public void waitForResponse(long timeoutInSeconds);
}
