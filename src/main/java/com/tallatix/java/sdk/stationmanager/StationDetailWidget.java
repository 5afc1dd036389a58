/*
 * Read-only view of a widget on a station details page, exposing the station's identity,
 * descriptive text, image and content URLs, region, language and tag strings, and flags. It
 * extends WidgetBase, so it also gives its own data URL.
 */
package com.tallatix.java.sdk.stationmanager;

/**
 * Widget item on Station Details page (information page)
 *
 */
public interface StationDetailWidget extends WidgetBase {
	
	public String getStationId();
    
	public String getName();
	
	public String getSubHeader();

	public String getStationTitleShort();

	public String getLogoSmallUrl();

	public String getStationDescription();

	public String getCategoryPath();
	
	public boolean isExplicit();

	public boolean isDisabled();

	public int getPriority();

	public String getContentType();
	
	public String getContentUrl();

	public String getPartnerLogoUrl();

	public String getRegion();
	
	public String getLanguages();
	
	public String getTags();
	
	public boolean isUserPreset();
	
	public String getHighlight();
	
	public String getPublisherName();

	public String getStationHomePageUrl();

	public boolean isDeletable();
}
