/*
 * Maps ContentModel beans to and from the SQLite table ContentModel, and runs the station- and
 * content-scoped reads and updates on that table. Writes take their values from asContentValues.
 * Reads get a cursor from fetchAll, build each row into a bean with asModel, and close the cursor
 * in a finally block. Most removal is a soft delete that sets IsDeleted to 1; the queries built on
 * the NOT_MARKED_AS_DELETED clauses then skip those rows, while deleteContentByContentId removes
 * rows outright. setLastPlayedContentForUsrStationId clears IsLastPlayedContent across a station
 * before setting it on one content, and getLastPlayedContentForUsrStationId calls it again when it
 * finds several flagged rows.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the schema, column names, selection strings and queries for one table, and declares no
 * instance fields of its own, so all data lives in the database it is handed.
 */
public class ContentModelDao extends BaseDao<ContentModel> implements IDbConstants {
    // twiddly bits to support logging
    private static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Uses the simple class name, so debug lines are tagged ContentModelDao.
     */
    private static final String TAG = ContentModelDao.class.getSimpleName();
    /**
     * Writes a debug-level message only when the build's DEBUG flag is set; callers that don't
     * check DEBUG first still build the message string in release builds.
     */
    private static void log( String message ) {
        if( DEBUG ) {
            ALog.d( TAG, message );
        }
    }

    // table name
    final private static String TABLE_NAME = "ContentModel";

    /**
     * Shared instance; the constructor is public too, and any extra instance behaves the same
     * since this class keeps no per-instance fields.
     */
    public static final ContentModelDao Instance = new ContentModelDao();

    public ContentModelDao() {
    }

    /**
     * Table name the base class works with, and the one every update and delete here targets;
     * CONTENT_MODEL_TABLE below carries the same value for outside code.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    public static final String CONTENT_MODEL_TABLE = TABLE_NAME;
    // column names
    public static final String
        COLUMN_UsrStationId = "UsrStationId",
        COLUMN_ContentId = "ContentId",

        COLUMN_SortOrderIndex = "SortOrderIndex",
        COLUMN_IsLastPlayedContent = "IsLastPlayedContent",
        COLUMN_Title = "Title",
        COLUMN_Description1 = "Description1",
        COLUMN_Description2 = "Description2",
        COLUMN_RelevanceInfo = "RelevanceInfo",
        COLUMN_ContentURL = "ContentURL",
        COLUMN_ContentType = "ContentType",
        COLUMN_ImageURL = "ImageURL",
        COLUMN_ContentProviderLogoURL = "ContentProviderLogoURL",
        COLUMN_ContentProviderName = "ContentProviderName",
        COLUMN_ContentProviderImageURL = "ContentProviderImageURL",
        COLUMN_ContentProviderURL = "ContentProviderURL",
        COLUMN_ContentRating = "ContentRating",
        COLUMN_ContentReviewCount = "ContentReviewCount",
        COLUMN_MoreDetailsURL = "MoreDetailsURL",
        COLUMN_Duration = "Duration",
        COLUMN_ElapsedTime = "ElapsedTime",
        COLUMN_ElapsedBytes = "ElapsedBytes",
        COLUMN_ElapsedTimestamp = "ElapsedTimestamp",
        COLUMN_Time = "Time",
        COLUMN_Expiration = "Expiration",
        COLUMN_CachePolicy = "CachePolicy",
        COLUMN_CanPrefetch = "CanPrefetch",
        COLUMN_IsExplicit = "IsExplicit",
        COLUMN_SourceSmId = "SourceSmId",
        COLUMN_Latitude = "Latitude",
        COLUMN_Longitude = "Longitude",
        COLUMN_Phone = "Phone",
        COLUMN_StreetAddress = "StreetAddress",
        COLUMN_LikeStatus = "LikeStatus",
        COLUMN_CustomParams = "CustomParams",
        COLUMN_ActionDefs = "ActionDefs",
        COLUMN_IsInjected = "IsInjected",           // whether the content was injected in a list
        COLUMN_StartTime = "StartTime",             // start time of injection in the injected list
        COLUMN_IsExpired = "IsExpired";             // set to true once the content is tagged as expired

    // where clauses
    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    /**
     * Selection strings bind their ? placeholders by position, so
     * WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS takes its arguments as {stationId,
     * contentId}.
     */
    public static final String WHERE_UsrStationId_EQUALS = COLUMN_UsrStationId + " = ? ";
    public static final String WHERE_ContentId_EQUALS = COLUMN_ContentId + " = ?";
    /**
     * The IsDeleted = 0 suffix is what hides soft-deleted rows; clauses without it, such as
     * WHERE_ContentId_EQUALS, also match rows marked deleted.
     */
    public static final String WHERE_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_ContentId + " = ? and IsDeleted = 0";
    public static final String WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS = COLUMN_UsrStationId + " = ? and " + COLUMN_ContentId + " = ?";
    public static final String WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_UsrStationId + " = ? and "
            + COLUMN_ContentId + " = ? and IsDeleted = 0";
    public static final String WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_UsrStationId + " = ? and IsDeleted = 0";
    /**
     * Matches a station's non-deleted row whose flag is exactly 1, the value
     * setLastPlayedContentForUsrStationId writes when it marks a row.
     */
    public static final String WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_IsLastPlayedContent = COLUMN_UsrStationId
            + " = ? and IsDeleted = 0 and " + COLUMN_IsLastPlayedContent + " = 1";
    /**
     * getByUsrStationIdAndSortOrderIndex binds the index as a string; because SortOrderIndex is
     * declared integer, SQLite applies numeric affinity to the text argument, so "3" matches a
     * stored 3.
     */
    public static final String WHERE_UsrStationId_EQUALS_AND_SortOrderIndex_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_UsrStationId + " = ? and "
            + COLUMN_SortOrderIndex + " = ? and IsDeleted = 0";

