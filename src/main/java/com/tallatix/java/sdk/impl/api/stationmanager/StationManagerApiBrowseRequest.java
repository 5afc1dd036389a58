package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;

/**
 * Specialization of ApiRequest to browse categories and stations of the station manager
 * 
 * 
 * @see ApiRequest for general API request
 */

public class StationManagerApiBrowseRequest implements ApiRequest {
  /**
   * BrowseProcessor never sends mSessionId, mLanguage or mNearby. Only the category, page size,
   * page number and return mode reach the request.
   */
  final String mSessionId;
  final String mCategoryId;
  final int mPageSize;
  final int mPageNumber;
  final int mReturnMode;
  final String mLanguage;
  final int mNearby;
  
  private static final String NAME = "BROWSE";

  /**
   * Get a String representation of this request
   * 
   * @return The name of this request
   */
  @Override
  public String getRequestName() {
    return NAME;
  }

  /*
   * Constructor for the StationManagerApiBrowseRequest
   * @param sessionId The session ID
   * @param categoryId The category to browse
   */
  private StationManagerApiBrowseRequest(String sessionId, String categoryId, int pageSize, int pageNumer, int returnMode, String language, int nearby) {
    this.mSessionId = sessionId;
    this.mCategoryId = categoryId;
    this.mPageSize = pageSize;
    this.mPageNumber = pageNumer;
    this.mReturnMode = returnMode;
    this.mLanguage = language;
    this.mNearby = nearby;
  }

  /**
   * Nothing is validated. Unset strings stay null and unset ints stay 0, so an empty builder
   * yields a null category and page size 0.
   */
  public static final class API_REQUEST_BUILDER {
    private String mSessionId;
    private String mCategoryId;
    private int mPageSize;
    private int mPageNumber;
    private int mReturnMode;
    private String mLanguage;
    private int mNearby;

    public StationManagerApiBrowseRequest build() {
      return new StationManagerApiBrowseRequest(mSessionId,  mCategoryId, mPageSize, mPageNumber, mReturnMode, mLanguage, mNearby);
    }

    public API_REQUEST_BUILDER setSessionId(String sid) {
      mSessionId = sid;
      return this;
    }

    public API_REQUEST_BUILDER setCategoryId(String cid) {
      mCategoryId = cid;
      return this;
    }

    public API_REQUEST_BUILDER setPageSize(int pageSize) {
      mPageSize = pageSize;
      return this;
    }

    public API_REQUEST_BUILDER setPageNumber(int pageNumer) {
      mPageNumber = pageNumer;
      return this;
    }
    
    public API_REQUEST_BUILDER setReturnMode(int returnMode) {
      mReturnMode = returnMode;
      return this;
    }

    public API_REQUEST_BUILDER setLanguage(String language) {
      mLanguage = language;
      return this;
    }

    public API_REQUEST_BUILDER setNearby(int nearby) {
      mNearby = nearby;
      return this;
    }
  }
}
