/*
 * Keeps in memory, in one shared instance, where playback last was for each station and for each
 * piece of content within it. Station entries live in a list searched linearly by id, and each one
 * holds its content entries. Writers either update a matching entry in place or append a new one.
 * Position lookups go through getBookmarkContent, which finds the station first and then the
 * content, and they answer 0 when nothing matches. Timestamps set here are whole seconds since the
 * epoch, and no method is synchronized.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkingManager
{
   private static final String TAG = "BookmarkingManager";
   
   /**
    * The single shared instance; the private constructor prevents others.
    */
   public static final BookmarkingManager Instance = new BookmarkingManager();
   private String lastPlayedStationId;
   private long lastPlayedStationDate;
   /**
    * Maps a station id to its last played content id; written by setLastPlayedContentId.
    */
   private HashMap stationsoffset;
   /**
    * Maps a content id to its date, stored as decimal text by setLastPlayedContentDate.
    */
   private HashMap ContentDate;
   private ArrayList bookmarkStationList;
   
   private BookmarkingManager()
   {
      initialize();
   }

   private void initialize()
   {
      lastPlayedStationId = null;
      lastPlayedStationDate = 0;
      stationsoffset = new HashMap();
      ContentDate = new HashMap();
      bookmarkStationList = new ArrayList();
   }

   public void reset()
   {
      lastPlayedStationId = null;
      lastPlayedStationDate = 0;
      stationsoffset = null;
      ContentDate = null;
      bookmarkStationList = null;
      // initialize builds fresh empty collections, so after reset no field stays null and the
      // manager is back to its starting state.
      initialize();
   }
   
   public String getLastPlayedStationId()
   {
      return lastPlayedStationId;
   }
   
   public long getLastPlayedStationDate()
   {
      return lastPlayedStationDate;
   }
  
   public void setLastPlayedStationId(String stationid)
   {
      lastPlayedStationId = stationid;
   }
   
   public void setLastPlayedStationDate(long stationDate)
   {
      lastPlayedStationDate = stationDate;
   }
   
   public void setLastPlayedContentId(String stationid, String contentid)
   {
      ALog.d(TAG,"Setting last played contentId for station: "+stationid+" and content: "+contentid);
      stationsoffset.put(stationid, contentid);

      boolean foundStation = false;
      // Epoch seconds by integer division, so 12345678 ms becomes 12345.
      long currTimestamp = System.currentTimeMillis()/1000;

      // An existing station gets its last content and time updated in place; otherwise a new
      // station with no bookmarks is appended.
      BookmarkStation currBookmarkStation = getBookmarkStation(stationid);
      if(currBookmarkStation != null)
      {
         currBookmarkStation.setLastPlayedContentId(contentid);
         currBookmarkStation.setLastPlayedContentTimestamp(currTimestamp);
         foundStation = true;
      }

      if(!foundStation)
      {
         BookmarkStation newBMStation = new BookmarkStation(stationid, contentid, currTimestamp, null);
         bookmarkStationList.add(newBMStation);
      }
   }

   public void setLastPlayedContentDate(String cotentid, long contentDate)
   {
      // Stored as text, so a contentDate of 1500 is kept as "1500".
      String contentdate = String.valueOf(contentDate);
      ContentDate.put(cotentid, contentdate);
   }

   public void setLastPlayedContentOffset(String stationid, String contentid, long currBytes, long currSeconds)
   {
      ALog.d(TAG,"Setting last played byte/seconds offsets for station: "+stationid+" and content: "+contentid);
      boolean foundStation = false;
      int bookmarklistsize = bookmarkStationList.size();
      // Linear scan for the station. The break below stops at the first match, so with duplicate
      // ids only the first entry is updated.
      for(int i = 0; i < bookmarklistsize; i++)
      {
         BookmarkStation bookmarkstation = (BookmarkStation)bookmarkStationList.get(i);
         if(bookmarkstation.getStationId().equals(stationid))
         {
            ALog.d(TAG,"Found existing bookmark station entry for: "+stationid);
            boolean foundContent = false;
            // getbookmarkContentList never returns null, so a station built without bookmarks
            // yields size 0 here and falls through to the add branch.
            int bookmarkContentListSize = bookmarkstation.getbookmarkContentList().size();
            for(int j = 0; j < bookmarkContentListSize; j++)
            {
               BookmarkContent bookmarkcontent = (BookmarkContent)bookmarkstation.getbookmarkContentList().get(j);
               if(bookmarkcontent.getContentId().equals(contentid))
               {
                  ALog.d(TAG,"Found existing bookmark content entry for station: "+stationid+" and content: "+contentid);
                  ALog.d(TAG,"Settings bytes offset = "+currBytes);
                  bookmarkcontent.setContentByteOffset(currBytes);
                  bookmarkcontent.setContentSecondsOffset(currSeconds);
                  long currTimestamp = System.currentTimeMillis()/1000;
                  // Records when this offset was saved, in epoch seconds.
                  bookmarkcontent.setContentOffsetTimeStamp(currTimestamp);
                  foundContent = true;
                  break;
               }
            }
            if(!foundContent)
            {
               ALog.d(TAG,"Did not find existing bookmark content entry for station: "+stationid+" and content: "+contentid);
               long currTimestamp = System.currentTimeMillis()/1000;
               // Argument order here is content id, seconds offset, timestamp, then byte offset.
               BookmarkContent newBMContent = new BookmarkContent(contentid, currSeconds, currTimestamp, currBytes);
               bookmarkstation.addBookmarkContentToStationList(newBMContent);
               ALog.d(TAG,"Added new bookmark content entry");
            }
            foundStation = true;
            break;
         }
      }
      if(!foundStation)
      {
         ALog.d(TAG,"Did not find existing bookmark station entry for station: "+stationid);
         long currTimestamp = System.currentTimeMillis()/1000;
         // A station first seen here also takes this content as its last played one.
         BookmarkStation newBMStation = new BookmarkStation(stationid, contentid, currTimestamp, null);
         BookmarkContent newBMContent = new BookmarkContent(contentid, currSeconds, System.currentTimeMillis()/1000, currBytes);
         newBMStation.addBookmarkContentToStationList(newBMContent);
         bookmarkStationList.add(newBMStation);
         ALog.d(TAG,"Added new bookmark station AND content entry");
      }
   }

   /**
    * Returns the first station whose id equals stationid, or null; null list slots are skipped.
    */
   public BookmarkStation getBookmarkStation(String stationid)
   {
      int bookmarklistsize = bookmarkStationList.size();
      for(int i = 0; i < bookmarklistsize; i++)
      {
         BookmarkStation civBookmarkStation = (BookmarkStation)bookmarkStationList.get(i);
         if(civBookmarkStation != null)
         {
            if (civBookmarkStation.getStationId().equals(stationid))
               return civBookmarkStation;
         }
      }
      return null;
   }

   private BookmarkContent getBookmarkContent(String stationid, String contentid)
   {
      BookmarkStation currBookmarkStation = getBookmarkStation(stationid);
      if(currBookmarkStation != null)
      {
         ArrayList bookmarkContentList = currBookmarkStation.getbookmarkContentList();
         int bookmarkContentListSize = bookmarkContentList.size();
         for(int i = 0; i < bookmarkContentListSize; i++)
         {
            BookmarkContent civBookmarkContent = (BookmarkContent)bookmarkContentList.get(i);
            if(civBookmarkContent != null)
            {
               if (civBookmarkContent.getContentId().equals(contentid))
                  return civBookmarkContent;
            }
         }
      }
      return null;
   }
      
   public String getLastPlayedContentId(String stationid)
   {
      BookmarkStation currBookmarkStation = getBookmarkStation(stationid);
      if(currBookmarkStation != null)
         return currBookmarkStation.getLastPlayedContentId();
      else
         return null;
   }

   /**
    * Returns 0 when the station or content is unknown, so a caller can't tell that apart from a
    * real offset of 0.
    */
   public  long getSecondsOffset(String stationid, String contentid )
   {
      BookmarkContent currBookmarkContent = getBookmarkContent(stationid, contentid);
      if(currBookmarkContent != null)
         return currBookmarkContent.getContentSecondsOffset();
      else
         return 0;
   }

   public  long getByteOffset(String stationid, String contentid )
   {
      BookmarkContent currBookmarkContent = getBookmarkContent(stationid, contentid);
      if(currBookmarkContent != null)
         return currBookmarkContent.getContentByteOffset();
      else
         return 0;
   }

   /**
    * Time the offset was saved, in epoch seconds, or 0 when there is no entry.
    */
   public long getTimestamp(String stationid, String contentid)
   {
      BookmarkContent currBookmarkContent = getBookmarkContent(stationid, contentid);
      if(currBookmarkContent != null)
         return currBookmarkContent.getContentOffsetTimeStamp();
      else
         return 0;
   }

   /**
    * Replaces any station with the same id, using BookmarkStation equality, with the given one and
    * appends it at the end. Its bookmark list is stored as passed and is not merged with the old
    * entry's list.
    */
   public void setBookmarkStationList(String stationid, String contentId, long contentDate, ArrayList bookmarkContenList)
   {
      ALog.d(TAG, "BeaconManager adding update entry for: "+stationid+" with last playedcontenID"+contentId);
      BookmarkStation bookmarkStationToAdd = new BookmarkStation(stationid, contentId, contentDate, bookmarkContenList);
      if(bookmarkStationList.contains(bookmarkStationToAdd))
         bookmarkStationList.remove(bookmarkStationToAdd);
      bookmarkStationList.add(bookmarkStationToAdd);
   }
}
