package com.tallatix.java.sdk.stationmanager;

/**
 * Base widget from which many others derive.
 *
 */
public interface WidgetBase {


	/**
	 * The URL to the data for this widget.
	 */
	public String getDataUrl();	
	
}
