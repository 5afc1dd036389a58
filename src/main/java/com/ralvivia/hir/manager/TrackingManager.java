/*
 * Sends analytics through the ADMS_Measurement shared instance: page loads go through track and
 * clicks through trackLink, each preceded by numbered props for language, country, app version,
 * device type and OS. Every public method except configureAppMeasurement and setEnabled does
 * nothing until setEnabled(true). configureAppMeasurement ignores that flag and is the only call
 * here that passes the app context to sharedInstance, binding it to a report suite and server.
 */
package com.ralvivia.hir.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ralvivia.hir.HIR;
import com.ralvivia.utils.HIRLog;

import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;

public class TrackingManager {
	private static final String TRACKING_SERVER = "omt.tracking.example";
	private static String TRACKING_RSID = "YOUR_REPORT_SUITE_ID";
	private static TrackingManager m_instance = null;
	private boolean m_isEnabled = false;
	
	private TrackingManager() {
	}
	
    static public TrackingManager getInstance() {
        if (m_instance == null) {
        	m_instance = new TrackingManager();
        }
        return m_instance;
    }
    
    /**
     * Uses the rsid argument, not TRACKING_RSID, and turns SSL off.
     */
    public void configureAppMeasurement(String rsid) {
		ADMS_Measurement _s = ADMS_Measurement.sharedInstance(HIR.getAppContext());
		_s.configureMeasurement(rsid, TRACKING_SERVER);
		_s.setSSL(false);
		// Determine if Application is Debuggable
		try {
			PackageInfo pinfo = HIR.getAppContext().getPackageManager().getPackageInfo(HIR.getAppContext().getPackageName(), 0);
			int flags = pinfo.applicationInfo.flags;
			// Debug logging is on only when the app is marked debuggable.
			if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				_s.setDebugLogging(true);
			} else {
				_s.setDebugLogging(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, debug logging is left unset and HIRLog.Init is
			// called with Level.OFF.
			HIRLog.Init(Level.OFF);
		}
    }
    
    public void configureMediaMeasurement() {
    }
    
    public void setSectionLevel1(String level1) {
    	if (m_isEnabled) {
	    	ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
	    	// Values are upper-cased, so a section "News" is sent as "NEWS" in prop 26.
	    	_s.setProp(26, level1.toUpperCase());
    	}
    }
    
    public void setInternalReferrer(String internalReferrer) {
    	if (m_isEnabled) {
	    	ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
	    	_s.setProp(29, internalReferrer.toUpperCase());
    	}
    }
    
    private static final String CCONTENT = "CONTENT";
    private static final String CLAYER = "LAYER";
    private static final String CAHA = "AHA";
    private void setProp28(String prop28) {
    	if (m_isEnabled) {
	    	ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
	    	_s.setProp(28, prop28.toUpperCase()); 	
    	}
    }
    
    private void setProp45() {
    	if (m_isEnabled) {
	    	// Language
	    	String language = Locale.getDefault().getLanguage();
	    	ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
	    	_s.setProp(45, language.toUpperCase());
    	}
    }
	
    private void setProp46() {
    	if (m_isEnabled) {
	    	// Country
	    	String country = HIR.getAppContext().getResources().getConfiguration().locale.getDisplayCountry();
	    	ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
	    	_s.setProp(46, country.toUpperCase());
    	}
    }

    private void setProp50() {
    	if (m_isEnabled) {
	    	// AppVersion
			String appVersion = "";
			try {
				appVersion = HIR.getAppContext().getPackageManager().getPackageInfo(HIR.getAppContext().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
			// Sent as-is, not upper-cased, and stays the empty string if the version lookup fails.
			_s.setProp(50, appVersion);
    	}
    }
    
    private void setProp52() {
    	if (m_isEnabled) {
	    	// s.mobileDeviceType
	    	ADMS_Measurement.sharedInstance().setProp(52, "MOBILE"); 
    	}
    }
    
    private void setProp53() {
    	if (m_isEnabled) {
	    	// s.mobileOperatingSystem
	    	String mobileOperatingSystem = Build.VERSION.RELEASE;
	    	// A release of "13" becomes "Android 13" and is sent as "ANDROID 13".
	    	mobileOperatingSystem = "Android " + mobileOperatingSystem;
			ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
			_s.setProp(53, mobileOperatingSystem.toUpperCase());
    	}
    }
    
    private void setProps() {
    	if (m_isEnabled) {
	    	// Set mobile-focused prop values
	    	setProp45();
	    	setProp46();
	    	setProp50();
	    	setProp52();
	    	setProp53();
    	}
    }
    
    private static final String KPAGE_NAME = "pageName";
    private static final String KCHANNEL = "channel";
    // Helper to track page loads
    public void trackPageLoad(final String pageName, final String channel, final String contentType) {
    	if (m_isEnabled) {
	    	// Null arguments are left out rather than sent; the content type goes into prop 28,
	    	// not into vars.
	    	Hashtable<String, Object> vars = new Hashtable<String, Object>();
			if (pageName != null) {
				vars.put(KPAGE_NAME, pageName);
			}
			if (channel != null) {
				vars.put(KCHANNEL, channel);
			}
			if (contentType != null) {
				setProp28(contentType);
			}
			// Props are set before track so they are in place when the hit is sent.
			setProps();
			
			// Now, track action
			ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
			_s.track(null, vars); 
    	}
    }
    
    private static final String KPE = "pe";
    private static final String KPEV2 = "pev2";
    private static final String CLNK0 = "lnk_o";
    public void trackClick(String clickName, final String channel) {
    	if (m_isEnabled) {
	    	Hashtable<String, Object> vars = new Hashtable<String, Object>();
			if (channel != null) {
				vars.put(KCHANNEL, channel);
			}
			setProps();
			ADMS_Measurement _s = ADMS_Measurement.sharedInstance();
			// "o" is passed as the link type, with clickName as the link name and channel in vars.
			_s.trackLink(null, "o", clickName, null, vars);
    	}
    }

    public void setEnabled(boolean enableTracking) {
    	// Only gates the tracking methods; configuration done earlier is left as it is.
    	m_isEnabled = enableTracking;
    }
}
