/*
 * Applies a server content-list message to one station's in-memory content, then announces the
 * result. receivedContentUpdate reads the paging flags and a content version, then walks the
 * "instructions" array in order. It handles each entry as only one of deleteAll, update, order,
 * delete or inject, testing them in that sequence. It edits the station's regular list and its
 * separate injected list, and it returns whether listeners should hear of a change. Callers pass
 * that flag to updatedAddedContent, which may snapshot bookmark data and then fires the
 * content-list-change notification. Both methods are synchronized on the class, so updates to
 * different stations also run one at a time.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public class JSONTranslateReader {

    private  static final boolean DEBUG = false;
    private static final String TAG = "JSONTranslateReader";
    
    /**
     * Keys of the paging flags; optBoolean yields false when a key is absent, so a message without
     * them clears any earlier "more" state on the station.
     */
    private static String MORE_PREV="morePrev";
    private static String MORE_NEXT="moreNext";
    
    private static String ORDER="order";
 
    private JSONTranslateReader()
    {
        
    }    
    
    /**
     * Returns true when a deleteAll, order or delete instruction ran, or when an update appended
     * content that was not already listed. A null contentList returns false and leaves the station
     * untouched, but station itself must not be null. A JSONException escapes when an instruction
     * entry is not a JSON object.
     */
    public synchronized static boolean receivedContentUpdate(JSONObject contentList, StationImpl station) throws JSONException {
        boolean contentAdded = false;

        if (contentList != null)
        {
            station.morePreviousContentAvailable=contentList.optBoolean(MORE_PREV);
            station.moreNextContentAvailable=contentList.optBoolean(MORE_NEXT);
            
            // The null default lets a message without "contentVer" keep the station's current
            // version.
            String contentVersion= contentList.optString("contentVer", null);
            
            if(contentVersion!=null) 
            {
                ALog.i(TAG, "Content Version::::" + contentVersion);
                station.setContentVersion(contentVersion);
            }


            JSONArray instructions = contentList.optJSONArray("instructions");
            if (instructions != null)
            {
                int instructionsLength = instructions.length();
                for (int j = 0; j < instructionsLength; ++j)
                {
                    // deleteAll empties both the regular and the injected list. The one exception
                    // is content the player is currently playing on this same station, which is
                    // put back as ghost content.
                    if (instructions.getJSONObject(j).optBoolean("deleteAll"))
                    {
                        ALog.i(TAG, "Processing deleteAll instruction for station-->[" +station.getStationId()+ "][" + station.getStationDescription().getName() + "]");
                        ContentImpl nowPlaying = null;

                        if(SessionImpl.getInstance() != null)
                        {
                            StationPlayer stationPlayer= SessionImpl.getInstance().getStationPlayer();

                            // The playing item is kept only when the player has a station, that
                            // station has this station's id, and the state is anything other than
                            // stopped, so paused content also survives.
                            if( stationPlayer != null &&
                                stationPlayer.getStation() != null &&
                                stationPlayer.getStation().getStationId().equals(station.getStationId()) &&
                                stationPlayer.getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED)
                            {
                                nowPlaying = (ContentImpl)stationPlayer.getCurrentContent();
                                
                                if(nowPlaying != null)
                                {
                                    ALog.i(TAG, "Now Playing content::" + nowPlaying.getTitle());
                                }
                            }
                        }

                        // Every entry except the playing one is detached from the station before
                        // the list is cleared. The playing item keeps its parent because it is
                        // re-added below. The size is read once, before the clear.
                        for(int z=0, zSize= station.getContentListSize(); z<zSize; ++z)
                        {
                            if (nowPlaying == null || !station.getContentImplAt(z).getContentId().equals(nowPlaying.getContentId()))
                            {
                                station.getContentImplAt(z).setParentStation(null);
                            }
                        }
                        station.clearContentList();
                        station.clearInjectedContent();

                        // put back the now playing content (if any)
                        if (nowPlaying != null)
                        {
                            nowPlaying.isGhostContent = true;
                            station.addToContentList(nowPlaying);
                        }
                        // deleteAll always reports a change, even when the list was already empty.
                        contentAdded = true;
                    }
                    else if (instructions.getJSONObject(j).optJSONArray("update") != null)
                    {
                        // Each update object builds a fresh ContentImpl. It replaces an entry with
                        // the same content id in place, searching the regular list first and then
                        // the injected list. Content found in neither list is appended to the
                        // regular list.
                        ALog.i(TAG, "Processing update instruction for station-->[" +station.getStationId()+ "][" + station.getStationDescription().getName() + "]");

                        JSONArray updateArray = instructions.getJSONObject(j).optJSONArray("update");
                        int updateLength = updateArray.length();
                        
                        for (int k = 0; k < updateLength; ++k)
                        {
                            JSONObject currentUpdateObject = updateArray.getJSONObject(k);
                            ContentImpl currContent = new ContentImpl(currentUpdateObject, station);
                            
                            currContent.isGhostContent = false;
                            
                            boolean replacedContent = false;
                            /* Work only on local station content list to find any match for update. As we have a different buffer for injected content.*/
                            if(station.getContentList() != null)
                            {
                                for (int l = 0; l < station.getContentListCount(); ++l)
                                {
                                    if (((ContentImpl)station.getContentList().get(l)).getContentId().equals(currContent.getContentId()))
                                    {
                                        ((ContentImpl)station.getContentList().get(l)).isGhostContent = false;
                                        // The old entry's unique third-party id is carried over,
                                        // so the replacement keeps the same identifier; if the old
                                        // entry held 42, the new one gets 42.
                                        long prevId= ((ContentImpl)station.getContentList().get(l)).getUniqueThirdPartyId();
                                        ALog.i(TAG, "PrevID---->" + prevId + ":::::[" + currContent.getContentId()+"]");
                                        currContent.setUniqueThirdPartyId(prevId);
                                        
                                        // Removing and then inserting at the same index l keeps
                                        // the entry's position in the list.
                                        station.removeFromContentList(l);
                                        station.addToContentList(l, currContent);
                                        replacedContent = true;
                                        break;
                                    }
                                }
                            }
                            
                            //if content couldn't be found in local station content list, 
                            //look in the injected content list
                            if ((! replacedContent) && (station.getInjectedContentCount() > 0))
                            {
                                for (int l = 0; l < station.getInjectedContentCount(); ++l)
                                {
                                    if (station.getInjectedContent(l).getContentId().equals(currContent.getContentId()))
                                    {
                                        long prevId = station.getInjectedContent(l).getUniqueThirdPartyId();
                                        currContent.setUniqueThirdPartyId(prevId);
                                        station.removeInjectedContent(l);
                                        station.addInjectedContent(l, currContent);
                                        replacedContent = true;
                                        break;
                                    }
                                }
                            }
                            
                            //if target content is still not found, then add the content to the local station content list.
                            if (! replacedContent)
                            {
                                ALog.d(TAG, "receivedContentUpdate update, ( ! replacedContent) currContent = " + (currContent != null ? currContent.getContentId() : "null"));
                                station.addToContentList(currContent);
                                // Only an append sets the flag; in-place replacements alone leave
                                // it as it was.
                                contentAdded = true;
                            }
                        }
                    }
                    else if (instructions.getJSONObject(j).optJSONArray(ORDER) != null)
                    {
                        // Rebuilds the regular list so that entries named in "order" come first,
                        // in that sequence. Unnamed entries follow in their previous relative
                        // order. Ids are matched after Util.replace swaps "NEW" for an empty
                        // string. For example, list [A, BNEW, C] with order ["B","A"] becomes
                        // [BNEW, A, C]. Names that match nothing are skipped.
                        JSONArray orderArray = instructions.getJSONObject(j).getJSONArray(ORDER);
                        int orderLength = orderArray.length();
                        List orderedContentList = new ArrayList(station.getContentListSize());

                        for (int k = 0; k < orderLength; ++k)
                        {
                            String contentString = orderArray.getString(k);
                            for (int i = 0; i < station.getContentListSize(); ++i)
                            {
                                ContentImpl ci = station.getContentImplAt(i);

                                if (Util.replace(ci.getContentId(),"NEW","").equals(contentString))
                                {
                                    orderedContentList.add(ci);
                                    // Each match is removed from the station list, so a repeated
                                    // name in "order" cannot pick the same entry twice, and the
                                    // leftover pass below sees only unnamed entries.
                                    station.removeFromContentList(ci);
                                    break;
                                }
                            }
                        }

                        if (station.getContentListSize() > 0)
                        {
                            for (int k = 0, remainingSize= station.getContentListSize(); k < remainingSize; ++k)
                            {
                                orderedContentList.add(station.getContentImplAt(k));
                            }
                        }
                        // The rebuilt list replaces the station's list wholesale; the injected
                        // list is not touched.
                        station.setContentList(orderedContentList);

                        //Contentlist changes need to be listened even if there is only a change in order
                        //of the items
                        contentAdded = true;
                    }
                    else if (instructions.getJSONObject(j).optJSONArray("delete") != null)
                    {
                        // Each delete id removes at most one entry: the first regular entry whose
                        // id, with "NEW" stripped, equals it. Otherwise the first matching
                        // injected entry is removed.
                        ALog.i(TAG, "Processing delete instruction for station-->[" +station.getStationId()+ "][" + station.getStationDescription().getName() + "]");

                        JSONArray deleteArray = instructions.getJSONObject(j).getJSONArray("delete");
                        int deleteLength = deleteArray.length();
                        for (int k = 0; k < deleteLength; ++k)
                        {
                            String deleteId = deleteArray.getString(k);
                            boolean contentRemoved = false;
                            for (int l = 0; l < station.getContentListCount(); ++l)
                            {
                                String currContentId = Util.replace(((ContentImpl)station.getContentList().get(l)).getContentId(), "NEW", "");
                                if (currContentId.equals(deleteId))
                                {
                                    // Listeners are told before setParentStation(null) runs, so
                                    // they still see the entry attached to its station.
                                    station.notifyContentDeletedListeners(station.getContentImplAt(l));

                                    //check if it the Currently Playing Content
                                    //If yes, mark content as Ghost Content.
                                  
                                    ContentImpl currrentlyPlayingContent = (SessionImpl.getInstance() != null && SessionImpl.getInstance().getStationPlayer() != null) ? (ContentImpl)SessionImpl.getInstance().getStationPlayer().getCurrentContent() : null;
                                    
                                    // The player's current content is matched on its raw id alone,
                                    // with no "NEW" stripping and no check of which station the
                                    // player is on.
                                    if(currrentlyPlayingContent != null && currrentlyPlayingContent.getContentId().equals(deleteId))
                                    {
                                        ALog.i(TAG, "Currently Playing content is deleted. So marking the content as Ghost Contrent.-->" + currrentlyPlayingContent.getTitle());
                                        currrentlyPlayingContent.isGhostContent = true;
                                    }
                                    
                                    station.getContentImplAt(l).setParentStation(null);
                                    // Content that plays stays listed as ghost content, as after deleteAll.
                                    if (!station.getContentImplAt(l).isGhostContent)
                                    {
                                        station.removeFromContentList(l);
                                    }
                                    contentRemoved = true;
                                    break;
                                }
                            }
                            
                            // The injected list is checked only when no regular entry matched. A
                            // matching injected entry is likewise detached and removed from that list.
                            if(!contentRemoved)
                            {
                                for(int l=0; l < station.getInjectedContentCount(); ++l)
                                {
                                    String currContentId = Util.replace(station.getInjectedContent(l).getContentId(), "NEW", "");
                                    if(currContentId.equals(deleteId))
                                    {
                                        station.getInjectedContent(l).setParentStation(null);
                                        station.removeInjectedContent(l);
                                        break;
                                    }
                                }
                            }
                        }
                        // A delete instruction always reports a change, even when none of its ids
                        // matched.
                        contentAdded = true;
                    }
                    else if (instructions.getJSONObject(j).optJSONArray("inject") != null)
                    {
                        // Each inject entry wraps its content under "content"; getJSONObject
                        // throws when that key is missing. An inject instruction never sets the
                        // returned flag by itself.
                        JSONArray injectArray = instructions.getJSONObject(j).getJSONArray("inject");
                        int injectLength = injectArray.length();
                        for (int k = 0; k < injectLength; ++k)
                        {
                            JSONObject currentInjectObject = injectArray.getJSONObject(k);
                            JSONObject currentUpdateObject = currentInjectObject.getJSONObject("content");
                            ContentImpl currContent= new ContentImpl(currentUpdateObject, station);
                            
                            currContent.isGhostContent = false;
                            // a non-zero start time is relative to now
                            long startTime = currentInjectObject.optLong("startTime");
                            if( startTime != 0 )
                            {
                              startTime+=System.currentTimeMillis();
                            }
                            currContent.setInjectionPlayTime(startTime);
                            currContent.setInjectedContent(true);
                            boolean replacedContent = false;
                            // Matching is by exact content id in the injected list only. A match
                            // is replaced at the same index, and anything else is appended.
                            for (int l = 0; l < station.getInjectedContentCount(); ++l)
                            {
                                if (station.getInjectedContent(l).getContentId().equals(currContent.getContentId()))
                                {
                                    station.removeInjectedContent(l);
                                    station.addInjectedContent(l, currContent);
                                    replacedContent = true;
                                    break;
                                }
                            }
                            
                            if (!replacedContent)
                            {
                                station.addInjectedContent(currContent);
                            }
                        }
                    }
                }
            }
        }

        return contentAdded;
    }
    
    /**
     * Does nothing when contentAdded is false. For stations that use the new protocol and have a
     * last-played id, it first sends the bookmarking manager one BookmarkContent per listed item.
     * Each record holds the item's id, offset in seconds, date and offset in bytes. Listeners are
     * then notified with NO_ERROR in every case where the flag is true.
     */
    public synchronized static void updatedAddedContent(boolean contentAdded, StationImpl addedStation)
    {
        if(contentAdded)
        {
            if ((addedStation.usesNewProtocol()) && (addedStation.getLastPlayedContentId() != null))
            {
                String stationid= addedStation.getStationId();
                String lastPlayedContentId= addedStation.getLastPlayedContentId();
                long lastPlayedContentDate= addedStation.getlastPlayedContentTimestamp();
                // The loop walks a copied ArrayList, so its size and items stay fixed while the
                // records are built.
                ArrayList contentList=new ArrayList(addedStation.getContentList());
                int contentListSize=contentList.size();
                ArrayList bookmarkContentList= new ArrayList(contentListSize);
                long contentoffset;
                long contenttimestamp;
                long contentByteOffset;
                for(int i=0; i < contentListSize; i++)
                {
                    ContentImpl content= (ContentImpl)contentList.get(i);
                    String contentid= content.getContentId();
                    contentoffset= content.getContentOffsetSeconds();
                    contenttimestamp= content.getContentDate();
                    contentByteOffset=content.getContentOffsetBytes();
                    bookmarkContentList.add(new BookmarkContent(contentid,contentoffset,contenttimestamp,contentByteOffset));
                }                      
                BookmarkingManager.Instance.setBookmarkStationList(stationid, lastPlayedContentId, lastPlayedContentDate, bookmarkContentList);
            }
            addedStation.notifyContentListChange(ErrorImpl.NO_ERROR);
        }
    }


}
