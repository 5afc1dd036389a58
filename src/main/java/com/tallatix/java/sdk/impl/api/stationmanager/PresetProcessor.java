package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;
import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetProcessor implements StaManProcessor, IJsonFieldNameConstants {

  public static PresetProcessor getInstance() {
    return INSTANCE;
  }
  
  /**
   * Construct a JSONObject containing a session_id, the preset action and the station ID
   * 
   * @param req
   *          A StationManagerApiPresetRequest containing the station ID and the action
   * @return A JSONObject to be sent off to the backend
   * @throws JSONException In the event of A JSONException trying to formulate the request object
   */
  @Override
  public JSONObject constructBrowseRequest(ApiRequest req) throws JSONException {
    // Only preset requests are accepted. Any other ApiRequest, or null, fails here.
    if (!(req instanceof StationManagerApiPresetRequest)) {
      throw new IllegalArgumentException("Bad request type: " + req);
    }

    StationManagerApiPresetRequest request = (StationManagerApiPresetRequest) req;
    JSONObject obj = new JSONObject();
    obj.put("sessionId", SessionImpl.getInstance().getSessionId());
    obj.put("action", request.mAction);
    // The single station id is sent wrapped in a one-element array under "stationId".
    JSONArray arr = new JSONArray();
    arr.put(request.mStationId);
    obj.put("stationId", arr);
    return obj;
  }

  /**
   * Send off the request object as a HTTP request. Get the reponse and return as a JSONObject
   * 
   * @param jsonObject
   *          A request object representing the REST request as formatted by
   *          @see constructBrowseRequest
   * @return The JSONObject reponse to the REST request
   * @throws JSONException
   *           In the event of corruption of data
   */
  @Override
  public JSONObject sendOffRequestAndProcessResponse(JSONObject jsonObject) throws JSONException {
    String response = ProtocolTransactionManager.getInstance().makeApiCall(SessionConstants.getStamansPresetUrl(),
        jsonObject.toString());

    JSONObject ret = null;

    if (response != null) {
      // Returns null when makeApiCall gives no reply.
      ret = new JSONObject(response);
    }
    return ret;
  }

  @Override
  public ApiResponse sendOffRequestAndPackageResponse(JSONObject jsonObject) throws JSONException {
    // Nothing is caught here, unlike the browse path. No reply is reported as a server timeout and
    // a malformed one raises JSONException.
    JSONObject jsonResponse = sendOffRequestAndProcessResponse(jsonObject);
    if (jsonResponse == null) {
      return new PresetResponse(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode());
    }
    JSONObject status = jsonResponse.optJSONObject("status");
    // The server status code is passed through unchanged.
    if (status != null) {
      return new PresetResponse(status.optInt("code"));
    }
    else {
      // A missing status is reported as 0, the value the browse path treats as success.
      return new PresetResponse(0);
    }
    
  }
  
  private PresetProcessor() {}
  
  private static final PresetProcessor INSTANCE = new PresetProcessor(); 
}
