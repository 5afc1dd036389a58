package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;

/**
 * Specialization of ApiRequest to request station info from the station
 * manager
 * 
 * 
 * @see ApiRequest for general API request
 */

public class StationManagerApiStationInfoRequest implements ApiRequest {
  /**
   * Routed to InfoProcessor, which reads neither field. Any values, including null, give the same
   * empty InfoResponse.
   */
  final String mSessionId;
  final String mStationId;
  
  private static final String NAME = "STATION_INFO";
  
  /**
   * Get a String representation of this request
   * @return The name of this request
   */
  @Override
  public String getRequestName() {
    return NAME;
  }

  /*
   * Constructor for the StationManagerApiStationInfoRequest 
   * @param sessionId The session ID
   * @param stationId The stationId for the station info request
   */
  public StationManagerApiStationInfoRequest(String sessionId, String stationId) {
    this.mSessionId = sessionId;
    this.mStationId = stationId;
  }
  
}
