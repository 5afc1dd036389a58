/*
 * Holds the Context given to its constructor and declares performSync, which receives the sync's
 * SyncResult and a Bundle and may throw IOException to its caller.
 */
package com.tallatix.android.sync;

import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.tallatix.IConstants;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;

/**
 * Helper class for SyncAdapter.
 */
public class SyncHelper implements IConstants {

    private static final String TAG = SyncHelper.class.getSimpleName();
    private static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Set once by the constructor and not replaced afterwards.
     */
    private Context mContext;

    private static void log(String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }

    public SyncHelper(Context context) {
        mContext = context;
    }

    public void performSync(SyncResult syncResult, Bundle bundle) throws IOException {
        //TODO: Implementation of syncs
    }
}
