/*
 * Turns a WeatherApiRequest into a weather call to the server and returns the parsed result as a
 * WeatherApiResponse. The request fields are placed in a JSON object along with the current
 * session id, and that object is nested under a "weatherRequest" key. The payload is sent through
 * ProtocolTransactionManager to the weather URL from SessionConstants. The "weatherResponse"
 * object in the reply becomes a WeatherReportImpl. A single shared instance is created when the
 * class loads and is returned by getInstance.
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.WeatherReportImpl;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultWeatherProcessor 
	implements IJsonFieldNameConstants, WeatherProcessor {
	
	private static final String TAG = "DefaultWeatherProcessor";
	
	@Override
	public ApiResponse sendOffRequestAndPackageResponse(ApiRequest request) 
	throws JSONException {

		// The cast throws ClassCastException for any other ApiRequest type; WeatherApi only routes
		// WeatherApiRequest instances here.
		WeatherApiRequest weatherRequest = (WeatherApiRequest) request;
		
		JSONObject weatherRequestJson = new JSONObject();

		weatherRequestJson.put("sessionId",
				SessionImpl.getInstance().getSessionId());

		// Coordinates are sent as JSON strings, not numbers; for example, a latitude of 37.5 is
		// sent as "37.5".
		weatherRequestJson.put("lat", 
				String.valueOf(weatherRequest.getLattitude()));

		weatherRequestJson.put("lon", 
				String.valueOf(weatherRequest.getLongitude()));
		
		// Units must be non-null, or this line throws NullPointerException before anything is
		// sent.
		weatherRequestJson.put("measureUnits",
				weatherRequest.getUnits().getMeasureUnitString());
		
		weatherRequestJson.put("language", 
				//what to do if language is unknown? 
				weatherRequest.getLanguage());

		// The boolean detail flag is encoded as the string "1" or "0".
		weatherRequestJson.put("detail",
				weatherRequest.isDetailed() ? "1" : "0");

		// The sent body has the shape {"weatherRequest":{"sessionId":…,"lat":…,…}}.
		JSONObject request_container = new JSONObject();
		request_container.put("weatherRequest", weatherRequestJson);

		ALog.d(TAG, "Latitude : "+String.valueOf(weatherRequest.getLattitude()));
		ALog.d(TAG, "Longitude : "+String.valueOf(weatherRequest.getLongitude()));
		ALog.d(TAG, "Measure Units : "+weatherRequest.getUnits().getMeasureUnitString());
		ALog.d(TAG, "Language : "+weatherRequest.getLanguage());
		ALog.d(TAG, "Detail : "+(weatherRequest.isDetailed() ? "1" : "0"));
		ALog.d(TAG, "WEATHER_REQUEST JSON : "+request_container.toString());
		
		String weatherResponse = ProtocolTransactionManager.getInstance()
				.makeApiCall(SessionConstants.getStamansWeatherUrl(), 
						request_container.toString());

		// getJSONObject throws JSONException when "weatherResponse" is missing or is not an object. The
		// constructor throws JSONException if the body is not a JSON object.
		JSONObject weatherResponseJson = new JSONObject(weatherResponse)
				.getJSONObject("weatherResponse");
		
		ALog.d(TAG, "WEATHER_RESPONSE JSON : "+weatherResponseJson.toString());
		
		// Only the inner "weatherResponse" object is passed on; the outer wrapper is dropped.
		WeatherReportImpl weatherReport = new WeatherReportImpl(weatherResponseJson);

		return new WeatherApiResponse(weatherReport);
	}

	public static WeatherProcessor getInstance() {
		return INSTANCE;
	}

	private DefaultWeatherProcessor() {
	}
	
	private static WeatherProcessor INSTANCE = new DefaultWeatherProcessor();

}