    // array of column names
    public static final String COLUMN_NAME_ARRAY[] = {
            "_id",
            "RestStatus",
            "IsTransacting",
            "HasBeenRetrievedFromServer",
            "IsBeingDeleted",

            COLUMN_UsrStationId,
            COLUMN_ContentId,

            COLUMN_SortOrderIndex,
            COLUMN_IsLastPlayedContent,
            "LastPlayedDate",
            COLUMN_Title,
            COLUMN_Description1,
            COLUMN_Description2,
            COLUMN_RelevanceInfo,
            COLUMN_ContentURL,
            COLUMN_ContentType,
            COLUMN_ImageURL,
            COLUMN_ContentProviderLogoURL,
            COLUMN_ContentProviderName,
            COLUMN_ContentProviderImageURL,
            COLUMN_ContentProviderURL,
            COLUMN_ContentRating,
            COLUMN_ContentReviewCount,
            COLUMN_MoreDetailsURL,
            COLUMN_Duration,
            COLUMN_ElapsedTime,
            COLUMN_ElapsedBytes,
            COLUMN_ElapsedTimestamp,
            COLUMN_Time,
            COLUMN_Expiration,
            COLUMN_CachePolicy,
            COLUMN_CanPrefetch,
            COLUMN_IsExplicit,
            COLUMN_SourceSmId,
            COLUMN_Latitude,
            COLUMN_Longitude,
            COLUMN_Phone,
            COLUMN_StreetAddress,
            COLUMN_LikeStatus,
            COLUMN_CustomParams,
            COLUMN_ActionDefs,
            "ActionPlay",
            COLUMN_IsInjected,
            COLUMN_StartTime,
            COLUMN_IsExpired,
            "IsDeleted",
            "DeletedTime"
        };
    /**
     * Lists all columns in the same order as SQL_CREATE, including the five bookkeeping columns
     * before UsrStationId. A new column needs an entry in SQL_CREATE, COLUMN_NAME_ARRAY,
     * asContentValues and asModel to be created, listed, written and read by this class.
     */
    @Override
    public String[] getColumnNameArray() {
        return COLUMN_NAME_ARRAY;
    }

