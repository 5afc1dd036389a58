package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;

/**
 * Specialization of ApiRequest to request station preset/unpreset from the station
 * manager
 * 
 * 
 * @see ApiRequest for general API request
 */

public class StationManagerApiPresetRequest implements ApiRequest {
  /**
   * The station id is sent as a one-element array and the action is sent as it is. Neither is
   * checked, so null is accepted.
   */
  final String mStationId;
  final String mAction;
  
  private static final String NAME = "PRESET";
  
  /**
   * Get a String representation of this request
   * @return The name of this request
   */
  @Override
  public String getRequestName() {
    return NAME;
  }

  /*
   * Constructor for the StationManagerApiPresetRequest 
   * @param stationId The station for the preset/unpreset request
   * @param action The preset action
   */
  public StationManagerApiPresetRequest(String stationId, String action) {
    this.mStationId = stationId;
    this.mAction = action;
  }
  
}
