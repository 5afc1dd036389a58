package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

/**
 * Receives the response of a renew or refresh for beacon processing.
 */
public interface BeaconRefreshHandler {
    public void onBeaconRefresh(JSONObject theJsonObject);
}
