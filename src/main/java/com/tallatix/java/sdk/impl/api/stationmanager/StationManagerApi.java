/*
 * Routes each station manager request to a processor singleton chosen by the request's exact
 * runtime class. The static block loads the three request classes by name and maps them to the
 * browse, preset and info processors. processRequest builds the JSON body with
 * constructRequestObject, then hands it to the same processor to send and package the reply. A
 * class missing from the map, subclasses included, gives a null lookup and so a
 * NullPointerException.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches station manager requests to the processor registered for their request class.
 */
public final class StationManagerApi extends AhaApi {
  private static final Map processors = new HashMap();

  /**
   * Turns a missing class into NoClassDefFoundError, so static initialisation fails if any of the
   * three request classes is absent.
   */
  static Class loadClass(String clsName) {
    try {
      return Class.forName(clsName);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * These start null, so each ternary below loads its class once.
   */
  static Class browseRequestClassCache, presetRequestClassCache, infoRequestClassCache;
  static {
    processors.put(browseRequestClassCache == null ? (browseRequestClassCache = loadClass(
        "com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiBrowseRequest"))
                  : browseRequestClassCache, BrowseProcessor.getInstance());
    processors.put(presetRequestClassCache == null ? (presetRequestClassCache = loadClass(
        "com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiPresetRequest"))
                  : presetRequestClassCache, PresetProcessor.getInstance());
    processors.put(infoRequestClassCache == null ? (infoRequestClassCache = loadClass(
        "com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiStationInfoRequest"))
                  : infoRequestClassCache, InfoProcessor.getInstance());
  }

  public static AhaApi getInstance() {
    return INSTANCE;
  }
  
  private StationManagerApi() {}

  @Override
  public JSONObject constructRequestObject(ApiRequest request) throws JSONException {
    return ((StaManProcessor)processors.get(request.getClass())).constructBrowseRequest(request);
  }

  @Override
  public JSONObject processApiRequest(JSONObject jsonObject, ApiRequest request) throws JSONException {
    // Sends the given body; the request only selects the processor.
    return ((StaManProcessor)processors.get(request.getClass())).sendOffRequestAndProcessResponse(jsonObject);
  }

  @Override
  public ApiResponse processRequest(ApiRequest request) throws JSONException {
    JSONObject jsonRequest = constructRequestObject(request);
    return ((StaManProcessor)processors.get(request.getClass())).sendOffRequestAndPackageResponse(jsonRequest);
  }
  
  private static final StationManagerApi INSTANCE = new StationManagerApi();
}
