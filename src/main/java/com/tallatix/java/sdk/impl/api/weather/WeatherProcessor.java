package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import org.json.JSONException;

/**
 * Sends a weather request and packages the reply, in one step.
 */
public interface WeatherProcessor {

	public ApiResponse sendOffRequestAndPackageResponse(ApiRequest request)
			throws JSONException;
}
