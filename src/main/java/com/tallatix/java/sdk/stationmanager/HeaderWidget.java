package com.tallatix.java.sdk.stationmanager;

/**
 * Header item on display page.
 *
 */
public interface HeaderWidget extends WidgetBase {

	public String getHeaderText();

}
