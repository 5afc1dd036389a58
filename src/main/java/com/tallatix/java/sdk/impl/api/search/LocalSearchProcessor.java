/*
 * Turns a LocalSearchApiRequest into search JSON, posts it to the search URL and maps the returned
 * searchResults array into SearchContent objects. SearchApi calls constructBrowseRequest first and
 * then sendOffRequestAndPackageResponse with its output. That method calls
 * sendOffRequestAndProcessResponse for the network round trip. A single shared instance keeps no
 * state between calls.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSearchProcessor implements SearchProcessor, IJsonFieldNameConstants
{

    private static final String TAG = "LocalSearchProcessor";

    private static LocalSearchProcessor INSTANCE = new LocalSearchProcessor();

    public static SearchProcessor getInstance()
    {
        return INSTANCE;
    }

    private LocalSearchProcessor()
    {
    }

    @Override
    public JSONObject constructBrowseRequest(ApiRequest request) throws JSONException
    {
        // The cast throws ClassCastException for any other ApiRequest; SearchApi routes only
        // LocalSearchApiRequest here.
        LocalSearchApiRequest req = (LocalSearchApiRequest)request ;
        JSONObject searchRequest = new JSONObject();

        // The session id is read from the live session at send time rather than from the request
        // object.
        String sessionId = SessionImpl.getInstance().getSessionId();
        searchRequest.put("sessionId", sessionId);
        searchRequest.put("search",  req.search);
        searchRequest.put("query",  req.query);
        searchRequest.put("lat",  req.lat);
        searchRequest.put("lon",  req.lon);
        searchRequest.put("radius",  req.radius);
        searchRequest.put("maxResults",  req.maxResults);
        searchRequest.put("measure",  req.measure);
        searchRequest.put("locale",  req.locale);

        // The fields are nested under a searchRequest key, giving
        // {"searchRequest":{"sessionId":...,"query":...}}.
        return new JSONObject().put("searchRequest", searchRequest);
    }


    @Override
    public JSONObject sendOffRequestAndProcessResponse(JSONObject json) throws JSONException
    {

        ALog.d(TAG, "SEARCH_REQUEST : " + json.toString());

        // A null return from makeApiCall is passed on as null; a body that is not a JSON object
        // makes the JSONObject constructor throw JSONException.
        String response = ProtocolTransactionManager.getInstance().makeApiCall(SessionConstants.getStamansSearchUrl(), json.toString());

        if (response != null)
        {
            return new JSONObject(response);
        }

        return null ;
    }


    @Override
    public ApiResponse sendOffRequestAndPackageResponse(JSONObject json) throws JSONException
    {
        JSONObject searchResponse = sendOffRequestAndProcessResponse(json);
        // A missing response, or a searchResults key that is absent or not an array, leaves this
        // null, and that produces an empty result list.
        JSONArray searchResults = searchResponse != null ? searchResponse.optJSONArray("searchResults") : null;

        ALog.d(TAG, "=========LOCAL_SEARCH_RESULTS==========" + searchResults);

        // This is a shared immutable empty list, replaced by a fresh ArrayList only when results
        // exist.
        List searchContentList = Collections.emptyList() ;

        if (searchResults!= null)
        {
            searchContentList = new ArrayList(searchResults.length());
            int size = searchResults.length();
            long count = 0;
            for (int i = 0; i < size; i++)
            {
                JSONObject searchResult = searchResults.optJSONObject(i);

                // optString yields an empty string for absent keys, so missing fields arrive as
                // empty strings rather than null.
                String titleString = searchResult.optString("title");
                String phone = searchResult.optString("phone");
                String address = searchResult.optString("address");
                String city = searchResult.optString("city");
                String zip = searchResult.optString("zip");
                String state = searchResult.optString("state");
                String country = searchResult.optString("country");
                String formattedAddress = searchResult.optString("formattedAddress");
                String lat = searchResult.optString("lat");
                String lon = searchResult.optString("lon");
                String thumbnail = searchResult.optString("thumbnail");
                // The htmlAttributions value travels as providerResultString and ends up in the
                // content's custom properties.
                String providerResultString = searchResult.optString("htmlAttributions");
                // content ids start at 0, unique ids at 1
                long contentId = count;
                count++;
                // For the third result (i = 2) this builds content id "2" with unique third-party
                // id 3.
                SearchContent content = new SearchContent(
                        String.valueOf(contentId),
                        titleString,
                        phone,
                        address,
                        city,
                        zip,
                        state,
                        country,
                        formattedAddress,
                        lat,
                        lon,
                        thumbnail,
                        count,
                        providerResultString);
                searchContentList.add(content);
            }
        }
        return new LocalSearchApiResponse(searchContentList);
    }
}
