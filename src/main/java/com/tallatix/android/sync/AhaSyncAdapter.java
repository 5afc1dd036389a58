/*
 * Runs one background sync pass. It first requests an auth token for the account through
 * AccountManager. Then, only when IAhaApplication.isRsmEnabled() returns true, it calls the helper
 * for the class named in the extras and makes sure the widget list and station detail helpers each
 * run once. Token and parse failures are logged and counted in the SyncResult stats instead of
 * being rethrown.
 */
package com.tallatix.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.content.CategoryListSaHelper;
import com.tallatix.android.content.StationDetailSaHelper;
import com.tallatix.android.content.WidgetListModelSaHelper;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryList;
import com.tallatix.model.StationDetail;
import com.tallatix.model.WidgetListModel;

import java.io.IOException;
import java.util.Date;

import org.apache.http.ParseException;

/**
 * Sync adapter that refreshes station detail and widget list data, and a category list named in
 * the extras. It runs only after an auth token is obtained and only while isRsmEnabled returns
 * true.
 */
public class AhaSyncAdapter extends AbstractThreadedSyncAdapter implements IConstants {

    private static final String TAG = AhaSyncAdapter.class.getSimpleName();
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private final AccountManager mAccountManager;
    private final Context mContext;
    /**
     * Token type requested from AccountManager, taken from the ACCOUNT_MANAGER_authTokenType
     * constant inherited from IConstants.
     */
    private final String mAuthTokenType;
    /**
     * Set to the current time at the end of each pass that got past the token request with
     * isRsmEnabled true.
     */
    private Date mLastUpdated;
    private final IAhaApplication mAhaApplication;

    private static void log(String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }

    public AhaSyncAdapter(IAhaApplication ahaApplication, Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        mAhaApplication = ahaApplication;
        mAccountManager = AccountManager.get(context);
        mAuthTokenType = ACCOUNT_MANAGER_authTokenType;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        if (DEBUG) {
            log("onPerformSync");
        }
        if (DEBUG) {
            if (extras != null) {
                log("onPerformSync com.tallatix.android.app.syncClassName = " + extras.getString("com.tallatix.android.app.syncClassName"));
            }
        }
        try {
            // Blocks this sync thread until the token request finishes. The returned token is not
            // kept, and a request that throws skips every helper call below.
            mAccountManager.blockingGetAuthToken(account, mAuthTokenType, true);
            if (DEBUG) {
                log("onPerformSync got auth token IS_SYNC_ADAPTER_ENABLED = " + mAhaApplication.isRsmEnabled());
            }
            if (mAhaApplication.isRsmEnabled()) {
                boolean isSd = false;
                boolean isWlm = false;
                if (extras != null) {
                    // The extra holds a fully qualified class name. Matching the StationDetail,
                    // WidgetListModel or CategoryList name picks at most one helper, which gets
                    // the caller's extras. Any other value, or a missing key, runs none here.
                    String syncClassesName = extras.getString("com.tallatix.android.app.syncClassName");
                    if (StationDetail.class.getName().equals(syncClassesName)) {
                        isSd = true;
                        StationDetailSaHelper.onPerformSync(mAhaApplication, getContext(), extras);
                    } else if (WidgetListModel.class.getName().equals(syncClassesName)) {
                        isWlm = true;
                        WidgetListModelSaHelper.onPerformSync(mAhaApplication, getContext(), extras);
                    } else if (CategoryList.class.getName().equals(syncClassesName)) {
                        CategoryListSaHelper.onPerformSync(mAhaApplication, getContext(), extras);
                    }
                }
                // The follow-up calls get an empty Bundle. Example: a syncClassName naming
                // CategoryList runs the category helper, then the widget list and station detail
                // helpers once each with this bundle. Naming StationDetail runs only the widget
                // list helper here.
                Bundle bundle = new Bundle();
                if (!isWlm) {
                    WidgetListModelSaHelper.onPerformSync(mAhaApplication, getContext(), bundle);
                }
                if (!isSd) {
                    StationDetailSaHelper.onPerformSync(mAhaApplication, getContext(), bundle);
                }
                mLastUpdated = new Date();
            }
        } catch (final AuthenticatorException e) {
            // AuthenticatorException and ParseException both add to numParseExceptions,
            // IOException adds to numIoExceptions, and OperationCanceledException is only logged.
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, "AuthenticatorException", e);
        } catch (final OperationCanceledException e) {
            Log.e(TAG, "OperationCanceledExcetpion", e);
        } catch (final IOException e) {
            Log.e(TAG, "IOException", e);
            syncResult.stats.numIoExceptions++;
        } catch (final ParseException e) {
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, "ParseException", e);
        }
    }

}
