/*
 * Serves the StationModel table for a content provider. It registers a list URI and a numeric item
 * URI, then reads, inserts, updates and deletes rows directly on the SQLiteDatabase it is given.
 * The codes registered by addURIs select the branch in delete and update, while the caller chooses
 * query or queryItem. Projections are checked against sAllColumns through a cached set. Unlike the
 * shorter check, a rejection names each offending column.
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

public class StationModelCpHelper implements IConstants, IDbConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationModelCpHelper.class.getSimpleName();
    /**
     * Used both as the path segment in URIs and as the table name in every SQL call below.
     */
    private static final String DIR_URI_PATH = "StationModel";
    /**
     * "#" matches a numeric segment only. "StationModel/5" resolves to ITEM_URI_CODE, while a
     * non-numeric segment matches no code.
     */
    private static final String ITEM_URI_PATH = DIR_URI_PATH + "/#";
    static final int DIR_URI_CODE = STATION_MODEL_DIR_URI_CODE;
    static final int ITEM_URI_CODE = STATION_MODEL_ITEM_URI_CODE;
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);
    /**
     * The projection whitelist, converted once into sColumnsAvailableFromContentProvider. A new
     * table column must be added here before checked queries can request it.
     */
    public static final String[] sAllColumns = {
        "_id",
        "RestStatus",
        "IsTransacting",
        "HasBeenRetrievedFromServer",
        "IsBeingDeleted",
        "StationListId",
        "UsrStationId",
        "ContentVersion",
        "IsCurrentStation",
        "IsAutoResumePlaybackStation",
        "LastPlayedContent",
        "LastPlayedContentDate",
        "StationStateVer",
        "StationStateStatus",
        "StationStateExtAppStatus",
        "StationStateExtAppUrl",
        "StationOrder",
        "Error",
        "PresetIndex",
        "DescriptionVer",
        "SmId",
        "LongName",
        "Name",
        "PhoneticNames",
        "IconURL",
        "ContentProviderLogoURL",
        "ContentProviderName",
        "About",
        "StationClass",
        "Tags",
        "IsFeatured",
        "PrefetchMax",
        "CachePolicy",
        "ConfigAppURL",
        "IsExplicit",
        "LikeImageUrl",
        "DislikeImageUrl",
        "LikeSelectedUrl",
        "DislikeSelectedUrl",
        "ActionDefs",
        "ViewModes",
        "CustomParams"
    };
    private static final HashSet<String> sColumnsAvailableFromContentProvider = new HashSet<String>(Arrays.asList(sAllColumns));

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    static void addURIs(UriMatcher urimatcher) {
        urimatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        urimatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }

    /**
     * A null projection skips validation and means all columns. An empty array or repeated names
     * pass as long as every distinct name is listed.
     */
    private static void checkColumns(String[] projection) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            // Check if all columns which are requested are available
            if (!sColumnsAvailableFromContentProvider.containsAll(requestedColumns)) {
                // Collects only the unknown names, separated by ", ". For example,
                // {"_id","Foo","Bar"} throws "Unknown columns in projection: Foo, Bar", with the
                // order following HashSet iteration rather than the projection.
                StringBuilder sb = new StringBuilder();
                for (String column : requestedColumns) {
                    if (!sColumnsAvailableFromContentProvider.contains(column)) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(column);
                    }
                }
                throw new IllegalArgumentException("Unknown columns in projection: " + sb.toString());
            }
        }
    }

    /**
     * API levels below 11 lack getBooleanQueryParameter, so they always return false. Otherwise
     * the result is false when the parameter is missing, "false" or "0", and true for anything
     * else.
     */
    @SuppressLint("NewApi")
    public static boolean callerIsSyncAdapter(final Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return uri.getBooleanQueryParameter("callerIsSyncAdapter", /*defaultValue=*/false);
        } else {
            return false;
        }
    }

    /**
     * A sync-adapter caller's list query is not checked, so its projection may include names
     * outside sAllColumns.
     */
    static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!callerIsSyncAdapter(uri)) {
            checkColumns(projection);
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DIR_URI_PATH);
        return queryBuilder.query(db, projection,
                    selection, selectionArgs,
                    /*groupBy=*/null, /*having=*/null,
                    sortOrder);
    }

    /**
     * Item reads always validate the projection, whatever the URI's flags.
     */
    static Cursor queryItem(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkColumns(projection);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DIR_URI_PATH);
        // The builder wraps this clause in parentheses and ANDs it with selection. So
        // ".../StationModel/5" with "SmId=?" reads (_id=5) AND (SmId=?).
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        return queryBuilder.query(db, projection,
                    selection, selectionArgs,
                    /*groupBy=*/null, /*having=*/null,
                    sortOrder);
    }

    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        long id = db.insert(DIR_URI_PATH, null, values);
        if (DEBUG) {
            log("insert id = " + id + ", for uri = " + uri);
        }
        // A -1 id from db.insert means failure and yields null. Otherwise the result is the row's
        // item URI, e.g. CONTENT_URI + "/8".
        return ((-1 != id) ? Uri.withAppendedPath(CONTENT_URI, String.valueOf(id)) : null);
    }

    /**
     * Returns the count of deleted rows. An unmatched uriType leaves the table alone and returns
     * 0, and a list delete with null selection removes all rows.
     */
    static int delete(SQLiteDatabase db, int uriType, Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        switch (uriType) {
            case DIR_URI_CODE:
                rowsDeleted = db.delete(DIR_URI_PATH,
                            selection,
                            selectionArgs);
                break;
            case ITEM_URI_CODE:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Without a selection, only the row identified by the URI's id is removed, and
                    // selectionArgs are passed as null since nothing is bound.
                    rowsDeleted = db.delete(DIR_URI_PATH,
                                "_id=" + id,
                                null);
                } else {
                    // Example: id 5 with selection "SmId=?" becomes "_id=5 and (SmId=?)".
                    rowsDeleted = db.delete(DIR_URI_PATH,
                                "_id=" + id
                                + " and (" + selection + ")",
                                selectionArgs);
                }
                break;
            default:
                break;
        }
        if (DEBUG) {
            log("Delete rowsDeleted = " + rowsDeleted);
        }
        return rowsDeleted;
    }

    /**
     * Applies values to the rows chosen the same way as delete and returns the number changed. An
     * unknown uriType updates nothing and returns 0.
     */
    static int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        switch (uriType) {
            case DIR_URI_CODE:
                rowsUpdated = db.update(DIR_URI_PATH,
                            values,
                            selection,
                            selectionArgs);
                break;
            case ITEM_URI_CODE:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(DIR_URI_PATH,
                                values,
                                "_id=" + id,
                                null);
                } else {
                    // The URI's id and the caller's selection must both hold. For example, id 5
                    // with "SmId=?" updates only where _id=5 and (SmId=?), with selectionArgs
                    // bound to the "?".
                    rowsUpdated = db.update(DIR_URI_PATH,
                                values,
                                "_id=" + id
                                + " and (" + selection + ")",
                                selectionArgs);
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
