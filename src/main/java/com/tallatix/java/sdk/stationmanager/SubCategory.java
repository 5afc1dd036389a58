package com.tallatix.java.sdk.stationmanager;

/**
 * Defines the sub categories of category.
 * 
 */
public interface SubCategory {

	/**
	 * The name of the sub category
	 */
	public String getSubCategoryName();
	
	/**
	 * Instances are built by SubCategoryImpl.fromJSONObject while a category widget is populated.
	 */
	public String getQueryStringURL();

}
