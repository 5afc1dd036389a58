/*
 * Saves and loads a StationList together with its items, linking the item rows to the list through
 * the list's id. saveStationListByKey finds or creates the list row by its server key, clears the
 * old items, and then writes the current items with positions 0 to n-1. getByKey and readListItems
 * read a list back and fill in its items in ListIndex order.
 */
package com.tallatix.android.database;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationList;
import com.tallatix.model.StationListItem;

import java.util.Iterator;
import java.util.List;

public class StationListManager {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationListManager.class.getSimpleName();

    private static void log(final String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }

    private static void createStationListItems(final StationList stationList) {

        final long stationListId = stationList.getId();
        StationListItem stationListItem;
        List<StationListItem> list = stationList.getStationList();
        int index = 0;
        for (Iterator<StationListItem> it = list.iterator(); it.hasNext(); ) {
            stationListItem = it.next();
            stationListItem.setStationListId(stationListId);
            // Positions follow the iteration order. A list of three items is stored with indexes
            // 0, 1 and 2, which getAllByStationListId later sorts on.
            stationListItem.setIndex(index);
            if (DEBUG) {
                log("index = " + index + ", " + stationListItem.getName());
            }
            StationListItemDao.Instance.create(stationListItem);
            index++;
        }
    }

    public static void saveStationListByKey(final StationList stationList) {
        if (stationList != null) {
            final String key = stationList.getServerKey();
            final StationList existing = StationListDao.Instance.getByKey(key);
            if (existing == null) {
                StationListDao.Instance.create(stationList);
            } else {
                // The existing id is copied so the new items attach to the stored list. Its old
                // items are deleted first so the rewrite leaves no stale or duplicate rows. The
                // list row itself is not rewritten on this path.
                stationList.setId(existing.getId());
                StationListItemDao.Instance.deleteByStationListId(stationList.getId());
            }
            createStationListItems(stationList);
        }
    }

    public static StationList readListItems(final StationList stationList) {

        if (stationList != null) {

            final long id = stationList.getId();
            final List<StationListItem> stationListItems = StationListItemDao.Instance.getAllByStationListId(id);
            // Replaces whatever items the object held with the stored ones, in index order. A
            // logged query failure can leave it with an empty or partial list.
            stationList.setStationList(stationListItems);

        }

        return stationList;
    }

    public static StationList getByKey(final String key) {
        StationList result = StationListDao.Instance.getByKey(key);
        if (result != null) {
            readListItems(result);
        }

        // Returns null when no list is stored under the key.
        return result;
    }

}
