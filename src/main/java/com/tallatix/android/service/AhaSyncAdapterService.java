/*
 * Android bound service whose onCreate lazily builds one AhaSyncAdapter shared by every instance
 * of this class, and whose onBind hands the system that adapter's sync binder.
 */
package com.tallatix.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tallatix.android.app.IAhaApplication;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.sync.AhaSyncAdapter;

/**
 * Service to handle Account sync. It instantiates the syncadapter and returns its
 * IBinder.
 */
public class AhaSyncAdapterService extends Service {
    private static final String TAG = AhaSyncAdapterService.class.getSimpleName();
    private static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Guards creation of sSyncAdapter so concurrent onCreate calls build at most one adapter.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static AhaSyncAdapter sSyncAdapter = null;

    private static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    @Override
    public void onCreate() {
        if (DEBUG) {
            log("onCreate");
        }
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // getApplication() must implement IAhaApplication or this cast throws
                // ClassCastException.
                sSyncAdapter = new AhaSyncAdapter(((IAhaApplication) getApplication()), getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) {
            log("onBind");
        }
        // Relies on onCreate having already set sSyncAdapter, which the Service lifecycle runs
        // before onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
