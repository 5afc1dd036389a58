package com.tallatix.model.manager;

/**
 * Result of a database update: the merged update status and the id of the row it refers to,
 * -1 when no single row applies.
 */
public class DbUpdateStatus
{
    public final int status;
    public final long dbRowId;

    public DbUpdateStatus(int status, long dbRowId)
    {
        this.status = status;
        this.dbRowId = dbRowId;
    }
}
