/*
 * Loads the widget list whose ServerKey matches the key from the constructor bundle, then has
 * WidgetListManager fill in its list items, all on a background thread. The result is cached for
 * the loader framework. onStartLoading redelivers any cached list, re-registers a content observer
 * and forces a load when nothing is cached or a change was flagged meanwhile. The observer watches
 * the whole table until a list is cached, then only that list's id URI; each notification goes to
 * onContentChanged. onReset cancels work, drops the cache and unregisters the observer.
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
import com.tallatix.android.content.WidgetListModelCpHelper;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.WidgetListManager;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetListModel;

public class WidgetListModelLoader extends AsyncTaskLoader<WidgetListModel> implements IConstants {

  private static final String TAG = WidgetListModelLoader.class.getSimpleName();
  private static final boolean DEBUG = BuildConfig.DEBUG;

  private static void log(final String message) {
    if (DEBUG) {
      ALog.d(TAG, message);
    }
  }

  /**
   * This stays null if the bundle is null or lacks the key. It is the only selection argument of
   * the query.
   */
  private String mServerKey;

  /**
   * Cached result, also used to pick the observed URI. It is null before a load finds a row and
   * after reset.
   */
  private WidgetListModel mWidgetListModel;

  private ContentObserver mContentObserver;

  public WidgetListModelLoader(final Context context,
                               final Bundle bundle) {
    super(context);
    if (bundle != null) {
      mServerKey = bundle.getString("com.tallatix.android.app.serverKey");
    }
  }

  /**
   * This runs on every start, so any earlier observer is removed before a new one is added. For a
   * cached list with id 7, the observed URI is the base URI plus /7. notifyForDescendants is
   * false, so only that exact URI notifies.
   */
  private void registerContentObserver() {
    if (mContentObserver != null) {
      getContext().getContentResolver()
          .unregisterContentObserver(mContentObserver);
    }
    final Uri uri = mWidgetListModel == null ?
        WidgetListModelCpHelper.CONTENT_URI : ContentUris
        .withAppendedId(WidgetListModelCpHelper.CONTENT_URI,
            mWidgetListModel.getId());

    // The Handler uses the calling thread's looper, so change callbacks are posted to that thread.
    mContentObserver = new WidgetListModelContentObserver(new Handler(), this);
    if (DEBUG) {
      log("registerContentObserver uri = " + uri);
    }
    getContext().getContentResolver().registerContentObserver(uri, false,
        mContentObserver);
  }

  @Override
  public WidgetListModel loadInBackground() {
    if (DEBUG) {
      log("loadInBackground");
    }
    WidgetListModel widgetList = null;
    final ContentResolver resolver = this.getContext().getContentResolver();

    // Only the first row matching the server key is read.
    final Cursor cursor = resolver.query(WidgetListModelCpHelper.CONTENT_URI,
        WidgetListModelCpHelper.sAllColumns, "ServerKey = ?",
        new String[]{mServerKey}, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          widgetList = WidgetListModelDao.Instance.asModel(cursor);
        }
      } finally {
        cursor.close();
      }
      // Items are read after the cursor is closed, and only when a row was found. A missing row
      // returns null, so the next start loads again.
      if (widgetList != null) {
        widgetList = WidgetListManager.readListItems(widgetList);
      }
    }

    return widgetList;
  }

  @Override
  public void deliverResult(final WidgetListModel data) {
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
    final WidgetListModel oldData = mWidgetListModel;
    mWidgetListModel = data;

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
    if (mWidgetListModel != null) {
      // Handing back the cached list lets a restarted client show data before a reload completes.
      deliverResult(mWidgetListModel);
    }
    registerContentObserver();

    // A change that arrived while the loader was stopped sets a flag; takeContentChanged consumes
    // it here, so the change causes a single reload.
    if (takeContentChanged() || mWidgetListModel == null) {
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
    // A load that is running finishes into onCanceled rather than deliverResult.
    cancelLoad();
  }

  @Override
  public void onCanceled(final WidgetListModel data) {
    if (DEBUG) {
      log("onCanceled");
    }
    super.onCanceled(data);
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

    // At this point we can release the resources associated with 'mWidgetListModel'.
    if (mWidgetListModel != null) {
      onReleaseResources(mWidgetListModel);
      mWidgetListModel = null;
    }

    // Removing the observer stops notifications reaching a reset loader; a later start registers a
    // new one.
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
  protected void onReleaseResources(final WidgetListModel model) {
    if (DEBUG) {
      log("onReleaseResources");
    }
    // Nothing to release for this model. For something like a Cursor,
    // we would close it here.
  }

  @SuppressLint("NewApi")
  private static class WidgetListModelContentObserver extends ContentObserver {
    private WidgetListModelLoader mLoader;

    WidgetListModelContentObserver(final Handler handler,
                                   final WidgetListModelLoader loader) {
      super(handler);
      mLoader = loader;
    }

    /**
     * Forwarding to the two-argument form with a null URI makes both callbacks trigger the same
     * reload.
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
