/*
 * Carries the category and station lists of one browse reply, storing and returning the given
 * lists without copying.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.List;

public class BrowseResponse implements ApiResponse {
  private List mCategoryList;
  private List mStationList;

  BrowseResponse(List categoryList, List stationList) {
    mCategoryList = categoryList;
    mStationList = stationList;
  }

  public List getCategories() {
    return mCategoryList;
  }

  /**
   * Holds Station objects in reply order.
   */
  public List getStations() {
    return mStationList;
  }
}
