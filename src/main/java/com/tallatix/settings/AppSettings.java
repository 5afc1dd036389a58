/*
 * Keeps the app's last-active timestamp in a private SharedPreferences file and reads the
 * installed package's version name. Every accessor goes through verify, which fills the shared
 * static context from AhaServiceFactory on first use, so no setup call is needed first.
 */
package com.tallatix.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

public class AppSettings {
    private static final String PREFS_APP_SETTINGS = "prefsAppSettings";
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = AppSettings.class.getSimpleName();

    private static void log( String text ) {
        if ( DEBUG ) ALog.d( TAG, text );
    }

    private static final String KEY_LAST_ACTIVE_TIME = "lastActiveTime";
    private static final long DEFAULT_LAST_ACTIVE_TIME = 0L;

    /**
     * Filled lazily by verify and then reused by every later call.
     */
    private static Context sContext;

    private AppSettings() {
        // Do nothing, programmatic instantiation disabled
    }

    private static void verify() {
        if ( null == sContext ) {
            sContext = AhaServiceFactory.getApplicationContext();
        }
    }

    /**
     * Opens the same private preferences file on each call, so all reads and writes share one
     * store.
     */
    private static SharedPreferences getSharedPreferences() {
        verify();
        return sContext.getSharedPreferences( PREFS_APP_SETTINGS, Context.MODE_PRIVATE );
    }

    public static long getLastActiveTime() {
        // Returns 0 when the key was never written or was reset.
        return getSharedPreferences().getLong( KEY_LAST_ACTIVE_TIME, DEFAULT_LAST_ACTIVE_TIME );
    }

    public static void resetLastActiveTime() {
        if ( DEBUG )
            log("resetLastActiveTime");
        // Writes 0, the same as the default, so after a reset getLastActiveTime cannot tell it
        // apart from a value never stored. commit writes synchronously before returning.
        getSharedPreferences().edit().putLong( KEY_LAST_ACTIVE_TIME, 0 ).commit();
    }

    public static void updateLastActiveTime() {
        if ( DEBUG )
            log("updateLastActiveTime");
        // Stores wall-clock milliseconds since the epoch, the unit that getLastActiveTime returns.
        final long timeInMillis = System.currentTimeMillis();
        getSharedPreferences().edit().putLong( KEY_LAST_ACTIVE_TIME, timeInMillis ).commit();
    }

    public static String getAppVersionName( ) {
        verify();

        // Stays null when the package manager, package name or package info is missing, or when
        // the lookup throws NameNotFoundException, so callers must handle a null result.
        String versionName = null;
        try {
            final PackageManager pm = sContext.getPackageManager();
            final String packageName = sContext.getPackageName();
            if ( null != pm && null != packageName ) {
                final PackageInfo pi = pm.getPackageInfo( packageName, 0 );
                if ( null != pi ) {
                    versionName = pi.versionName;
                }
            }
        } catch ( final PackageManager.NameNotFoundException e ) {
            if (DEBUG)
                ALog.e( TAG, "NameNotFoundException", e );
        }

        return versionName;
    }

}
