package com.tallatix.java.sdk.stationmanager;

/**
 * Message item on display page.
 *
 */
public interface MessageWidget extends WidgetBase {

	public String getMessageStr();

}
