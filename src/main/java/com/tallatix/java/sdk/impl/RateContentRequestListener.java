package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * Result of a rate content request.
 */
public interface RateContentRequestListener {
    public void RateContentSuccessful();

    public void RateContentUnsuccessful(ErrorCode e);
}
