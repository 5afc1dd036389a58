package com.tallatix.java.sdk;

import java.util.List;

/**
 * Result of a request, passed to its callback.
 */
public interface ResponseStatus {

    /**
     * True when the request ended without errors.
     */
    public boolean isSuccess();

    /**
     * The first error, or null on success.
     */
    public AhaError getFirstError();

    /**
     * All errors, as AhaError's.
     */
    public List getErrors();
}
