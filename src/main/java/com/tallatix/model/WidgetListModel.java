/*
 * Holds a server key and an app-side widget list built from an SDK WidgetList, with each widget
 * converted by WidgetFactory.
 */
package com.tallatix.model;

import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;

import java.util.ArrayList;
import java.util.List;

public class WidgetListModel extends SyncableModel{

	private String mServerKey;
	private List<WidgetBase> mWidgetList;
	
	/**
	 * Leaves both the key and the list null until the setters run.
	 */
	public WidgetListModel() {
		super();
	}

	/**
	 * Widgets for which the factory returns null, whether null or of an unhandled type, are
	 * skipped. The list can therefore be shorter than the source list.
	 */
	public WidgetListModel(WidgetList wl) {
		mServerKey = wl.getServerKey();
		mWidgetList = new ArrayList<WidgetBase>();
		for (WidgetBase w : (List<WidgetBase>) wl.getWidgetList()) {
			WidgetBase newWidget = WidgetFactory.createWidgetModel(w);
			if (newWidget != null) {
				mWidgetList.add(newWidget);
			}
		}
	}

	public String getServerKey() {
		return mServerKey;
	}

	public void setServerKey(String serverKey) {
		this.mServerKey = serverKey;
	}

	public List<WidgetBase> getWidgetList() {
		return mWidgetList;
	}

	public void setWidgetList(List<WidgetBase> widgetList) {
		this.mWidgetList = widgetList;
	}

}
