/*
 * Carries the WeatherReport built by DefaultWeatherProcessor, so WeatherApi.processRequest can
 * return it as an ApiResponse.
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.impl.api.ApiResponse;

public class WeatherApiResponse implements ApiResponse {
	
	private final WeatherReport mWeatherReport;

	public WeatherReport getWeatherReport() {
		return mWeatherReport;
	}

	public WeatherApiResponse(WeatherReport weatherReport) {
		mWeatherReport = weatherReport;
	}
}
