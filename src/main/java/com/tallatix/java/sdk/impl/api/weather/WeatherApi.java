/*
 * Weather entry point of the AhaApi family; it only supports processRequest. That method looks up
 * a WeatherProcessor by the request's runtime class and hands the request to it. The two template
 * methods throw UnsupportedOperationException.
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApi extends AhaApi {
	@Override
	public JSONObject constructRequestObject(ApiRequest ahaApiRequest)
			throws JSONException {
		throw new UnsupportedOperationException("NOT SUPPORTED! Use processRequest instead.");
	}

	
	@Override
	public JSONObject processApiRequest(JSONObject jsonApiRequest,
			ApiRequest ahaApiRequest) throws JSONException {
		throw new UnsupportedOperationException("NOT SUPPORTED! Use processRequest instead.");
	}

	@Override
	public ApiResponse processRequest(ApiRequest request) throws JSONException {
		// The lookup uses the exact class, so a subclass or an unregistered request type gets null
		// and fails on the next line.
		WeatherProcessor processor = (WeatherProcessor) processors.get(request.getClass());
		return processor.sendOffRequestAndPackageResponse(request);
	}
	
	/**
	 * This raw map is keyed by request Class and holds WeatherProcessor values.
	 */
	private static final Map processors;

	public static AhaApi getInstance() {
		return INSTANCE;
	}

	private WeatherApi() {
	}

	private static final WeatherApi INSTANCE = new WeatherApi();

	static {
		// The map is filled once at class initialization; WeatherApiRequest is the only registered
		// key.
		processors = new HashMap();
		processors.put(WeatherApiRequest.class, DefaultWeatherProcessor.getInstance());
	}

}
