/*
 * Shared column names, where clauses, codes and the schema version for the DAOs and the open
 * helper. The DAOs implement this interface so they can use the names without a prefix. Raising
 * DATABASE_VERSION makes the helper call each DAO's onUpgrade the next time the database opens.
 */
package com.tallatix.android.database;

public interface IDbConstants {
	public final static String NOT_AVAIL = "NOT_AVAIL";
	public final static String ASYNC = "ASYNC";
	public final static String SYNC = "SYNC";
	
    /**
     * Row id column that BaseDao.asModel requires in every result set.
     */
    public final static String COLUMN_ROWID = "_id";
	public final static String COLUMN_RestStatus = "RestStatus";
	public final static String COLUMN_IsTransacting = "IsTransacting";
	public final static String COLUMN_HasBeenRetrievedFromServer = "HasBeenRetrievedFromServer";
	public final static String COLUMN_IsBeingDeleted = "IsBeingDeleted";
	
	public final static String COLUMN_IsDeleted = "IsDeleted";
	public final static String COLUMN_DeletedTime = "DeletedTime";

	public final static String COLUMN_ServerKey = "ServerKey";

	public static final int DATABASE_VERSION = 6;

    /**
     * Both clauses use a single ? placeholder, filled from the selection arguments passed next to
     * them.
     */
    public final static String WHERE_ROWID_EQUALS = COLUMN_ROWID + " = ? ";
    public final static String WHERE_SERVER_KEY = COLUMN_ServerKey + " = ?";
	
    public final static String COLUMN_Name = "Name";
    public final static String COLUMN_ListIndex = "ListIndex";
	public final static String COLUMN_StationListId = "StationListId";
	public final static String COLUMN_ActionPlay = "ActionPlay";
	public final static String COLUMN_LastPlayedDate = "LastPlayedDate";
	public final static String COLUMN_SubHeader = "SubHeader";

	public static final String WHERE_STATION_LIST_ID = COLUMN_StationListId + " = ?";
	
    public static final int PROCESS_MODEL_NO_CHANGE = 0;
    public static final int PROCESS_MODEL_NOTIFY_ROW_CHANGED = 1;
    public static final int PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED = 2;
    public static final int PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED = 3;

}
