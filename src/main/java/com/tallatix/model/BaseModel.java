/*
 * Base for models that carry a numeric id, where -1 means no id has been set, and whose isEqual
 * checks compare only that id.
 */
package com.tallatix.model;

public class BaseModel {

    public static final String EMPTY_STRING = new String();

    protected long             mId          = -1;

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mId = id;
    }

    public boolean isEqual(final BaseModel other) {
        return mId == other.mId;
    }

    public boolean isEqual(final BaseModel other, final StringBuilder error) {
        if (mId == other.mId) {
            return true;
        }
        // For ids 3 and 5 this appends "mId: 3, 5"; other must be non-null in both overloads.
        error.append("mId: " + mId + ", " + other.mId);
        return false;
    }

}