    // table definition
    private static final String SQL_CREATE = "create table "
            + CONTENT_MODEL_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + "RestStatus text default 'atRest', "
            + "IsTransacting integer default 0, "
            + "HasBeenRetrievedFromServer integer default 0, "
            + "IsBeingDeleted integer default 0, "
            + COLUMN_UsrStationId + " text, "
            + COLUMN_ContentId + " text, "
            + COLUMN_SortOrderIndex + " integer default 0, "
            + COLUMN_IsLastPlayedContent + " integer default 0, "
            + "LastPlayedDate integer default 0, "
            + COLUMN_Title + " text, "
            + COLUMN_Description1 + " text, "
            + COLUMN_Description2 + " text, "
            + COLUMN_RelevanceInfo + " text, "
            + COLUMN_ContentURL + " text, "
            + COLUMN_ContentType + " text, "
            + COLUMN_ImageURL + " text, "
            + COLUMN_ContentProviderLogoURL + " text, "
            + COLUMN_ContentProviderName + " text, "
            + COLUMN_ContentProviderImageURL + " text, "
            + COLUMN_ContentProviderURL + " text, "
            + COLUMN_ContentRating + " text, "
            + COLUMN_ContentReviewCount + " text, "
            + COLUMN_MoreDetailsURL + " text, "
            + COLUMN_Duration + " text, "
            + COLUMN_ElapsedTime + " text, "
            + COLUMN_ElapsedBytes + " text, "
            + COLUMN_ElapsedTimestamp + " text, "
            + COLUMN_Time + " text, "
            + COLUMN_Expiration + " text, "
            + COLUMN_CachePolicy + " text, "
            + COLUMN_CanPrefetch + " text, "
            + COLUMN_IsExplicit + " integer default 0, "
            + COLUMN_SourceSmId + " text, "
            + COLUMN_Latitude + " text, "
            + COLUMN_Longitude + " text, "
            + COLUMN_Phone + " text, "
            + COLUMN_StreetAddress + " text, "
            + COLUMN_LikeStatus + " text, "
            + COLUMN_CustomParams + " text, "
            + COLUMN_ActionDefs + " text, "
            + "ActionPlay text, "
            + COLUMN_IsInjected + " integer default 0, "
            + COLUMN_StartTime + " integer default 0, "
            + COLUMN_IsExpired + " integer default 0, "
            + "IsDeleted integer default 0, "
            + "DeletedTime integer default 0"
            + ");";
    /**
     * Public alias that exposes the private create statement under a versioned name.
     */
    public static final String SQL_CREATE_CONTENT_MODEL_TABLE_v01 = SQL_CREATE;

    /**
     * Creates the table from SQL_CREATE. _id autoincrements, and columns an insert leaves out take
     * their declared defaults, such as RestStatus 'atRest' and IsDeleted 0.
     */
    @Override
    public void onCreate( SQLiteDatabase db ) {
        log( SQL_CREATE );
        db.execSQL( SQL_CREATE );
    }

    /**
     * Drops the table and rebuilds it from SQL_CREATE, whatever the two version numbers are, so
     * rows present before the upgrade are gone afterwards. IF EXISTS keeps the drop from failing
     * when the table is absent.
     */
    @Override
    public void onUpgrade( SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion ) {
        log( "Upgrading database from version " + oldVersion + " to " + newVersion + ", old data is preserved" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME );
        onCreate( sqLiteDatabase );
    }

