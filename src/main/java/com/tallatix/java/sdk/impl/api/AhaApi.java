package com.tallatix.java.sdk.impl.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the API modules (station manager, search, weather). Each module dispatches a request to
 * the processor registered for its class.
 */
public abstract class AhaApi {

	/**
	 * Build the JSON body to be sent for the request.
	 */
	public abstract JSONObject constructRequestObject(ApiRequest request) throws JSONException;

	/**
	 * Send an already built JSON body and return the server's JSON reply.
	 */
	public abstract JSONObject processApiRequest(JSONObject json, ApiRequest request) throws JSONException;

	/**
	 * Build, send and package the request into its ApiResponse.
	 */
	public abstract ApiResponse processRequest(ApiRequest request) throws JSONException;
}
