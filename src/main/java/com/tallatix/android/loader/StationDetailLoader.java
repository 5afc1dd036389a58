/*
 * Loads one station detail row on a background thread, matched by the category path and station id
 * from the constructor bundle, and caches it for the loader framework. onStartLoading hands back
 * any cached result, re-registers a content observer and forces a load when nothing is cached or a
 * change was flagged. deliverResult swaps the cache and passes the result on only while started.
 * The observer watches the whole table until a detail is cached, then only that row's id URI.
 * onReset cancels work, clears the cache and unregisters the observer.
 */
package com.tallatix.android.loader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import com.tallatix.IConstants;
import com.tallatix.android.content.StationDetailCpHelper;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.StationDetailDao;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.model.StationDetail;

public class StationDetailLoader extends AsyncTaskLoader<StationDetailWidget> implements
    IConstants {

  private static final String TAG = StationDetailLoader.class.getSimpleName();
  /**
   * Log output appears only when the SDK's build config marks a debug build.
   */
  private static final boolean DEBUG = BuildConfig.DEBUG;

  private static void log(final String message) {
    if (DEBUG) {
      ALog.d(TAG, message);
    }
  }

  /**
   * Last delivered result. It is null before the first load, after a load that found no row, and
   * after reset; it also decides which URI the observer watches.
   */
  private StationDetailWidget mStationDetail;
  private ContentObserver mContentObserver;

  /**
   * Both keys stay null if the bundle is null or lacks them; they fill the two placeholders of the
   * query.
   */
  private String mCategoryPath;
  private String mStationId;

  public StationDetailLoader(final Context context, final Bundle bundle) {
    super(context);
    if (bundle != null) {
      mCategoryPath = bundle.getString("com.tallatix.android.app.stationDetailCategoryPath");
      mStationId = bundle.getString("com.tallatix.android.app.stationId");
    }
  }

  /**
   * This runs on every start, so the old observer is removed first to avoid stacking
   * registrations. With a cached detail of id 42, the observed URI is the base URI with /42
   * appended. Descendants are excluded, so only that exact URI notifies.
   */
  private void registerContentObserver() {
    if (mContentObserver != null) {
      getContext().getContentResolver()
          .unregisterContentObserver(mContentObserver);
    }
    final Uri uri = mStationDetail == null ?
        StationDetailCpHelper.CONTENT_URI : ContentUris
        .withAppendedId(StationDetailCpHelper.CONTENT_URI,
            ((StationDetail) mStationDetail).getId());

    // The Handler binds to the looper of the calling thread, so onChange runs there.
    mContentObserver = new StationDetailContentObserver(new Handler(), this);
    if (DEBUG) {
      log("registerContentObserver uri = " + uri);
    }
    getContext().getContentResolver().registerContentObserver(uri, false,
        mContentObserver);
  }

  @Override
  public StationDetailWidget loadInBackground() {
    if (DEBUG) {
      log("loadInBackground uri = " + StationDetailCpHelper.CONTENT_URI);
    }

    StationDetailWidget stationdetail = null;
    final ContentResolver resolver = this.getContext().getContentResolver();

    // Only the first matching row becomes a model and extra rows are ignored. A null cursor or an
    // empty result yields null, which makes the next start force another load.
    final Cursor cursor = resolver.query(StationDetailCpHelper.CONTENT_URI,
        StationDetailCpHelper.sAllColumns, "CategoryPath = ? and " +
        "StationId = ? ", new String[]{mCategoryPath, mStationId}, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          stationdetail = StationDetailDao.Instance.asModel(cursor);
        }
      } finally {
        cursor.close();
      }
    }
    return stationdetail;
  }

  @Override
  public void deliverResult(final StationDetailWidget data) {
    if (DEBUG) {
      log("deliverResult");
    }
    if (isReset()) {
      // An async query came in while the loader is reset. We don't need the
      // result.
      if (data != null) {
        onReleaseResources(data);
      }
    }
    final StationDetailWidget oldData = mStationDetail;
    mStationDetail = data;

    if (isStarted()) {
      // If the Loader is currently started, we can immediately
      // deliver its results.
      super.deliverResult(data);
    }

    // Release the resources associated with 'oldData' if needed.
    if (oldData != null && oldData != data) {
      onReleaseResources(oldData);
    }
  }

  @Override
  protected void onStartLoading() {
    if (DEBUG) {
      log("onStartLoading");
    }
    if (mStationDetail != null) {
      // The cached result is redelivered at once, so a restarted client sees data before any
      // reload finishes.
      deliverResult(mStationDetail);
    }
    registerContentObserver();

    // takeContentChanged returns and clears the flag that onContentChanged sets while the loader
    // is stopped. A change seen while stopped is therefore reloaded once on the next start.
    if (takeContentChanged() || mStationDetail == null) {
      // If the data has changed since the last time it was loaded
      // or is not currently available, start a load.
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    if (DEBUG) {
      log("onStopLoading");
    }
    // A load that is running finishes into onCanceled instead of deliverResult.
    cancelLoad();
  }

  @Override
  public void onCanceled(final StationDetailWidget data) {
    if (DEBUG) {
      log("onCanceled");
    }
    super.onCanceled(data);
    // data may be null here when the canceled load found no row.
    onReleaseResources(data);
  }

  @Override
  protected void onReset() {
    if (DEBUG) {
      log("onReset");
    }
    super.onReset();

    // Ensure the loader is stopped
    onStopLoading();

    // At this point we can release the resources associated with 'mStationDetail'.
    if (mStationDetail != null) {
      onReleaseResources(mStationDetail);
      mStationDetail = null;
    }

    // Unregistering keeps change notifications away from a reset loader; the next start registers
    // a fresh observer.
    if (mContentObserver != null) {
      getContext().getContentResolver()
          .unregisterContentObserver(mContentObserver);
      mContentObserver = null;
    }
  }

  /**
   * Helper function to take care of releasing resources associated with an
   * actively loaded data set.
   */
  @SuppressWarnings("UnusedParameters")
  protected void onReleaseResources(final StationDetailWidget model) {
    if (DEBUG) {
      log("onReleaseResources");
    }
    // Nothing to release for this model. For something like a Cursor,
    // we would close it here.
  }

  @SuppressLint("NewApi")
  private static class StationDetailContentObserver extends ContentObserver {
    /**
     * Each notification calls onContentChanged on this loader, which reloads now if started or
     * flags a reload for the next start.
     */
    private StationDetailLoader mLoader;

    StationDetailContentObserver(final Handler handler,
                                 final StationDetailLoader loader) {
      super(handler);
      mLoader = loader;
    }

    /**
     * Some callers use the one-argument form; forwarding it with a null URI sends both callbacks
     * down the same path.
     */
    @Override
    public void onChange(boolean selfChange) {
      this.onChange(selfChange, null);
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
      if (mLoader != null) {
        mLoader.onContentChanged();
      }
    }
  }

}
