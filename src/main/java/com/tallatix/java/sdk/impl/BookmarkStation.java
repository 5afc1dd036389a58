/*
 * Holds one station's bookmark state: the id of the content played last, when it was played, and a
 * list of per-content bookmarks. Equality rests on the station id alone, which lets
 * BookmarkingManager replace a station entry by id through list contains and remove.
 */
package com.tallatix.java.sdk.impl;

import java.util.ArrayList;

class BookmarkStation
{
   private String lastPlayedContentId;
   private long lastPlayedContentDate;
   private String stationId;
   /**
    * Created on first use by the getter and by addBookmarkContentToStationList when the
    * constructor was given null.
    */
   private ArrayList bookmarkContentList;
   
   public BookmarkStation(String newStationId, String newLastPlayedContentId, long newLastPlayedContentDate, ArrayList newBookmarkContentList)
   {
      stationId = newStationId;
      lastPlayedContentId = newLastPlayedContentId;
      lastPlayedContentDate = newLastPlayedContentDate;
      bookmarkContentList = newBookmarkContentList;
   }
   
   public String getStationId()
   {
      return stationId;
   }
   
   public String getLastPlayedContentId()
   {
      return lastPlayedContentId;
   }
   
   public void setLastPlayedContentId(String lastContentId)
   {
      lastPlayedContentId = lastContentId;
   }
   
   public long getLastPlayedContentTimestamp()
   {
      return lastPlayedContentDate;
   }
   
   public void setLastPlayedContentTimestamp(long timestamp)
   {
      lastPlayedContentDate = timestamp;
   }
   
   /**
    * Never returns null, and it returns the live list, so changes made by callers alter this
    * station.
    */
   public ArrayList getbookmarkContentList()
   {
      if(bookmarkContentList == null)
         bookmarkContentList = new ArrayList();

      return bookmarkContentList;
   }
   
   public void addBookmarkContentToStationList(BookmarkContent bookmarkContent)
   {
      if(bookmarkContentList == null)
         bookmarkContentList = new ArrayList();

      // Removing an equal element first keeps a single copy and moves the newest one to the end of
      // the list.
      if(bookmarkContentList.contains(bookmarkContent))
         bookmarkContentList.remove(bookmarkContent);
      
      bookmarkContentList.add(bookmarkContent);
   }

   /**
    * Station objects are considered equal if their Ids are the same 
    */
   public boolean equals(Object object)
   {
      boolean rc = false;
      // A null id never equals anything, not even another station whose id is also null.
      if (stationId != null && object instanceof BookmarkStation)
      {
         BookmarkStation that = (BookmarkStation) object;
         rc = stationId.equals(that.getStationId());
      }
      return rc;
   }
}
