package com.tallatix.java.sdk.stationmanager;

import java.util.List;

/**
 * A generic data source for other widgets.
 *
 */
public interface WidgetList {

	/**
	 * The page ID.
	 */
	public String getServerKey();
	
	/**
	 * A list of widgets that populate this page.
	 */
	public List getWidgetList();
}
