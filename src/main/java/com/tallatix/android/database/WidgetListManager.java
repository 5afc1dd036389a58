/*
 * Stores and restores a WidgetListModel's widgets in the local database. saveWidgetListByKey first
 * takes the row id of the stored list with the same server key. It then saves category lists,
 * station lists and station details through their own managers or DAO. Finally it replaces the
 * list's WidgetListItem rows with one row per recognised widget, tagged with a type name and up to
 * two string extras. readListItems reverses this: it loads the item rows for the list id, rebuilds
 * each widget from its tag and drops any that come back null. Saving must come before item
 * creation, because the items copy the server keys that saving assigns.
 */
package com.tallatix.android.database;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.impl.HeaderWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.MessageWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.SearchWidgetImpl;
import com.tallatix.model.CategoryList;
import com.tallatix.model.StationDetail;
import com.tallatix.model.StationList;
import com.tallatix.model.WidgetListItem;
import com.tallatix.model.WidgetListModel;
import com.tallatix.util.ApiEndPointUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetListManager {

    private static final String TAG = WidgetListManager.class.getSimpleName();
    private static final boolean DEBUG = BuildConfig.DEBUG;

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    /**
     * Persists a widget that has storage of its own; headers, search and message widgets and null
     * are ignored here and live only in their item rows. Category and station lists get a server
     * key built from the list's action URL and the widget's position (the third widget uses index
     * 2) and are then saved by that key.
     */
    private static void saveWidget(WidgetBase widget, String actionURL, int index) {
        if (widget != null) {
            if (widget instanceof CategoryList) {
                CategoryList categoryList = (CategoryList) widget;
                categoryList.setServerKey(ApiEndPointUtil.asCategoryListServerKey(actionURL, index));
                CategoryListManager.saveCategoryListByKey(categoryList);
            }
            else if (widget instanceof StationList) {
                StationList stationList = (StationList) widget;
                // Station lists take their key from the same helper as category lists, so the key
                // depends only on URL and position.
                stationList.setServerKey(ApiEndPointUtil.asCategoryListServerKey(actionURL, index));
                StationListManager.saveStationListByKey(stationList);
            }
            else if (widget instanceof StationDetail) {
                // Station details get no derived key; StationDetailDao matches them by key itself.
                StationDetailDao.Instance.updateByKey((StationDetail) widget);
            }
        }
    }

    /**
     * The position counts every entry, including nulls and types that saveWidget ignores, so an
     * entry at position 3 gets index 3 even when earlier entries were headers.
     */
    private static void saveWidgets(List<WidgetBase> widgetList, String actionURL) {
        int index = 0;
        for (WidgetBase widget : widgetList) {
            saveWidget(widget, actionURL, index++);
        }
    }

    /**
     * Writes one item row that links the widget to the list id at the given index and returns
     * true. For null or an unrecognised type it logs and returns false, so the caller does not
     * advance the index. The checks run in order, so a widget matching several types is stored as
     * the first match. The extras hold what fromWidgetListItem needs to rebuild the widget.
     */
    private static boolean createWidgetListItem(long id, int index, WidgetBase widget) {
        boolean b = false;
        if (widget instanceof CategoryList) {
            CategoryList categoryList = (CategoryList) widget;
            WidgetListItem widgetListItem = new WidgetListItem();
            widgetListItem.setWidgetListId(id);
            widgetListItem.setIndex(index);
            widgetListItem.setWidgetType("Category");
            // Reads the key set in saveWidget, so saveWidgets has to run first.
            widgetListItem.setExtra01(categoryList.getServerKey());
            WidgetListItemDao.Instance.create(widgetListItem);
            b = true;
        }
        else if (widget instanceof StationList) {
            StationList stationList = (StationList) widget;
            WidgetListItem widgetListItem = new WidgetListItem();
            widgetListItem.setWidgetListId(id);
            widgetListItem.setIndex(index);
            widgetListItem.setWidgetType("Station");
            widgetListItem.setExtra01(stationList.getServerKey());
            WidgetListItemDao.Instance.create(widgetListItem);
            b = true;
        }
        else if (widget instanceof HeaderWidget) {
            HeaderWidget headerWidget = (HeaderWidget) widget;
            WidgetListItem widgetListItem = new WidgetListItem();
            widgetListItem.setWidgetListId(id);
            widgetListItem.setIndex(index);
            widgetListItem.setWidgetType("Header");
            widgetListItem.setExtra01(headerWidget.getHeaderText());
            WidgetListItemDao.Instance.create(widgetListItem);
            b = true;
        }
        else if (widget instanceof SearchWidget) {
            SearchWidget searchWidget = (SearchWidget) widget;
            WidgetListItem widgetListItem = new WidgetListItem();
            widgetListItem.setWidgetListId(id);
            widgetListItem.setIndex(index);
            widgetListItem.setWidgetType("Search");
            widgetListItem.setExtra01(searchWidget.getSearchResultsPageURL());
            widgetListItem.setExtra02(searchWidget.getPrefillText());
            WidgetListItemDao.Instance.create(widgetListItem);
            b = true;
        }
        else if (widget instanceof StationDetail) {
            StationDetail stationDetail = (StationDetail) widget;
            // The station detail is also written to its own table; the item keeps only the
            // category path and station id used to fetch it again.
            StationDetailDao.Instance.update(stationDetail);
            WidgetListItem widgetListItem = new WidgetListItem();
            widgetListItem.setWidgetListId(id);
            widgetListItem.setIndex(index);
            widgetListItem.setWidgetType("StationDetail");
            widgetListItem.setExtra01(stationDetail.getCategoryPath());
            widgetListItem.setExtra02(stationDetail.getStationId());
            WidgetListItemDao.Instance.create(widgetListItem);
            b = true;
        }
        else if (widget instanceof MessageWidget) {
            MessageWidget messageWidget = (MessageWidget) widget;
            WidgetListItem widgetListItem = new WidgetListItem();
            widgetListItem.setWidgetListId(id);
            widgetListItem.setIndex(index);
            widgetListItem.setWidgetType("Message");
            widgetListItem.setExtra01(messageWidget.getMessageStr());
            WidgetListItemDao.Instance.create(widgetListItem);
            b = true;
        }
        else {
            ALog.e(TAG, "unknown widget type " + (widget == null ? "null" : widget.getClass().getName()));
        }
        return b;
    }

    /**
     * Item indexes stay dense because skipped widgets use none. For [null, Header, Category],
     * Header is stored at 0 and Category at 1, while saveWidgets built the Category's key with
     * index 2.
     */
    private static void createWidgetListItems(WidgetListModel widgetListModel) {
        long widgetListId = widgetListModel.getId();
        int index = 0;
        for (WidgetBase widget : widgetListModel.getWidgetList()) {
            if (createWidgetListItem(widgetListId, index, widget)) {
                index++;
            }
        }
    }

    /**
     * Replaces the stored contents of a list with those of widgetListModel; null input does
     * nothing. The model takes the id of the row with the same server key, so such a row is
     * expected to exist already, like the home row seeded when the table is created.
     */
    public static void saveWidgetListByKey(WidgetListModel widgetListModel) {
        if (widgetListModel != null) {
            WidgetListModel dbVersion = WidgetListModelDao.Instance.getByKey(widgetListModel.getServerKey());
            widgetListModel.setId(dbVersion.getId());
            saveWidgets(widgetListModel.getWidgetList(), widgetListModel.getServerKey());
            // Old item rows are deleted before the new ones are written, so a second save does not
            // leave stale positions behind; the widgets' own rows saved above stay.
            WidgetListItemDao.Instance.deleteByWidgetListId(widgetListModel.getId());
            createWidgetListItems(widgetListModel);
        }
    }

    /**
     * Rebuilds a widget from an item row by its type tag; unknown tags and null input give null.
     * Header, search and message widgets come from the extras alone. Station details and category
     * and station lists are fetched by the keys in the extras, so they depend on those rows still
     * existing.
     */
    private static WidgetBase fromWidgetListItem(WidgetListItem widgetListItem) {
        WidgetBase widget = null;
        if (widgetListItem != null) {
            if ("Header".equals(widgetListItem.getWidgetType())) {
                HeaderWidgetImpl headerWidget = new HeaderWidgetImpl();
                headerWidget.setHeaderText(widgetListItem.getExtra01());
                widget = headerWidget;
            }
            else if ("Search".equals(widgetListItem.getWidgetType())) {
                SearchWidgetImpl searchWidget = new SearchWidgetImpl();
                searchWidget.setSearchResultsPageURL(widgetListItem.getExtra01());
                searchWidget.setPrefillText(widgetListItem.getExtra02());
                widget = searchWidget;
            }
            else if ("StationDetail".equals(widgetListItem.getWidgetType())) {
                StationDetail stationDetail = StationDetailDao.Instance.getByCategoryPathAndStationId(
                        widgetListItem.getExtra01(), widgetListItem.getExtra02());
                widget = stationDetail;
            }
            else if ("Category".equals(widgetListItem.getWidgetType())) {
                widget = CategoryListManager.getByKey(widgetListItem.getExtra01());
            }
            else if ("Station".equals(widgetListItem.getWidgetType())) {
                widget = StationListManager.getByKey(widgetListItem.getExtra01());
            }
            else if ("Message".equals(widgetListItem.getWidgetType())) {
                MessageWidgetImpl messageWidget = new MessageWidgetImpl();
                messageWidget.setMessageStr(widgetListItem.getExtra01());
                widget = messageWidget;
            }
        }
        return widget;
    }

    /**
     * Fills the model's widget list from its item rows, in the order the DAO returns them, skips
     * items that rebuild to null, and returns the same model; null input returns null.
     */
    public static WidgetListModel readListItems(WidgetListModel widgetListModel) {
        if (widgetListModel != null) {
            List<com.tallatix.java.sdk.stationmanager.WidgetBase> widgetList = new ArrayList<com.tallatix.java.sdk.stationmanager.WidgetBase>();
            List<WidgetListItem> widgetListItems = WidgetListItemDao.Instance.getAllByWidgetListId(widgetListModel.getId());
            for (WidgetListItem wli : widgetListItems) {
                if (DEBUG) { log("readListItems " + wli.getExtra01() + " " + wli.getIndex()); }
                com.tallatix.java.sdk.stationmanager.WidgetBase widgetBase = fromWidgetListItem(wli);
                if (widgetBase != null) {
                    widgetList.add(widgetBase);
                }
            }
            widgetListModel.setWidgetList(widgetList);
        }
        return widgetListModel;
    }
}
