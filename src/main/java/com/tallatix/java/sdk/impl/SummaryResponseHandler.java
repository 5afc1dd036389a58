package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

/**
 * Receives the session response of a renew or refresh.
 */
public interface SummaryResponseHandler {
    public void onSummaryResponse(JSONObject theJSONObject);
}
