/*
 * Wraps a list of errors from a response, and treats the response as successful only when that
 * list is empty.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.ResponseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResponseStatusImpl implements ResponseStatus {
    private final List errors;

    public ResponseStatusImpl(List errs) {
        if (errs == null) {
            throw new NullPointerException();
        }
        // Copies the list, so later changes to the caller's list do not alter this status. A null
        // list is refused.
        errors = new ArrayList(errs);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public AhaError getFirstError() {
        return isSuccess() ? null : (AhaError) errors.get(0);
    }

    public List getErrors() {
        return Collections.unmodifiableList(errors);
    }
}
