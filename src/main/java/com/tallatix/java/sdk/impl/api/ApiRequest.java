package com.tallatix.java.sdk.impl.api;

/**
 * A request to one of the AhaApi modules. Each AhaApi picks its processor by the exact class of
 * the request.
 */
public interface ApiRequest {

	/**
	 * Get a String representation of this request
	 * @return The name of this request
	 */
	public String getRequestName();
}
