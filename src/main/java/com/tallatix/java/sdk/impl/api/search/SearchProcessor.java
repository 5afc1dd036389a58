package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, sends and packages one kind of search request for SearchApi.
 */
public interface SearchProcessor
{
    public JSONObject constructBrowseRequest(ApiRequest request) throws JSONException;

    public JSONObject sendOffRequestAndProcessResponse(JSONObject json) throws JSONException;

    public ApiResponse sendOffRequestAndPackageResponse(JSONObject json) throws JSONException;
}
