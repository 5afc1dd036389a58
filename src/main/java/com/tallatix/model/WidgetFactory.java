/*
 * Converts SDK widgets into the objects this app keeps. Station detail, category and station list
 * widgets are wrapped in StationDetail, CategoryList and StationList, while header, search and
 * message widgets are returned unchanged.
 */
package com.tallatix.model;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.StationListWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;

public class WidgetFactory {
	/**
	 * A null input or a widget of any other type yields null, and WidgetListModel drops those. The
	 * first matching instanceof branch decides which wrapper is built.
	 */
	public static WidgetBase createWidgetModel(WidgetBase widget) {
		WidgetBase result = null;
		if (widget != null) {
			if (widget instanceof StationDetailWidget) {
				result = new StationDetail((StationDetailWidget)widget);
			} else if (widget instanceof HeaderWidget) {
				result = widget;
			} else if (widget instanceof SearchWidget) {
				result = widget;
			} else if (widget instanceof CategoryWidget) {
				result = new CategoryList((CategoryWidget)widget);
			} else if (widget instanceof StationListWidget) {
				result = new StationList((StationListWidget)widget);
			} else if (widget instanceof MessageWidget) {
				result = widget;
			}
		}
		return result;
	}

}
