package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility program to send off the JSON representation of a BROWSE request to the station manager
 */
public class BrowseProcessor implements StaManProcessor, IJsonFieldNameConstants {
  /**
   * Sent as the category filter's "depth" value on every browse request.
   */
  private static final int ONE = 1;

  /**
   * Get an instance of the browse processor
   * @return An instance
   */
  public static BrowseProcessor getInstance() {
    return INSTANCE;
  }

  /**
   * Construct a JSONObject containing a session_id and the browse filters
   * 
   * @param apiRequest
   *          A StationManagerApiBrowseRequest containing the category ID and paging settings
   * @return A JSONObject to be sent off to the backend
   * @throws JSONException In the event of A JSONException trying to formulate the request object
   */
  @Override
  public JSONObject constructBrowseRequest(ApiRequest apiRequest) throws JSONException {
    // Only browse requests are accepted. Any other ApiRequest, or null, fails here before any JSON
    // is built.
    if (!(apiRequest instanceof StationManagerApiBrowseRequest)) {
      throw new IllegalArgumentException("Bad request type: " + apiRequest);
    }

    StationManagerApiBrowseRequest request = (StationManagerApiBrowseRequest) apiRequest;

    JSONObject stationFilter = new JSONObject();
    
    stationFilter.put("categoryId", request.mCategoryId);
    stationFilter.put("depth", ONE);
    
    JSONObject filters = new JSONObject();
    
    filters.put("categoryFilter", stationFilter);
    filters.put("returnMode", request.mReturnMode);
    filters.put("pageSize", request.mPageSize);
    filters.put("pageNum", request.mPageNumber);
    
    JSONObject obj = new JSONObject();
    
    // The session id comes from the global session at build time. The request's own mSessionId is
    // never sent.
    obj.put("sessionId", SessionImpl.getInstance().getSessionId());
    obj.put("filters", filters);
    return obj;
  }

  /**
   * Send off the request object as a HTTP request. Get the reponse and return as a JSONObject
   * 
   * @param request A request object representing the REST request as formatted by @see constructBrowseRequest
   * @return The JSONObject reponse to the REST request
   * @throws JSONException In the event of corruption of data
   */
  @Override
  public JSONObject sendOffRequestAndProcessResponse(JSONObject request) throws JSONException {
    String response = ProtocolTransactionManager.getInstance().makeApiCall(SessionConstants.getStamansBrowseUrl(),
        request.toString());

    JSONObject ret = null;

    // A null reply from makeApiCall is returned as null, not as an empty object.
    if (response != null) {
      ret = new JSONObject(response);
    }

    return ret;
  }

  @Override
  public ApiResponse sendOffRequestAndPackageResponse(JSONObject jsonObject) throws JSONException {
    // Immutable empty lists. They are returned as they are when the reply has no categories or no
    // stations.
    List categoryList = Collections.EMPTY_LIST;
    List stationList = Collections.EMPTY_LIST;
    
    String title = "";
    String description = "";
    String stationId = "";
    String logoSmallUrl = "";
    String contentProviderLogo = "";
    boolean isChannelPreset;

    // Every failure gives null instead of a partial result. That includes a null reply, a non-zero
    // status code and a malformed entry.
    try {
      JSONObject jsonResponse = sendOffRequestAndProcessResponse(jsonObject);
      JSONObject status = jsonResponse.optJSONObject("status");
      // A missing status, or a status without a code, counts as success, because optInt defaults
      // to 0.
      if (status != null) {
        int code = status.optInt("code");
        if (code != 0) {
          throw new Exception(status.optString("msg"));
        }
      }

      JSONArray catArray = jsonResponse.optJSONArray("category");
      // A missing or empty category array leaves categoryList empty.
      if (catArray != null && catArray.length() != 0) {
        int arraySize = catArray.length();
        categoryList = new ArrayList(arraySize);

        for (int i = 0; i < arraySize; i++) {
          try {
            JSONObject catObject = catArray.getJSONObject(i);
            title = catObject.optString("name");
            stationId = catObject.optString("categoryId");
            // Categories always get an empty description.
            Category category = new Category(title, stationId, "");
            categoryList.add(category);
          }
          catch (Exception e) {
            // One entry that is not a JSON object throws away the whole response.
            return null;
          }
        }
      }

      JSONArray stationGroupsArray = jsonResponse.optJSONArray("stationGroups");
      // With no station groups, the categories are returned with an empty station list.
      if (stationGroupsArray == null || stationGroupsArray.length() == 0) {
        return new BrowseResponse(categoryList, stationList);
      }

      int grSize = stationGroupsArray.length();

      // only the first non-null station group is used
      for (int i = 0; i < grSize; i++) {
        // getJSONObject throws on a non-object entry, and the outer catch then returns null.
        JSONObject stationGroupsObject = stationGroupsArray.getJSONObject(i);

        if (stationGroupsObject != null) {
          JSONArray stationArray = stationGroupsObject.optJSONArray("stations");
          // An empty or missing station array in the first group ends the search. Later groups are
          // never checked.
          if (stationArray == null || stationArray.length() == 0)
            break;
          int arraySize = stationArray.length();
          stationList = new ArrayList(arraySize);

          for (int j = 0; j < arraySize; j++) {
            try {
              JSONObject stationObject = stationArray.getJSONObject(j);
              title = stationObject.optString("stationTitleShort");
              stationId = stationObject.optString("stationId");
              logoSmallUrl = stationObject.optString("logoSmallUrl");
              contentProviderLogo = stationObject.optString("contentProviderLogoURL");
              isChannelPreset = stationObject.optBoolean("preset");
              // Stations always get an empty description, and preset is false when the field is
              // absent.
              Station station = new Station(title, stationId, logoSmallUrl, description, contentProviderLogo,
                  isChannelPreset);
              stationList.add(station);
            }
            catch (Exception e) {
              return null;
            }
          }
          // Stop after the first group, even if more groups follow.
          break;
        }
      }
    }
    catch (Exception e) {
      return null;
    }

    return new BrowseResponse(categoryList, stationList);
  }

  /* ****************************************************************
   * PRIVATE STUFF
   * **************************************************************** */
  private BrowseProcessor() {
  }

  private static final BrowseProcessor INSTANCE = new BrowseProcessor();
}
