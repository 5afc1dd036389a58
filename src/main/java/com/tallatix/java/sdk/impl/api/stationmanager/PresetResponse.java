/*
 * Carries one preset status code; PresetProcessor uses 0 when the reply lacks a status object.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiResponse;

public class PresetResponse implements ApiResponse {
  private final int mErrorCode;
  public PresetResponse(int errorCode) {
    mErrorCode = errorCode;
  }
  public int getErrorCode() {
    return mErrorCode;
  }

}
