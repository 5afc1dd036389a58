package com.tallatix.java.sdk.impl.api.util;

import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * AhaApiHttpUtil contains methods which make HTTP and HTTPS POST requests
 * with a JSON body to the AHA API.
 * <p>
 * The methods in this class should be used via the modules found in the
 * com.tallatix.java.sdk.impl.api package and its sub packages.
 */
final class AhaApiHttpUtil {
	
	private static final String TAG = "AhaApiHttpUtil";
	
	/**
	 * Constructor is private; use {@link #getInstance()}.
	 */
	private AhaApiHttpUtil() { // internal constructor
	}
	
	/**
	 * Get the instance of this class.
	 * 
	 * @return AhaApiHttpUtil
	 */
	static AhaApiHttpUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Thin wrapper over requestDataFromUrl, so it also returns null for any status other than 200.
	 */
	public String postToApi(String url, JSONObject jsonRequest)
			throws ClientProtocolException, IOException {
		return requestDataFromUrl(url, jsonRequest);
	}
	
	/**
	 * requestDataFromUrl is used to execute an HTTP or HTTPS POST with a JSON
	 * request.
	 * 
	 * @param url
	 *            is the URL to post to
	 * @param jsonRequest
	 *            is the JSONObject to be sent to the requested URL
	 * @return String the raw JSON response, or null if the status code was not 200
	 * @throws ClientProtocolException
	 */
	public String requestDataFromUrl(String url, JSONObject jsonRequest)
			throws ClientProtocolException, IOException {
		String jsonResponse = null;
		String sJson = jsonRequest.toString();
		// org.json can write '/' as "\/". This turns every "\/" back into "/" before the body is
		// sent.
		sJson = Util.replace(sJson, "\\/", "/");
		StringEntity reqEntity = new StringEntity(sJson);
		reqEntity.setContentType("application/jsonrequest");
		HttpResponse response = ConnectionProxy.doPost(url, reqEntity, null);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			InputStream jsonStream = response.getEntity().getContent();
			InputStreamReader isr = new InputStreamReader(jsonStream);
			// Read buffer of 0x4000 = 16384 chars.
			BufferedReader br = new BufferedReader(isr, 0x4000);
			String currentLine;
			StringBuffer sb = new StringBuffer();
			// readLine drops line terminators, so a multi-line body is joined without newlines.
			// JSON tolerates this because raw newlines may only appear as whitespace between
			// tokens.
			while ((currentLine = br.readLine()) != null) {
				sb.append(currentLine);
			}
			jsonResponse = sb.toString();
		} else {
			// Drains the unread error body so the underlying connection is released. The method
			// then logs the status and returns null.
			response.getEntity().consumeContent();
			ALog.w(TAG, new StringBuffer().append(
					" requestDataFromUrl Status code returned:  ").append(
					statusCode).toString());
		}

		return jsonResponse;
	}

	private static final AhaApiHttpUtil INSTANCE = new AhaApiHttpUtil();

}
