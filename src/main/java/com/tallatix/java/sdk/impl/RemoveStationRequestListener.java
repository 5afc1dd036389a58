package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * Result of a remove station request.
 */
public interface RemoveStationRequestListener {
    public void RemoveStationSuccessful();

    public void RemoveStationUnsuccessful(ErrorCode e);
}
