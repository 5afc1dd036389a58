package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the analytics library, which no registry serves: the members TrackingManager
 * calls. It sends nothing; it logs each page load and click, with the props set before it, under
 * the tag "ADMS_Measurement".
 */
public class ADMS_Measurement {

	private static final String TAG = "ADMS_Measurement";
	private static ADMS_Measurement s_instance;

	private final Map<Integer, String> m_props = new HashMap<Integer, String>();

	public static synchronized ADMS_Measurement sharedInstance(Context context) {
		return sharedInstance();
	}

	public static synchronized ADMS_Measurement sharedInstance() {
		if (s_instance == null) {
			s_instance = new ADMS_Measurement();
		}
		return s_instance;
	}

	public void configureMeasurement(String reportSuiteId, String trackingServer) {
		Log.i(TAG, "configured " + reportSuiteId + " " + trackingServer);
	}

	public void setSSL(boolean ssl) {
	}

	public void setDebugLogging(boolean debugLogging) {
	}

	public synchronized void setProp(int index, String value) {
		m_props.put(index, value);
	}

	public synchronized void track(String eventName, Hashtable<String, Object> variables) {
		Log.i(TAG, "track " + variables + " props " + m_props);
	}

	public synchronized void trackLink(String linkURL, String linkType, String linkName,
			Hashtable<String, Object> lookup, Hashtable<String, Object> variables) {
		Log.i(TAG, "trackLink " + linkType + " " + linkName + " " + variables + " props " + m_props);
	}
}