    // builds the insertion values
    @Override
    public ContentValues asContentValues( ContentModel bean ) {
        // Puts every column except _id, RestStatus, IsTransacting, HasBeenRetrievedFromServer and
        // IsBeingDeleted, so an insert of these values leaves those five to autoincrement or the
        // table defaults. Android binds Boolean values as 1 or 0, which matches the non-zero tests
        // in asModel.
        ContentValues iv = new ContentValues();
        iv.put( COLUMN_UsrStationId, bean.getUsrStationId() );
        iv.put( COLUMN_ContentId, bean.getContentId() );
        iv.put( COLUMN_SortOrderIndex, bean.getSortOrderIndex() );
        iv.put( COLUMN_IsLastPlayedContent, bean.isLastPlayedContent() );
        iv.put( "LastPlayedDate", bean.getLastPlayedDate() );
        iv.put( COLUMN_Title, bean.getTitle() );
        iv.put( COLUMN_Description1, bean.getDescription1() );
        iv.put( COLUMN_Description2, bean.getDescription2() );
        iv.put( COLUMN_RelevanceInfo, bean.getRelevanceInfo() );
        iv.put( COLUMN_ContentURL, bean.getContentUrl() );
        iv.put( COLUMN_ContentType, bean.getContentType() );
        iv.put( COLUMN_ImageURL, bean.getImageUrl() );
        iv.put( COLUMN_ContentProviderLogoURL, bean.getContentProviderLogoUrl() );
        iv.put( COLUMN_ContentProviderName, bean.getContentProviderName() );
        iv.put( COLUMN_ContentProviderImageURL, bean.getContentProviderImageUrl() );
        iv.put( COLUMN_ContentProviderURL, bean.getContentProviderUrl() );
        iv.put( COLUMN_ContentRating, bean.getContentRating() );
        iv.put( COLUMN_ContentReviewCount, bean.getContentReviewCount() );
        iv.put( COLUMN_MoreDetailsURL, bean.getMoreDetailsUrl() );
        iv.put( COLUMN_Duration, bean.getDuration() );
        iv.put( COLUMN_ElapsedTime, bean.getElapsedTime() );
        iv.put( COLUMN_ElapsedBytes, bean.getElapsedBytes() );
        iv.put( COLUMN_ElapsedTimestamp, bean.getElapsedTimestamp() );
        iv.put( COLUMN_Time, bean.getTime() );
        iv.put( COLUMN_Expiration, bean.getExpiration() );
        iv.put( COLUMN_CachePolicy, bean.getCachePolicy() );
        iv.put( COLUMN_CanPrefetch, bean.getCanPrefetch() );
        iv.put( COLUMN_IsExplicit, bean.isExplicit() );
        iv.put( COLUMN_SourceSmId, bean.getSourceSmId() );
        iv.put( COLUMN_Latitude, bean.getLatitude() );
        iv.put( COLUMN_Longitude, bean.getLongitude() );
        iv.put( COLUMN_Phone, bean.getPhone() );
        iv.put( COLUMN_StreetAddress, bean.getStreetAddress() );
        iv.put( COLUMN_LikeStatus, bean.getLikeStatus() );
        // Custom params and action definitions are stored as JSON text, and asModel hands that
        // text back to setCustomParams and setActionDefs.
        iv.put( COLUMN_CustomParams, bean.getCustomParamsAsJson() );
        iv.put( COLUMN_ActionDefs, bean.getActionDefsAsJson() );
        iv.put( "ActionPlay", bean.getActionPlay() );
        iv.put( COLUMN_IsInjected, bean.isInjected() );
        iv.put( COLUMN_StartTime, bean.getStartTime() );
        iv.put( COLUMN_IsExpired, bean.isExpired() );
        iv.put( "IsDeleted", bean.isDeleted() );
        iv.put( "DeletedTime", bean.getDeletedTime() );
        return iv;
    }

