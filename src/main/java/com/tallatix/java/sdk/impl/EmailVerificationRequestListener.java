package com.tallatix.java.sdk.impl;

/**
 * Result of a request to send the verification email. The failure path carries no error code.
 */
public interface EmailVerificationRequestListener {
    public void emailVerificationRequestSuccess();

    public void emailVerificationRequestFail();
}
