/*
 * Routes query, insert, delete and update calls to one of five per-table helpers: content models,
 * station models, station details, widget lists and category lists. attachInfo resets the
 * authority, the base URI and the UriMatcher from the provider info, so URI matching depends on it
 * having run first. Each CRUD method matches the URI to an IConstants code and passes the database
 * from AhaSQLiteOpenHelper to that table's helper. A URI that matches no code raises
 * IllegalArgumentException. When a call yields a cursor, an inserted URI or a positive row count,
 * observers of the request URI are notified, or the cursor is registered for later notification.
 */
package com.tallatix.android.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tallatix.IConstants;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.log.ALog;

/**
 * The Aha content provider that is composed from other helper classes that mostly delegate to respective helper tables.
 */
public class AhaContentProvider extends ContentProvider implements IConstants, IDbConstants {

    /**
     * Query parameter marking a request made by a sync adapter.
     */
    public static final String CALLER_IS_SYNCADAPTER = "callerIsSyncAdapter";

    /**
     * Define Log tag.
     */
    private final static boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = AhaContentProvider.class.getSimpleName();

    /**
     * Writes a debug line only in debug builds; callers also test DEBUG before calling, so in
     * release builds the message string is never concatenated.
     */
    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    /**
     * The authority for the Aha provider.
     */
    public static String AUTHORITY = SYNC_CONTENT_AUTHORITY;

    /**
     * The base for all URIs in the provider.
     */
    static Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * A UriMatcher instance
     */
    private static UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The framework calls this when it attaches the provider, and super.attachInfo then calls
     * onCreate; the authority declared for the provider replaces the SYNC_CONTENT_AUTHORITY
     * default.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        // Update authority since we now know context.
        AUTHORITY = info.authority;
        BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

