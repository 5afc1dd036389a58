package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, sends and packages one kind of station manager request for StationManagerApi.
 */
public interface StaManProcessor {
  public JSONObject constructBrowseRequest(ApiRequest request) throws JSONException;

  public JSONObject sendOffRequestAndProcessResponse(JSONObject request) throws JSONException;

  public ApiResponse sendOffRequestAndPackageResponse(JSONObject jsonObject) throws JSONException;
}
