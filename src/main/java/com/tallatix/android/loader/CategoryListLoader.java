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
import com.tallatix.android.content.CategoryListCpHelper;
import com.tallatix.android.database.CategoryListDao;
import com.tallatix.android.database.CategoryListManager;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryList;

/**
 * Loads the CategoryList row whose ServerKey matches the bundle's server key, with its list items,
 * and reloads it when the content provider reports a change.
 */
public class CategoryListLoader extends AsyncTaskLoader<CategoryList> implements IConstants {

  private static final String TAG = CategoryListLoader.class.getSimpleName();
  private static final boolean DEBUG = false;

  private static void log(final String message) {
    if (DEBUG) {
      ALog.d(TAG, message);
    }
  }

  /**
   * Stays null when the bundle is null or has no server key.
   */
  private String mServerKey;

  private CategoryList mCategoryList;

  private ContentObserver mContentObserver;

  public CategoryListLoader(final Context context, final Bundle bundle) {
    super(context);
    if (bundle != null) {
      mServerKey = bundle.getString("com.tallatix.android.app.serverKey");
    }
  }

  /**
   * Any earlier observer is unregistered first, so repeated starts leave only one observer
   * attached.
   */
  private void registerContentObserver() {
    if (mContentObserver != null) {
      getContext().getContentResolver()
          .unregisterContentObserver(mContentObserver);
    }
    // Before a list is loaded, this watches the table URI; afterwards, only that row's URI (id 7
    // gives CONTENT_URI/7). With notifyForDescendants false, neither registration hears changes to
    // other URIs.
    final Uri uri = mCategoryList == null ?
        CategoryListCpHelper.CONTENT_URI : ContentUris
        .withAppendedId(CategoryListCpHelper.CONTENT_URI,
            mCategoryList.getId());

    // The Handler binds to the calling thread's Looper, so onChange runs on the thread that
    // started loading.
    mContentObserver = new CategoryListContentObserver(new Handler(), this);
    getContext().getContentResolver().registerContentObserver(uri, false, mContentObserver);
  }

  @Override
  public CategoryList loadInBackground() {
    final ContentResolver resolver = this.getContext().getContentResolver();

    CategoryList categoryList = null;
    final Cursor cursor = resolver.query(CategoryListCpHelper.CONTENT_URI,
        CategoryListCpHelper.sAllColumns, "ServerKey = ?",
        new String[]{mServerKey}, null);
    if (cursor != null) {
      try {
        // Only the first matching row is used; no match leaves the result null.
        if (cursor.moveToFirst()) {
          categoryList = CategoryListDao.Instance.asModel(cursor);
        }
      } finally {
        // Closed in finally so the cursor is released even if asModel throws.
        cursor.close();
      }

      // List items are read only after the cursor is closed, and only when a row was found.
      if (categoryList != null) {
        categoryList = CategoryListManager.readListItems(categoryList);
      }
    }

    return categoryList;
  }

  @Override
  public void deliverResult(final CategoryList data) {
    if (isReset()) {
      // An async query came in while the loader is reset. We don't need the
      // result.
      if (data != null) {
        onReleaseResources(data);
      }
    }
    final CategoryList oldData = mCategoryList;
    mCategoryList = data;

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
    if (mCategoryList != null) {
      // A cached list is handed back at once, before any reload.
      deliverResult(mCategoryList);
    }
    // Registered after deliverResult so the URI uses the id of the list just cached.
    registerContentObserver();

    // takeContentChanged also clears the flag that onContentChanged set while the loader was
    // stopped.
    if (takeContentChanged() || mCategoryList == null) {
      // If the data has changed since the last time it was loaded
      // or is not currently available, start a load.
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    // A load still in flight is cancelled; its result goes to onCanceled rather than
    // deliverResult.
    cancelLoad();
  }

  @Override
  public void onCanceled(final CategoryList data) {
    super.onCanceled(data);
    onReleaseResources(data);
  }

  @Override
  protected void onReset() {
    super.onReset();

    // Ensure the loader is stopped
    onStopLoading();

    // At this point we can release the resources associated with 'mCategoryList'.
    if (mCategoryList != null) {
      onReleaseResources(mCategoryList);
      mCategoryList = null;
    }

    // Unregistering drops the resolver's reference to the observer and, through it, to this
    // loader.
    if (mContentObserver != null) {
      getContext().getContentResolver()
          .unregisterContentObserver(mContentObserver);
      mContentObserver = null;
    }
  }

  /**
   * Helper function to take care of releasing resources associated with an actively loaded data
   * set.
   */
  @SuppressWarnings("UnusedParameters")
  protected void onReleaseResources(final CategoryList model) {
    // Nothing to release for this model. For something like a Cursor, we
    // would close it here.
  }

  @SuppressLint("NewApi")
  private static class CategoryListContentObserver extends ContentObserver {
    private CategoryListLoader mLoader;

    CategoryListContentObserver(final Handler handler,
                                final CategoryListLoader loader) {
      super(handler);
      mLoader = loader;
    }

    @Override
    public void onChange(boolean selfChange) {
      // Routes the one-argument callback to the two-argument one, so both platform entry points
      // behave the same.
      this.onChange(selfChange, null);
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
      if (mLoader != null) {
        // Forces a reload if the loader is started; otherwise only marks the content as changed
        // for takeContentChanged.
        mLoader.onContentChanged();
      }
    }
  }

}
