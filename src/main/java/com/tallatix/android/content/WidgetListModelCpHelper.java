/*
 * Serves the WidgetListModel table for a content provider. addURIs registers a collection path and
 * a numeric item path so incoming URIs map to codes. The query, insert, delete and update methods
 * then run the matching SQLite call on the database handed in. Item operations take the row id
 * from the URI's last segment and AND it with any caller selection. Projections are checked
 * against the two known columns, except in query when the URI carries callerIsSyncAdapter=true.
 */
package com.tallatix.android.content;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tallatix.IConstants;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.log.ALog;

import java.util.Arrays;
import java.util.HashSet;

public class WidgetListModelCpHelper implements IConstants, IDbConstants {

	private final static boolean DEBUG = BuildConfig.DEBUG;
	private final static String TAG = WidgetListModelCpHelper.class.getSimpleName();

	private static void log(String msg) {
		if (DEBUG) {
			ALog.d(TAG, msg);
		}
	}

	private static final String DIR_URI_PATH = "WidgetListModel";
	/**
	 * The "#" wildcard makes UriMatcher accept only a numeric segment after the table path, so a
	 * URI such as .../WidgetListModel/5 maps to ITEM_URI_CODE.
	 */
	private static final String ITEM_URI_PATH = DIR_URI_PATH + "/#";

	public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);

	static final int DIR_URI_CODE = WIDGET_LIST_MODEL_DIR_URI_CODE;
	static final int ITEM_URI_CODE = WIDGET_LIST_MODEL_ITEM_URI_CODE;

	public static final String[] sAllColumns = new String[] {"_id", "ServerKey"};

	/**
	 * Set form of sAllColumns, so checkColumns can test a whole projection with one containsAll
	 * call.
	 */
	private static final HashSet<String> sColumnsAvailableFromContentProvider = new HashSet<String>(Arrays.asList(sAllColumns));

	static void addURIs(UriMatcher uriMatcher) {
		uriMatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
		uriMatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
	}

	/**
	 * A null projection passes because it asks for every column, and duplicate names collapse in
	 * the set. Any name outside _id and ServerKey throws.
	 */
	private static void checkColumns(String[] projection) {
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			// Check if all columns which are requested are available
			if (!sColumnsAvailableFromContentProvider.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

	/**
	 * Used by the provider to find whether the caller of the query is a SyncAdapter or not.
	 */
	@SuppressLint("NewApi")
	public static boolean callerIsSyncAdapter(Uri uri) {
		boolean callerIsSyncAdapter = false;
		// getBooleanQueryParameter exists only from Honeycomb (API 11), so older platforms always
		// report false and treat the caller as an ordinary client.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			callerIsSyncAdapter = uri.getBooleanQueryParameter("callerIsSyncAdapter", false);
		}
		return callerIsSyncAdapter;
	}

	static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// Only URIs carrying callerIsSyncAdapter=true, as WidgetListModelSaHelper builds, may
		// request columns outside sAllColumns.
		if (!callerIsSyncAdapter(uri)) {
			checkColumns(projection);
		}

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		queryBuilder.setTables("WidgetListModel");

		return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	static Cursor queryItem(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		checkColumns(projection);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("WidgetListModel");
		// The last path segment is inlined as a literal, and the builder ANDs it with the caller's
		// selection. For example, .../5 with "ServerKey = ?" gives WHERE (_id=5) AND (ServerKey =
		// ?).
		queryBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());

		return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	static Uri insert(SQLiteDatabase db, Uri uri, ContentValues contentValues) {

		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the result is
		// checked below and a failed insert yields a null URI.
		long id = db.insert("WidgetListModel", null, contentValues);

		if (DEBUG) {
			log("insert id = " + id + ", for uri = " + uri);
		}

		Uri ret = null;
		if (-1L != id) {
			// The new row's item URI, e.g. id 7 gives CONTENT_URI + "/7".
			ret = Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
		}

		return ret;
	}

	static int delete(SQLiteDatabase db, int uriType, Uri uri, String selection, String[] selectionArgs) {
		int rc = 0;
		switch (uriType) {
		case DIR_URI_CODE:
			// Directory URI: the caller's selection alone picks the rows, so a null selection
			// deletes every row.
			rc = db.delete("WidgetListModel", selection, selectionArgs);
			break;
		case ITEM_URI_CODE:
            final String ItemId = uri.getLastPathSegment();
            // With no caller selection the args are dropped as well, since the inlined id clause
            // has no placeholders.
            if (TextUtils.isEmpty(selection)) {
                rc = db.delete("WidgetListModel", "_id" + "=" + ItemId, null);
            } else {
                // The caller's selection follows the id clause, e.g. "_id=5 and (ServerKey = ?)".
                rc = db.delete("WidgetListModel", "_id" + "=" + ItemId + " and (" + selection + ")", selectionArgs);
            }
			break;
		default:
			break;
		}
		return rc;
	}

	static int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		switch (uriType) {
		case DIR_URI_CODE:
			rowsUpdated = db.update("WidgetListModel", contentValues, selection, selectionArgs);
			break;
		case ITEM_URI_CODE:
            final String itemId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = db.update("WidgetListModel", contentValues, "_id" + "=" + itemId, null);
            } else {
                // Same id-then-selection composition as delete. selectionArgs bind only the
                // caller's placeholders, because the id is inlined.
                rowsUpdated = db.update("WidgetListModel", contentValues, "_id" + "=" + itemId + " and (" + selection + ")", selectionArgs);
            }
			break;
		default:
			break;
		}

		if (DEBUG) {
			log("update rowsUpdated = " + rowsUpdated);
		}

		return rowsUpdated;
	}
}
