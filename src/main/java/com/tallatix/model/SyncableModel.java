/*
 * Adds REST sync bookkeeping to BaseModel: a status string that starts at the at-rest value, with
 * the five constants naming the expected values though the setter accepts any string, plus
 * independent flags for an open transaction, retrieval from the server and a pending delete.
 */
package com.tallatix.model;

public class SyncableModel extends BaseModel {

  public static final String REST_STATUS_AT_REST = "atRest";
  public static final String REST_STATUS_GETTING = "getting";
  public static final String REST_STATUS_PUTTING = "putting";
  public static final String REST_STATUS_POSTING = "posting";
  public static final String REST_STATUS_DELETING = "deleting";
  
  protected String mRestStatus = REST_STATUS_AT_REST;
  protected boolean mIsTransacting;
  protected boolean mHasBeenRetrievedFromServer;
  protected boolean mIsBeingDeleted;

  public String getRestStatus() {
    return mRestStatus;
  }

  public void setRestStatus(String value) {
    mRestStatus = value;
  }

  public boolean isTransacting() {
    return mIsTransacting;
  }

  public void setIsTransacting(boolean value) {
    mIsTransacting = value;
  }

  public boolean hasBeenRetrievedFromServer() {
    return mHasBeenRetrievedFromServer;
  }

  public void setHasBeenRetrievedFromServer(boolean value) {
    mHasBeenRetrievedFromServer = value;
  }

  public boolean isBeingDeleted() {
    return mIsBeingDeleted;
  }

  public void setIsBeingDeleted(boolean value) {
    mIsBeingDeleted = value;
  }

}
