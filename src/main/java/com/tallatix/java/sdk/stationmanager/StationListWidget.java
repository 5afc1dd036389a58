package com.tallatix.java.sdk.stationmanager;

import java.util.List;

/**
 * Station list item on display page.
 *
 */
public interface StationListWidget extends WidgetBase {

	public String getServerKey();

	public String getSubHeader();

	public String getBaseStationURL();

	public String getMoreStationText();

	public String getMoreStationPageUrl();

	public String getMoreStationDataUrl();

	public int getTotalCount();

	/**
	 * Returns a collection of Station objects.
	 */
	public List getStationList();

}
