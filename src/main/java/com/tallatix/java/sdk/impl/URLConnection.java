package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * This is http url connection which handles several REST methods for give URL.
 * This class can be shared among other classes to connecting to the url for
 * various methods all the classes browse the information from one object.
 */
public class URLConnection {
	private static final String TAG = "URLConnection";
	/**
	 * Pause before the next attempt after an exception, used only while retries remain.
	 */
	private static final int WAIT_TIME = 2000; // 2 seconds
	/**
	 * Pause used only for the one extra attempt granted when doRequest is called with retries of
	 * -1.
	 */
	private static final int WAIT_TIME_LONG = 10000; // 10 seconds
	private static String SHOUT_FORMAT_3GPP = "audio/3gpp";
	private static String SHOUT_FORMAT_PCM = "audio/pcm";
	private static String SHOUT_FORMAT_MP3 = "audio/mp3";
	private static String SHOUT_FORMAT_AAC = "audio/aac";
	private static String SHOUT_FORMAT_OOG = "audio/ogg";

	/** Debug IP address */
	private String mDebugIpAddress = null;

	/** mIsLogginEnabled */
	private boolean mIsLogginEnabled = false;

	/**
	 * Set the debug IP address
	 * 
	 * @param ipAddress
	 *            String
	 */
	public void setDebugHeaderIpAddr(final String ipAddress) {
		mDebugIpAddress = ipAddress;
	}

	/**
	 * Set the protocol log enabled
	 * 
	 * @param enable
	 *            boolean
	 */
	public void setProtocolLogEnabled(boolean enable) {
		mIsLogginEnabled = enable;
	}

	/**
	 * 
	 * To send the data to the URL
	 * 
	 * @param url
	 *            String that points to the server.
	 * @param request
	 *            Request to be sent to the server
	 * @param retry
	 *            Number of retry if server communication fails.
	 * @return String contains the response from the server.
	 */
	public String requestDataFromUrl(String url, JSONObject request, int retry) {
		String reqAsString = request.toString();
		return doRequest(url, reqAsString, retry);
	}

	/**
	 * Sends data to the given url.
	 * 
	 * @param url
	 *            Server url
	 * @param reqAsString
	 *            Request in String format.
	 * @param retry
	 *            if time out occurs what are the number of time retries.
	 * @return String response from the server or null object in case of failer.
	 */
	public String requestDataFromApiUrl(String url, String reqAsString,
			int retry) {
		return doRequest(url, reqAsString, retry);
	}

	/**
	 * To perform generic get request from the given url. This call does the
	 * request and only gets the response and does not do any handling of the
	 * data.
	 * 
	 * @param url
	 *            given url.
	 * @return response in the String.
	 */
	public String requestGenericHttpRequest(String url) {
		InputStream contentStream = null;
		log("GenericHttpRequest : Request", url);
		try {
			HttpResponse response = ConnectionProxy.doGet(url, null);

			contentStream = response.getEntity().getContent();

			// Returns the body only for status 200. Any other status or a thrown exception yields
			// null, with no retry here.
			if (response.getStatusLine().getStatusCode() == 200) {
				// Convert input stream to single string.
				String serverResponseString = Util.getString(contentStream);
				log("GenericHttpRequest : Response", serverResponseString);
				return serverResponseString;
			} else {

				// The error body is consumed before the stream is closed in finally.
				Util.consumeContent(contentStream);
				log("GenericHttpRequest : HTTP error",
						Integer.toString(response.getStatusLine()
								.getStatusCode()));
			}

		} catch (Exception e) {
			log("GenericHttpRequest : Request failed",
					String.valueOf(e.getLocalizedMessage()));
		} finally {

			if (contentStream != null) {
				try {
					contentStream.close();
				} catch (IllegalStateException ex) {
					log("GenericHttpRequest",
							"Unable to close Http connection :"
									+ ex.getLocalizedMessage());
				} catch (IOException ex) {
					log("GenericHttpRequest",
							"Unable to close Http conneciton :"
									+ ex.getLocalizedMessage());
				}
			}

		}
		return null;
	}

	/**
	 * This method has the logic to retry the call to the server for specified
	 * number of times if number of retries is not zero.
	 * 
	 * @param url
	 *            url
	 * @param numberOfRetries
	 *            number of retries.
	 * @return response of the call.
	 */
	public String httpGet(String url, int numberOfRetries) {
		String serverResponseString = null;
		boolean bNeedReRequest;
		bNeedReRequest = true;
		// numberOfRetries counts total attempts, and at least one is always made: 3 gives up to
		// three calls, while 0 or less gives one. Attempts follow each other with no pause.
		while (bNeedReRequest) {
			numberOfRetries--;
			serverResponseString = requestGenericHttpRequest(url);
			if (serverResponseString == null) {
				if (numberOfRetries > 0)
					bNeedReRequest = true;
				else
					bNeedReRequest = false;
			} else
				bNeedReRequest = false;
		}
		return serverResponseString;
	}

