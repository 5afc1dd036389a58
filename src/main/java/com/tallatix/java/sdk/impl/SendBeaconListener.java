package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * Result of a beacon request.
 */
public interface SendBeaconListener {
    /**
     * isRenewing is true when the response came from a session renew rather than a plain beacon.
     */
    public void onBeaconSuccessful(JSONObject response, boolean isRenewing);

    public void onBeaconUnsuccessful(ErrorCode error);
}
