/*
 * Application entry point that, on process start, stores the app context, turns logging fully on
 * for debuggable builds and off otherwise, then initialises the JSON, Aha and tracking managers.
 * Through IAhaApplication it hands the tallatix library the Aha session held by AhaManager, and
 * takes the user name from that session's settings.
 */
package com.ralvivia.hondalink;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ralvivia.hir.HIR;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.JsonManager;
import com.ralvivia.hir.manager.TrackingManager;
import com.ralvivia.utils.HIRLog;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.java.sdk.Session;

import java.util.logging.Level;

public class HIRApp extends HIR implements IAhaApplication {

    public static final String SHARED_PREFS_NAME = "HIR_PREFS";
    public static final String c_ahaServerURL = "https://authl1.ahanet.net/OauthService";
    public static boolean HIDAS_LOGGED_IN = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before HIRLog.Init, which reads HIR.getAppContext() to log the version name.
        HIR.setAppContext(getApplicationContext());
        try{
            PackageInfo pinfo =  getPackageManager().getPackageInfo(getPackageName(), 0);
            int flags = pinfo.applicationInfo.flags;
            // Debuggable builds log every level; any failure while reading the package info goes
            // to the catch and leaves logging off.
            if((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                HIRLog.Init(Level.ALL);
            else
               HIRLog.Init(Level.OFF);

        }catch (Exception e)
        {
            HIRLog.Init(Level.OFF);
        }

        JsonManager.getInstance().init(getApplicationContext());
        AhaManager.getInstance().init();
        TrackingManager.getInstance().setEnabled(true);
        TrackingManager.getInstance().configureAppMeasurement("HONDALINK");
    }

    @Override
    public Session getAhaSession() {
        return AhaManager.getInstance().getAhaSession();
    }

    /**
     * Station-manager pages sync only while there is a radio session.
     */
    @Override
    public boolean isRsmEnabled() {
        return getAhaSession() != null;
    }

    @Override
    public String getUserName() {
        Session session = getAhaSession();
        // Returns null when there is no session.
        return session == null ? null : session.getSettings().getUsername();
    }
}
