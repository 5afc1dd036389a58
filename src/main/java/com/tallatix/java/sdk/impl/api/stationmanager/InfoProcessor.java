/*
 * StationManagerApi registers this station-info processor for StationManagerApiStationInfoRequest;
 * it builds no request body and sends nothing.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

class InfoProcessor implements StaManProcessor {
  private InfoProcessor() {}
  public static InfoProcessor getInstance() {
    return INSTANCE;
  }
  @Override
  public JSONObject constructBrowseRequest(ApiRequest request) throws JSONException {
    return null;
  }
  @Override
  public JSONObject sendOffRequestAndProcessResponse(JSONObject request) throws JSONException {
    return request;
  }

  /**
   * The argument is ignored, so the null body from constructBrowseRequest is never used, and each
   * call returns a new InfoResponse without any network call.
   */
  @Override
  public ApiResponse sendOffRequestAndPackageResponse(JSONObject jsonObject) throws JSONException {
    return new InfoResponse();
  }
  
  private static final InfoProcessor INSTANCE = new InfoProcessor(); 
  
}
