/*
 * Application class holding the shared preferences name, a server address, a static login flag and
 * a static context that stays null until setAppContext is called.
 */
package com.ralvivia.hir;

import android.app.Application;
import android.content.Context;

public class HIR extends Application {
	// Shared Preferences Container name
	public static final String SHARED_PREFS_NAME = "HIR_PREFS";
	public static final String c_ahaServerURL = "https://authl1.ahanet.net/OauthService";

	public static boolean HIDAS_LOGGED_IN = false;

	protected static Context m_context = null;

	public void onCreate() {
		super.onCreate();
	}

	public static void setAppContext(Context c) {
		m_context = c;
	}

	public static Context getAppContext() {
		return HIR.m_context;
	}
}
