package com.tallatix.java.sdk.stationmanager;

import java.util.List;

/**
 * Category widget items on Category page (companion object)
 *
 */
public interface CategoryWidget extends WidgetBase {
	
	/**
	 * The category name
	 */
	public String getServerKey();

	/**
	 * The subheader (e.g. "Trending on Pandora!")
	 */
	public String getSubHeader();

	/**
	 * The custom URL for this category page
	 */
	public String getPageBaseUrl(); // USe getDataURL to get category specific data

	/**
	 * Returns a collection of SubCategory objects.
	 */ 
	public List getSubCategoriesList();
	
}
