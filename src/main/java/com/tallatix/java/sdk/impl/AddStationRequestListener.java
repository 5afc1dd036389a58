package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * Result of an add station request.
 */
public interface AddStationRequestListener {
    public void addStationSuccessful();

    public void addStationUnsuccessful(ErrorCode e);
}