	/**
	 * 
	 * To send the data to the URL
	 * 
	 * @param url
	 *            String that points to the server.
	 * @param reqAsString
	 *            Request to be sent to the server
	 * @param retries
	 *            Number of retry if server communication fails.
	 * @return String contains the response from the server.
	 */
	private String doRequest(String url, String reqAsString, int retries) {
		InputStream contentStream = null;
		String serverResponseString = null;
		boolean bNeedReRequest = true;

		// Every escaped slash "\/" is turned back into "/" before the request is logged and sent.
		// This also applies to strings passed to requestDataFromApiUrl.
		reqAsString = Util.replace(reqAsString, "\\/", "/");
		log("doRequest : Request (" + url + ")", reqAsString);
		while (bNeedReRequest) {
			bNeedReRequest = false;
			// Decremented before the attempt, so retries is the total number of attempts for HTTP
			// errors, empty bodies and exceptions alike. At least one attempt is always made.
			retries--;
			try {
				StringEntity body = new StringEntity(reqAsString);

				body.setContentType("application/jsonrequest");

				HttpResponse response = null;
				Header[] header = null;
				if (mDebugIpAddress != null) {
					header = new Header[1];
					header[0] = new BasicHeader("X-Aha-Remote-Address",
							mDebugIpAddress);
				}
				Header[] requestHeaders;
				// Accept-Encoding gzip is always sent. The debug address header comes first when
				// one is set.
				if (header == null) {
					requestHeaders = new Header[] { new BasicHeader("Accept-Encoding", "gzip") };
				} else {
					requestHeaders = new Header[] { header[0],
							new BasicHeader("Accept-Encoding", "gzip") };
				}

				response = ConnectionProxy.doPost(url, body, requestHeaders);

				contentStream = response.getEntity().getContent();
				Header contentEncoding = response.getEntity().getContentEncoding();
				
				Header cTHeader = response.getEntity().getContentType();
				// The value taken from Content-Type decides how the body is decoded below. It is
				// separate from Content-Encoding, which is checked next.
				String contentEncodingType = Util.getCharsetFromContentTypeHeader(cTHeader);
				
				log("doRequest",
						"Content-Encoding Type ::"
								+ String.valueOf(contentEncodingType));
				
				
				// Wrapped before the status check, so error bodies are also read through it. The
				// GZIPInputStream constructor reads the gzip header, so a body that is not gzip
				// throws here and takes the exception path.
				if ( contentEncoding != null&& contentEncoding.getValue().equalsIgnoreCase("gzip") ) {
					contentStream = new GZIPInputStream(contentStream, 2048);
				}
				
				if (response.getStatusLine().getStatusCode() == 200) {
					// Convert input stream to single string.
					
					serverResponseString = Util
							.getString(contentStream, contentEncodingType);
					
					
					
				} else {
					
					Util.consumeContent(contentStream);
					
					
					log("doRequest : HTTP error",
							Integer.toString(response.getStatusLine()
									.getStatusCode()));
					if (retries > 0) {
						bNeedReRequest = true;
						log("doRequest",
								"Error while creating Http connection : Remaining Retries "
										+ retries);
					}
					// Skips the empty-body check below; the finally block still closes the stream.
					continue;

				}
				if (!(StringUtility.isEmpty(serverResponseString))) {
					log("doRequest : Response", serverResponseString);
					return serverResponseString;
				} else {
					// A 200 with an empty body counts as a failed attempt and is retried at once,
					// without a pause.
					if (retries > 0) {
						bNeedReRequest = true;
					}
				}

			} catch (Exception e) {
				log("doRequest",
						"Failed invocation to the server : url = [" + url + "]"
								+ e.getLocalizedMessage());
				if (retries > 0) {
					bNeedReRequest = true;
					try {
						// Only exceptions wait before the next attempt; HTTP errors retry
						// immediately.
						Thread.sleep(WAIT_TIME);
						log("doRequest",
								"Socket closed exception, so wait 2 seconds before trying again... Remaining Retries "
										+ retries);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						bNeedReRequest = false;
						log("doRequest", "Intrrupter while waiting to resend request"
								+ e.getLocalizedMessage());
					}
				}
				// Reached only when the caller passed -1. After a first attempt that throws, one
				// more attempt follows a 10-second pause. The next decrement to -3 ends the loop.
				if (retries == -2) {
					bNeedReRequest = true;
					try {
						Thread.sleep(WAIT_TIME_LONG);
						log("doRequest",
								"Socket closed exception, so wait 2 seconds before trying again... Remaining Retries "
										+ retries);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						bNeedReRequest = false;
						log("doRequest", "Intrrupter while waiting to resend request"
								+ e.getLocalizedMessage());
					}
				}

			} finally {

				if (contentStream != null) {
					try {
						contentStream.close();
					} catch (IllegalStateException ex) {
						log("doRequest",
								"Unable to close Http connection :"
										+ ex.getLocalizedMessage());
					} catch (IOException ex) {
						log("doRequest",
								"Unable to close Http conneciton :"
										+ ex.getLocalizedMessage());
					}
				}

			}
		}
		// Reached when every attempt has failed.
		return null;
	}

