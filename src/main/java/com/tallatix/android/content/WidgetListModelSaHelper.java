/*
 * Runs the sync side of WidgetListModel. onPerformSync reads an optional category path from the
 * extras. With a path, it syncs the one row whose ServerKey matches; without one, it syncs every
 * row the DAO reports as not at rest and not transacting. Syncing a row first marks it transacting
 * in the database through the DAO. It then asks the app's session to request the widget list for
 * the row's server key, using the REST processor's listener. The single-row path reads through the
 * content provider and skips a row already marked transacting.
 */
package com.tallatix.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.SyncableModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.rest.RestProcessor;

import java.util.List;

public class WidgetListModelSaHelper implements IConstants, IDbConstants {

	private static final boolean DEBUG = BuildConfig.DEBUG;
	private final static String TAG = WidgetListModelSaHelper.class.getSimpleName();

	private static void log(String msg) {
		if (DEBUG) {
			ALog.d(TAG, msg);
		}
	}

	private static WidgetListModel getWidgetListModel(ContentResolver cr, Uri contentUri, String categoryPath) {

		if (DEBUG) {
			log("getWidgetListModel categoryPath = " + categoryPath);
		}

		WidgetListModel model = null;

		// Only the first matching row is used. The URI's sync-adapter flag makes the provider skip
		// its column check for the DAO's projection.
		final Cursor csr = cr.query(contentUri, WidgetListModelDao.COLUMN_NAME_ARRAY, "ServerKey" + " = ?",
				new String[]{categoryPath}, null);
		try {
			if (csr != null) {
				if (csr.moveToFirst()) {
					model = WidgetListModelDao.Instance.asModel(csr);
				} else {
					if (DEBUG) {
						log("getWidgetListModel cursor.moveToFirst() returned false");
					}
				}
			} else {
				if (DEBUG) {
					log("getWidgetListModel cursor is null");
				}
			}
		} finally {
			// Closed in finally, so the cursor is released even if asModel throws.
			if (csr != null) {
				csr.close();
			}
		}
		// Null when the cursor is null or no row has that ServerKey.
		return model;
	}

	private static void requestWidgetListModel(IAhaApplication app, String categoryPath) {

		if (DEBUG) {
			log("requestWidgetListModel categoryPath = " + categoryPath);
		}

		Session ahaSession = app.getAhaSession();
		// Without a session no request is sent; only a debug log records it.
		if (ahaSession != null) {
			ahaSession.requestWidgetList(categoryPath, RestProcessor.Instance.getWidgetListRequestListener());
		} else {
			if (DEBUG) {
				log("requestWidgetListModel ahaSession is null");
			}
		}
	}

	private static void syncWidgetListModelByCategoryPath(IAhaApplication app, Context ctx, String categoryPath) {

		if (DEBUG) {
			log("syncWidgetListModelByCategoryPath categoryPath = " + categoryPath);
		}

		ContentResolver cr = ctx.getContentResolver();
		// WidgetListModelCpHelper.callerIsSyncAdapter reads this flag, and on that path query
		// skips checkColumns.
		final Uri contentUri = WidgetListModelCpHelper.CONTENT_URI.buildUpon().appendQueryParameter("callerIsSyncAdapter", "true")
				.build();
		WidgetListModel widgetListModel = getWidgetListModel(cr, contentUri, categoryPath);
		if (widgetListModel != null) {
			// A row already marked transacting is left alone, so a repeated sync for the same path
			// sends no second request.
			if (!widgetListModel.isTransacting()) {
				syncModel(app, widgetListModel);
			} else {
				if (DEBUG) {
					log("syncWidgetListModelByCategoryPath widgetListModel isTransacting is true");
				}
			}
		} else {
			if (DEBUG) {
				log("syncWidgetListModelByCategoryPath widgetListModel is null");
			}
		}
	}

	private static void setIsTransactingInDb(WidgetListModel model, boolean isTransacting) {

		if (DEBUG) {
			log("setIsTransactingInDb");
		}

		model.setIsTransacting(isTransacting);
		// The flag is written through the DAO directly, so it is in the database before the
		// request goes out.
		WidgetListModelDao.Instance.update(model);
	}

	private static void requestModel(IAhaApplication app, WidgetListModel model) {

		if (DEBUG) {
			log("requestModel " + model.getServerKey());
		}

		final String widgetListServerKey = model.getServerKey();
		WidgetListModelSaHelper.requestWidgetListModel(app, widgetListServerKey);
	}

	private static void syncModel(IAhaApplication app, WidgetListModel model) {

		if (DEBUG) {
			log("syncModel");
		}

		// Do first - tells the subsequent query to ignore the model.
		WidgetListModelSaHelper.setIsTransactingInDb(model, true);
		WidgetListModelSaHelper.requestModel(app, model);
	}

	private static void syncAllNotAtRestAndNotTransacting(IAhaApplication app) {

		if (DEBUG) {
			log("syncAllNotAtRestAndNotTransacting");
		}

		// Each returned row is cast back to WidgetListModel, then marked transacting and
		// requested, in list order.
		final List<SyncableModel> list = WidgetListModelDao.Instance.getByNotAtRestAndNotTransacting();
		for (SyncableModel m : list) {
			syncModel(app, (WidgetListModel)m);
		}
	}

	/**
	 * @param bundle
	 *            extras that may contain the categoryPath.
	 */
	public static void onPerformSync(IAhaApplication app, Context ctx, Bundle bundle) {

		if (DEBUG) {
			log("onPerformSync");
		}

		// Without extras nothing syncs at all, not even the all-rows pass that a missing category
		// path triggers.
		if (bundle == null) {
			return;
		}

		// categoryPath can be null which indicates update all.
		String categoryPath = bundle.getString("com.tallatix.android.app.categoryPath");
		if (DEBUG) {
			log("onPerformSync categoryPath = " + categoryPath);
		}
		if (categoryPath != null) {
			syncWidgetListModelByCategoryPath(app, ctx, categoryPath);
		} else {
			syncAllNotAtRestAndNotTransacting(app);
		}
	}
}