    // inflates a model from the current cursor row
    @Override
    public ContentModel asModel( Cursor cursor ) {
        // The base class fills the fields shared by all models into a fresh ContentModel first;
        // the ContentModel columns are then read on top of that.
        ContentModel bean = super.asModel( new ContentModel(), cursor );

        // With no cursor, or a null result from the base step, that result is returned as it is.
        if( ( null == cursor ) || ( null == bean ) ) {
            return bean;
        }

        int colx;

        // Each column is looked up by name and skipped when getColumnIndex returns -1. A cursor
        // that carries only some columns still inflates, and the missing fields keep whatever a
        // fresh ContentModel holds.
        colx = cursor.getColumnIndex( COLUMN_UsrStationId );
        if( -1 != colx ) {
            bean.setUsrStationId( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentId );
        if( -1 != colx ) {
            bean.setContentId( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_SortOrderIndex );
        if( -1 != colx ) {
            bean.setSortOrderIndex( cursor.getInt( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_IsLastPlayedContent );
        if( -1 != colx ) {
            // Integer flags become booleans by a non-zero test, so 1 reads as true and 0 reads as
            // false.
            bean.setIsLastPlayedContent( cursor.getInt( colx ) != 0 );
        }

        colx = cursor.getColumnIndex( "LastPlayedDate" );
        if( -1 != colx ) {
            bean.setLastPlayedDate( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Title );
        if( -1 != colx ) {
            bean.setTitle( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Description1 );
        if( -1 != colx ) {
            bean.setDescription1( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Description2 );
        if( -1 != colx ) {
            bean.setDescription2( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_RelevanceInfo );
        if( -1 != colx ) {
            bean.setRelevanceInfo( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentURL );
        if( -1 != colx ) {
            bean.setContentUrl( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentType );
        if( -1 != colx ) {
            bean.setContentType( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ImageURL );
        if( -1 != colx ) {
            bean.setImageUrl( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentProviderLogoURL );
        if( -1 != colx ) {
            bean.setContentProviderLogoUrl( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentProviderName );
        if( -1 != colx ) {
            bean.setContentProviderName( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentProviderImageURL );
        if( -1 != colx ) {
            bean.setContentProviderImageUrl( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentProviderURL );
        if( -1 != colx ) {
            bean.setContentProviderUrl( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentRating );
        if( -1 != colx ) {
            // ContentRating is declared text but read with getDouble. SQLite converts the stored
            // text, so a rating written as 4.5 reads back as 4.5, and text that isn't numeric
            // reads as 0.
            bean.setContentRating( cursor.getDouble( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ContentReviewCount );
        if( -1 != colx ) {
            bean.setContentReviewCount( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_MoreDetailsURL );
        if( -1 != colx ) {
            bean.setMoreDetailsUrl( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Duration );
        if( -1 != colx ) {
            // Duration and the elapsed, time and expiration values after it are text columns read
            // with getLong, and they rely on the same SQLite conversion.
            bean.setDuration( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ElapsedTime );
        if( -1 != colx ) {
            bean.setElapsedTime( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ElapsedBytes );
        if( -1 != colx ) {
            bean.setElapsedBytes( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ElapsedTimestamp );
        if( -1 != colx ) {
            bean.setElapsedTimestamp( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Time );
        if( -1 != colx ) {
            bean.setTime( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Expiration );
        if( -1 != colx ) {
            bean.setExpiration( cursor.getLong( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_CachePolicy );
        if( -1 != colx ) {
            bean.setCachePolicy( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_CanPrefetch );
        if( -1 != colx ) {
            bean.setCanPrefetch( cursor.getInt( colx ) != 0 );
        }

        colx = cursor.getColumnIndex( COLUMN_IsExplicit );
        if( -1 != colx ) {
            bean.setIsExplicit( cursor.getInt( colx ) != 0 );
        }

        colx = cursor.getColumnIndex( COLUMN_SourceSmId );
        if( -1 != colx ) {
            bean.setSourceSmId( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Latitude );
        if( -1 != colx ) {
            bean.setLatitude( cursor.getDouble( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Longitude );
        if( -1 != colx ) {
            bean.setLongitude( cursor.getDouble( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_Phone );
        if( -1 != colx ) {
            bean.setPhone( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_StreetAddress );
        if( -1 != colx ) {
            bean.setStreetAddress( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_LikeStatus );
        if( -1 != colx ) {
            bean.setLikeStatus( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_CustomParams );
        if( -1 != colx ) {
            bean.setCustomParams( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( COLUMN_ActionDefs );
        if( -1 != colx ) {
            bean.setActionDefs( cursor.getString( colx ) );
        }

        colx = cursor.getColumnIndex( "ActionPlay" );
        if( -1 != colx ) {
            bean.setActionPlay( cursor.getString( colx ) );
        }
        
        colx = cursor.getColumnIndex( COLUMN_IsInjected);
        if( -1 != colx) {
            bean.setIsInjected( cursor.getInt( colx ) != 0 ); //For injected contents;
        }

        colx = cursor.getColumnIndex( COLUMN_StartTime);
        if( -1 != colx) {
            bean.setStartTime( cursor.getInt( colx ) ); //start time of an injected content
        }
        
        colx = cursor.getColumnIndex( COLUMN_IsExpired);
        if( -1 != colx) {
            bean.setIsExpired( cursor.getInt( colx ) != 0 ); // false means not expired
        }
        
        // IsDeleted and DeletedTime are read back so callers that include deleted rows can tell
        // those rows apart.
        colx = cursor.getColumnIndex( "IsDeleted" );
        if( -1 != colx ) {
            bean.setIsDeleted( cursor.getInt( colx ) != 0 );
        }
        
        colx = cursor.getColumnIndex( "DeletedTime" );
        if( -1 != colx ) {
            bean.setDeletedTime( cursor.getLong( colx ) );
        }
        
        return bean;
    }

    // mark all content that belongs to a particular station as deleted
    public boolean markAsDeletedContentsByUsrStationId( String usrStationId ) {
        // Soft-deletes every row of the station by setting IsDeleted to 1, and leaves DeletedTime
        // as it was. The clause doesn't test IsDeleted, so rows already marked count again: a
        // station whose two rows are both deleted still returns true. The result is false only
        // when the station has no rows at all.
        boolean result = false;

        ContentValues iv = new ContentValues();
        iv.put( "IsDeleted", 1 );
        String[] whereClauseArgArray = {
            KlugeUtil.unmangleStationId( usrStationId )
        };
        // update returns the number of rows matched, and any non-zero count gives true.
        int ct = getDatabase().update( getTableName(), iv, WHERE_UsrStationId_EQUALS, whereClauseArgArray );
        result = (ct == 0) ? false : true;
        return result;
    }

    /**
     * Soft-deletes by content id in every station, since the clause names no station. The result
     * follows the station variant: true when any row matched, including rows already marked.
     */
    public boolean markAsDeletedContentsByContentId( String contentId ) {
        boolean result = false;
        // The outer DEBUG test stops the message string from being built in release builds; log
        // checks DEBUG again.
        if( DEBUG ) {
            log( "markAsDeletedContentsByContentId contentId = " + contentId );
        }

        ContentValues iv = new ContentValues();
        iv.put( "IsDeleted", 1 );
        String[] whereClauseArgArray = {
            contentId
        };
        int ct = getDatabase().update( getTableName(), iv, WHERE_ContentId_EQUALS, whereClauseArgArray );
        result = (ct == 0) ? false : true;
        return result;
    }

    /**
     * Removes matching rows outright rather than marking them, in every station that holds the
     * content id; true when at least one row was removed.
     */
    public boolean deleteContentByContentId( String contentId ) {
        boolean result = false;

        String[] whereClauseArgArray = {
            contentId
        };
        int ct = getDatabase().delete( getTableName(), WHERE_ContentId_EQUALS, whereClauseArgArray );
        result = ( ct > 0 );

        return result;
    }

    /**
     * Returns the station's rows in SortOrderIndex order, and includes soft-deleted rows only when
     * includeDeletedContent is true. The list is never null: no rows gives an empty list, and a
     * caught SQLException is logged and leaves whatever rows were added before it.
     */
    public List<ContentModel> getContentListByUsrStationId( String usrStationId, boolean includeDeletedContent ) {
        List<ContentModel> result = new ArrayList<ContentModel>();
        Cursor cursor = null;
        try {
            String where = includeDeletedContent ? WHERE_UsrStationId_EQUALS : WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;
            String[] whereClauseArgArray = {
                KlugeUtil.unmangleStationId( usrStationId )
            };
            // orderBy names the column alone, so the sort is ascending, and rows with equal
            // indexes come back in no set order.
            String orderBy = COLUMN_SortOrderIndex;

            cursor = fetchAll( where, whereClauseArgArray, orderBy );

            if( null != cursor ) {
                while( cursor.moveToNext() ) {
                    result.add( asModel( cursor ) );
                }
            }
        }
        catch( SQLException sqlex ) {
            ALog.e( TAG, "", sqlex );
        }
        finally {
            // Closing in finally releases the cursor whether the loop completes or an SQLException
            // is caught.
            if( null != cursor ) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts the station's non-deleted rows by fetching them and taking the cursor's row count. A
     * result of 0 covers both an empty station and a caught SQLException.
     */
    public int getContentCountByUsrStationId( String usrStationId ) {
        int result = 0;
        Cursor cursor = null;
        try {
            String query = WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;
            String[] whereClauseArgArray = {
                KlugeUtil.unmangleStationId( usrStationId )
            };

            cursor = fetchAll( query, whereClauseArgArray, null );

            if( null != cursor ) {
                result = cursor.getCount();
            }
        }
        catch( SQLException sqlex ) {
            ALog.e( TAG, "", sqlex );
        }
        finally {
            if( null != cursor ) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Looks up a content id in any station and skips deleted rows. With no ordering, when several
     * stations hold the id, the row returned is whichever SQLite yields first. Returns null when
     * nothing matches or the query fails.
     */
    public ContentModel getByContentId( String contentId ) {
        ContentModel result = null;

        Cursor cursor = null;
        try {
            String where = WHERE_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED;
            String[] whereClauseArgArray = {
                contentId
            };

            cursor = fetchAll( where, whereClauseArgArray, null );

            if( ( null != cursor ) && cursor.moveToFirst() ) {
                result = asModel( cursor );
            }
        }
        catch( SQLException sqlex ) {
            ALog.e( TAG, "", sqlex );
        }
        finally {
            if( null != cursor ) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Narrows the lookup to one station and one content id. Unlike the overload above, the clause
     * has no IsDeleted test, so a soft-deleted row is returned too. The station id is bound
     * exactly as passed.
     */
    public ContentModel getByContentId( String usrStationId, String contentId ) {
        ContentModel result = null;

        Cursor cursor = null;
        try {
            String where = WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS;
            String[] whereClauseArgArray = {
                    usrStationId,
                    contentId
            };

            cursor = fetchAll( where, whereClauseArgArray, null );

            if( ( null != cursor ) && cursor.moveToFirst() ) {
                result = asModel( cursor );
            }
        }
        catch( SQLException sqlex ) {
            ALog.e( TAG, "", sqlex );
        }
        finally {
            if( null != cursor ) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Finds the non-deleted row at a given position in a station's order, for example index 3 of
     * station S. If two rows share that index, the first one SQLite yields is returned; null on no
     * match or a failed query.
     */
    public ContentModel getByUsrStationIdAndSortOrderIndex( String usrStationId, int sortOrderIndex ) {
        ContentModel result = null;

        Cursor cursor = null;
        try {
            String where = WHERE_UsrStationId_EQUALS_AND_SortOrderIndex_EQUALS_AND_NOT_MARKED_AS_DELETED;
            String[] whereClauseArgArray = {
                    KlugeUtil.unmangleStationId( usrStationId ),
                    String.valueOf( sortOrderIndex )
            };

            cursor = fetchAll( where, whereClauseArgArray, null );

            if( ( null != cursor ) && cursor.moveToFirst() ) {
                result = asModel( cursor );
            }
        }
        catch( SQLException sqlex ) {
            ALog.e( TAG, "", sqlex );
        }
        finally {
            if( null != cursor ) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets the sort index on every row with this content id, in any station and whether deleted or
     * not; true when at least one row changed.
     */
    public boolean updateSortOrderIndexByContents( String contentsId, int sortOrderIndex ) {

        boolean result = false;
        ContentValues iv = new ContentValues();
        iv.put( ContentModelDao.COLUMN_SortOrderIndex, sortOrderIndex );
        String[] whereClauseArgArray = {
            contentsId
        };
        int ct = getDatabase().update( getTableName(), iv, WHERE_ContentId_EQUALS, whereClauseArgArray );
        result = ( ct == 0 ) ? false : true;
        return result;
    }

    /**
     * Leaves the station's IsLastPlayedContent flag set only on rows matching contentId. The clear
     * must run before the set; in the other order the clear would also wipe the row just flagged.
     * With rows A (1) and B (0) and contentId B, the result is A 0 and B 1; a contentId with no
     * row leaves the station with no flagged row.
     */
    public void setLastPlayedContentForUsrStationId( String usrStationId, String contentId, boolean useTransaction ) {
        String unmangledUsrStationId = KlugeUtil.unmangleStationId( usrStationId );
        // Works on the helper's database directly rather than getDatabase. With useTransaction
        // false, the two updates join any transaction the caller already has open on that
        // database, or else commit one at a time.
        final SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            if( useTransaction ) {
                db.beginTransaction();
            }
            String[] whereClauseArgArray1 = {
                unmangledUsrStationId
            };
            ContentValues iv = new ContentValues();
            iv.put( ContentModelDao.COLUMN_IsLastPlayedContent, 0 );
            // This clear has no IsDeleted test, so soft-deleted rows of the station lose the flag
            // as well.
            db.update( getTableName(), iv, WHERE_UsrStationId_EQUALS, whereClauseArgArray1 );

            String[] whereClauseArgArray2 = {
                unmangledUsrStationId, contentId
            };
            ContentValues iv2 = new ContentValues();
            iv2.put( ContentModelDao.COLUMN_IsLastPlayedContent, 1 );
            db.update( getTableName(), iv2, WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS, whereClauseArgArray2 );
            // Only a transaction marked successful is committed at endTransaction. If either
            // update throws, endTransaction in finally rolls both back, and the exception reaches
            // the caller because nothing here catches it.
            if( useTransaction ) {
                db.setTransactionSuccessful();
            }
        }
        finally {
            if( useTransaction ) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the station's non-deleted row flagged as last played, or null when there is none or
     * the query fails.
     */
    public ContentModel getLastPlayedContentForUsrStationId( String usrStationId ) {

        ContentModel result = null;

        String unmangledUsrStationId = KlugeUtil.unmangleStationId( usrStationId );
        List<ContentModel> lpcModelList = new ArrayList<ContentModel>();
        Cursor cursor = null;
        try {
            String query = WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_IsLastPlayedContent;
            String[] whereClauseArgArray = {
                unmangledUsrStationId
            };

            cursor = fetchAll( query, whereClauseArgArray, null );

            if( null != cursor ) {
                while( cursor.moveToNext() ) {
                    lpcModelList.add( asModel( cursor ) );
                }
            }
        }
        catch( SQLException sqlex ) {
            ALog.e( TAG, "", sqlex );
        }
        finally {
            if( null != cursor ) {
                cursor.close();
            }
        }
        // Rows are gathered first, and the cursor is closed in finally, so the repair below runs
        // with no cursor still open.
        if( lpcModelList.size() > 0 ) {
            result = lpcModelList.get( 0 );
        }
        // With more than one flagged row, the first row read is returned, and
        // setLastPlayedContentForUsrStationId runs in a transaction so that only this row keeps
        // the flag. For flagged rows A then B, A is returned and B ends at 0.
        if( lpcModelList.size() > 1 ) {
            ALog.e( TAG, "getLastPlayedContentForUsrStationId there is more than one last played content for this station " + unmangledUsrStationId );
            setLastPlayedContentForUsrStationId( unmangledUsrStationId, result.getContentId(), true );
        }

        return result;
    }

    /**
     * An aggregate over the station's non-deleted rows that reuses the list queries' where clause,
     * so its single ? takes the unmangled station id.
     */
    final private static String SELECT_MAX_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "select max(" + COLUMN_SortOrderIndex + ") from "
            + TABLE_NAME + " where " + WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;

    /**
     * Reads the largest sort index among the station's non-deleted rows.
     * DatabaseUtils.longForQuery returns the first column of the first result row as a long, and
     * -1 is kept only when it throws SQLiteDoneException.
     */
    public long getMaxSortOrderIndex( String usrStationId ) {
        long result = -1;

        try {
            String[] args = {
                KlugeUtil.unmangleStationId( usrStationId )
            };
            result = DatabaseUtils.longForQuery( getDatabase(), SELECT_MAX_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED, args );
        }
        catch( SQLiteDoneException sqex ) {
            // no row, keep -1
        }

        return result;
    }

    /**
     * The same aggregate as the max query, taking min instead; for rows with indexes 2, 5 and 7
     * the two queries give 2 and 7.
     */
    final private static String SELECT_Min_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "select min(" + COLUMN_SortOrderIndex + ") from "
            + TABLE_NAME + " where " + WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;

    /**
     * Mirrors getMaxSortOrderIndex for the smallest sort index among the station's non-deleted
     * rows, and keeps -1 only on SQLiteDoneException.
     */
    public long getMinSortOrderIndex( String usrStationId ) {
        long result = -1;

        try {
            String[] args = {
                KlugeUtil.unmangleStationId( usrStationId )
            };
            result = DatabaseUtils.longForQuery( getDatabase(), SELECT_Min_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED, args );
        }
        catch( SQLiteDoneException sqex ) {
            // no row, keep -1
        }

        return result;
    }

}