        // Add URIs for this provider
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Helpers register paths only after AUTHORITY is reassigned, because addURIs reads
        // AhaContentProvider.AUTHORITY; for example, the category list helper adds "CategoryList"
        // as CATEGORY_LIST_DIR_URI_CODE and "CategoryList/#" as CATEGORY_LIST_ITEM_URI_CODE.
        ContentModelCpHelper.addURIs(sURIMatcher);
        StationModelCpHelper.addURIs(sURIMatcher);
        StationDetailCpHelper.addURIs(sURIMatcher);
        WidgetListModelCpHelper.addURIs(sURIMatcher);
        CategoryListCpHelper.addURIs(sURIMatcher);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onCreate() {
        
        // Reports a successful load without opening anything; each CRUD call fetches the database
        // through getDatabase instead.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Directory codes go to a helper's query and item codes to its queryItem, which filters on the
     * id in the last path segment; for example, a URI ending in CategoryList/5 reaches
     * CategoryListCpHelper.queryItem, which appends _id=5 to the WHERE clause.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // An unregistered path yields UriMatcher.NO_MATCH, which no case handles, so it reaches
        // the default branch.
        int uriCode = sURIMatcher.match(uri);
        switch (uriCode) {
            case CONTENT_MODEL_DIR_URI_CODE:
                cursor = ContentModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case CONTENT_MODEL_ITEM_URI_CODE:
                cursor = ContentModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case STATION_MODEL_DIR_URI_CODE:
                cursor = StationModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case STATION_MODEL_ITEM_URI_CODE:
                cursor = StationModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case STATION_DETAIL_DIR_URI_CODE:
                cursor = StationDetailCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case STATION_DETAIL_ITEM_URI_CODE:
                cursor = StationDetailCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case WIDGET_LIST_MODEL_DIR_URI_CODE:
                cursor = WidgetListModelCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case WIDGET_LIST_MODEL_ITEM_URI_CODE:
                cursor = WidgetListModelCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case CATEGORY_LIST_DIR_URI_CODE:
                cursor = CategoryListCpHelper.query(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            case CATEGORY_LIST_ITEM_URI_CODE:
                cursor = CategoryListCpHelper.queryItem(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                break;

            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A helper may return null, which is passed back as is; otherwise the cursor watches the
        // request URI, so a later notifyChange from insert, delete or update on that URI tells its
        // holder to reload.
        if (null != cursor) {
            // make sure that potential listeners are getting notified
        	if (DEBUG) log("query notificationUri = " + uri);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Directory and item codes of a table insert the same way: the helper receives null instead of
     * the request URI and the values become a new row, so an id in an item URI plays no part. The
     * category list helper returns the new row's URI, or null when db.insert reports -1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	if (DEBUG) log("insert uri = "+uri);
        
        Uri inserted = null;

        int uriCode = sURIMatcher.match(uri);
        switch (uriCode) {
        	case STATION_DETAIL_DIR_URI_CODE:
            	if (DEBUG) log("insert StationDetailCpHelper.DIR_URI_CODE");
                inserted = StationDetailCpHelper.insert(getDatabase(), null, values);
                break;

            case STATION_DETAIL_ITEM_URI_CODE:
            	if (DEBUG) log("insert StationDetailCpHelper.ITEM_URI_CODE");
            	inserted = StationDetailCpHelper.insert(getDatabase(), null, values);
                break;

            case WIDGET_LIST_MODEL_DIR_URI_CODE:
            	if (DEBUG) log("insert WidgetListModelCpHelper.DIR_URI_CODE");
            	inserted = WidgetListModelCpHelper.insert(getDatabase(), null, values);
                break;

            case WIDGET_LIST_MODEL_ITEM_URI_CODE:
            	if (DEBUG) log("insert WidgetListModelCpHelper.ITEM_URI_CODE");
            	inserted = WidgetListModelCpHelper.insert(getDatabase(), null, values);
                break;
                
            case CATEGORY_LIST_DIR_URI_CODE:
            	if (DEBUG) log("insert CategoryListCpHelper.DIR_URI_CODE");
            	inserted = CategoryListCpHelper.insert(getDatabase(), null, values);
                break;

            case CATEGORY_LIST_ITEM_URI_CODE:
            	if (DEBUG) log("insert CategoryListCpHelper.ITEM_URI_CODE");
            	inserted = CategoryListCpHelper.insert(getDatabase(), null, values);
                break;
                
            case STATION_MODEL_DIR_URI_CODE:
            	if (DEBUG) log("insert StationModelCpHelper.DIR_URI_CODE");
            	inserted = StationModelCpHelper.insert(getDatabase(), null, values);
                break;

            case STATION_MODEL_ITEM_URI_CODE:
            	if (DEBUG) log("insert StationModelCpHelper.ITEM_URI_CODE");
            	inserted = StationModelCpHelper.insert(getDatabase(), null, values);
                break;
                
            case CONTENT_MODEL_DIR_URI_CODE:
            	if (DEBUG) log("insert ContentModelCpHelper.DIR_URI_CODE");
            	inserted = ContentModelCpHelper.insert(getDatabase(), null, values);
                break;

            case CONTENT_MODEL_ITEM_URI_CODE:
            	if (DEBUG) log("insert ContentModelCpHelper.ITEM_URI_CODE");
            	inserted = ContentModelCpHelper.insert(getDatabase(), null, values);
                break;

            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers of the request URI are notified, not of the returned row URI; a null result
        // from the helper sends no notification.
        if (null != inserted) {
            // Notifies registered observers that rows were updated.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return inserted;
    }

    /**
     * Both codes of a table go to one helper call, which uses uriCode to choose. A directory code
     * deletes by the selection alone. An item code deletes the row whose _id is the last path
     * segment, combined with any selection. For example, CategoryList/7 with selection "ServerKey
     * = ?" gives "_id=7 and (ServerKey = ?)".
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;

        int uriCode = sURIMatcher.match(uri);
        switch (uriCode) {
            case STATION_DETAIL_DIR_URI_CODE:
            case STATION_DETAIL_ITEM_URI_CODE:
            	rowsDeleted = StationDetailCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
                break;

            case WIDGET_LIST_MODEL_DIR_URI_CODE:
            case WIDGET_LIST_MODEL_ITEM_URI_CODE:
            	rowsDeleted = WidgetListModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
                break;
                
            case CATEGORY_LIST_DIR_URI_CODE:
            case CATEGORY_LIST_ITEM_URI_CODE:
            	rowsDeleted = CategoryListCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
                break;
                
            case STATION_MODEL_DIR_URI_CODE:
            case STATION_MODEL_ITEM_URI_CODE:
            	rowsDeleted = StationModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
                break;
                
            case CONTENT_MODEL_DIR_URI_CODE:
            case CONTENT_MODEL_ITEM_URI_CODE:
            	rowsDeleted = ContentModelCpHelper.delete(getDatabase(), uriCode, uri, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Zero deleted rows send no change notification, so cursors watching this URI are not told
        // to reload.
        if (0 < rowsDeleted) {
            // Notifies registered observers that rows were updated.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    /**
     * Follows the same scheme as delete. The item form combines "_id=" and the last path segment
     * with any selection. The directory form passes the selection through unchanged, so a null
     * selection updates every row of the table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int rowsUpdated = 0;

        int uriCode = sURIMatcher.match(uri);
        switch (uriCode) {
            case STATION_DETAIL_DIR_URI_CODE:
            case STATION_DETAIL_ITEM_URI_CODE:
            	rowsUpdated = StationDetailCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
                break;

            case WIDGET_LIST_MODEL_DIR_URI_CODE:
            case WIDGET_LIST_MODEL_ITEM_URI_CODE:
            	rowsUpdated = WidgetListModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
                break;
                
            case CATEGORY_LIST_DIR_URI_CODE:
            case CATEGORY_LIST_ITEM_URI_CODE:
            	rowsUpdated = CategoryListCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
                break;
                
            case STATION_MODEL_DIR_URI_CODE:
            case STATION_MODEL_ITEM_URI_CODE:
            	rowsUpdated = StationModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
                break;
                
            case CONTENT_MODEL_DIR_URI_CODE:
            case CONTENT_MODEL_ITEM_URI_CODE:
            	rowsUpdated = ContentModelCpHelper.update(getDatabase(), uriCode, uri, values, selection, selectionArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified, and the URI is logged, only when at least one row changed.
        if (0 < rowsUpdated) {
            // Notifies registered observers that rows were updated.
            getContext().getContentResolver().notifyChange(uri, null);
            if (DEBUG) log("update uri = "+uri);
        }

        return rowsUpdated;
    }

    /**
     * Every CRUD method fetches the database from AhaSQLiteOpenHelper.Instance on each call, so
     * the provider keeps no database reference of its own.
     */
    static SQLiteDatabase getDatabase() {
        return AhaSQLiteOpenHelper.Instance.getDb();
    }
    
}
