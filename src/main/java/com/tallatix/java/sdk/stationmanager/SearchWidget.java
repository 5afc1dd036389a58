package com.tallatix.java.sdk.stationmanager;

/**
 * Search box item on display page.
 *
 */
public interface SearchWidget extends WidgetBase {

	/**
	 * The URL of the page that shows the search results
	 */
	public String getSearchResultsPageURL();

	/**
	 * The text shown in the search box before the user types
	 */
	public String getPrefillText();

}
