package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * Supplies the device information for a session request and receives its result.
 */
public interface SessionRequestListener {
    public DeviceInformation getDeviceInformation();

    public void onSessionRequestSuccessful(JSONObject json_message);

    /**
     * httpCode is -1 and message is null when no status came back with the response.
     */
    public void onSessionRequestUnsuccessful(ErrorCode errorCode, int httpCode, String message);
}