	/**
	 * Sends the shout audio data to the specified URL
	 * 
	 * @param urlStr
	 * @param data
	 * @param contentId
	 * @param sessionId
	 * @return response String
	 */
	public String postNewShoutToUrl(String urlStr, byte[] data,
			String contentId, String sessionId) {
		InputStream contentStream = null;
		String serverResponseString = null;
		try {

			ByteArrayEntity entity = new ByteArrayEntity(data);

			// Values 0 to 4 pick a content type; any other value leaves the entity without one.
			int shoutFmt = Util.getShoutType();

			if (shoutFmt == 0) {
				entity.setContentType(SHOUT_FORMAT_3GPP);
			} else if (shoutFmt == 1) {
				entity.setContentType(SHOUT_FORMAT_PCM);
			} else if (shoutFmt == 2) {
				entity.setContentType(SHOUT_FORMAT_MP3);
			} else if (shoutFmt == 3) {
				entity.setContentType(SHOUT_FORMAT_AAC);
			} else if (shoutFmt == 4) {
				entity.setContentType(SHOUT_FORMAT_OOG);
			}

			// Assumes urlStr has no query string yet. URLEncoder.encode throws on a null id, which
			// the catch turns into a null result.
			urlStr += "?" + "contentId" + "=" + URLEncoder.encode(contentId, "UTF-8");

			urlStr += "&" + "sessionId" + "=" + URLEncoder.encode(sessionId, "UTF-8");

			log("PostNewShoutToUrl : Request (" + urlStr + ")", urlStr);

			// Single attempt with no retry. Returns null on a non-200 status or any exception.
			HttpResponse response = ConnectionProxy.doPost(urlStr, entity, null);
			contentStream = response.getEntity().getContent();
			if (response.getStatusLine().getStatusCode() == 200) {

				serverResponseString = Util.getString(contentStream);
				log("PostNewShoutToUrl : Response", serverResponseString);
			} else {

				Util.consumeContent(contentStream);
				
				log("PostNewShoutToUrl :", "Status, not ok.");
			}
		} catch (Exception e) {
			log("PostNewShoutToUrl",
					"Failed invocation to the server url = [" + urlStr + "]"
							+ e.getLocalizedMessage());
		} finally {

			if (contentStream != null) {
				try {
					contentStream.close();
				} catch (IllegalStateException ex) {
					log("PostNewShoutToUrl",
							"Unable to close Http connection :"
									+ ex.getLocalizedMessage());
				} catch (IOException ex) {
					log("PostNewShoutToUrl",
							"Unable to close Http conneciton :"
									+ ex.getLocalizedMessage());
				}
			}

		}

		return serverResponseString;
	}

	/**
	 * Posts binary data to the given url, passing the JSON object as the
	 * "data" query parameter.
	 * 
	 * @param url
	 * @param data
	 * @param queryString
	 * @return response string
	 */
	public String postDataToUrl(String url, byte[] data, JSONObject queryString) {
		InputStream contentStream = null;
		String serverResponseString = null;
		try {

			ByteArrayEntity entity = new ByteArrayEntity(data);
			entity.setContentType("binary/octet-stream");

			// The JSON travels URL-encoded in the query while the bytes form the body.
			url += "?" + "data" + "="
					+ URLEncoder.encode(queryString.toString(), "UTF-8");

			log("PostDataToUrl : Request (" + url + ")",
					queryString.toString());

			HttpResponse response = ConnectionProxy.doPost(url, entity, null);

			contentStream = response.getEntity().getContent();
			if (response.getStatusLine().getStatusCode() == 200) {

				serverResponseString = Util.getString(contentStream);
				log("PostDataToUrl : Response", serverResponseString);
			} else {

				Util.consumeContent(contentStream);
				
				log("PostDataToUrl", "Status, not ok.");
				// The finally block still closes the stream after this return.
				return null;
			}
		} catch (Exception e) {
			log("PostDataToUrl",
					"Failed invocation to the server url = [" + url + "]"
							+ e.getLocalizedMessage());
		} finally {

			if (contentStream != null) {
				try {
					contentStream.close();
				} catch (IllegalStateException ex) {
					log("PostDataToUrl",
							"Unable to close Http connection :"
									+ ex.getLocalizedMessage());
				} catch (IOException ex) {
					log("PostDataToUrl",
							"Unable to close Http conneciton :"
									+ ex.getLocalizedMessage());
				}
			}

		}
		return serverResponseString;
	}

	/**
	 * Writes a protocol log entry when protocol logging is enabled.
	 * 
	 * @param tag
	 *            String
	 * @param entry
	 *            String
	 */
	synchronized private void log(String tag, String entry) {
		if (mIsLogginEnabled) {
			// The label carries the entry's character count, e.g. "doRequest##length(5)" for a
			// five-character entry.
			String s = tag + "##" + "length(" + entry.length() + ")";
			ALog.data(TAG, s, entry);
		}
	}
}
