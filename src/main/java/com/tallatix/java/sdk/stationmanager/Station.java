/*
 * Read-only view of one station entry: its id, name, query string, short info, priority, flags and
 * highlight text. Implementations decide how the values are filled.
 */
package com.tallatix.java.sdk.stationmanager;

/**
 * Station item on display page.
 *
 */
public interface Station {

	public String getStationQueryString();
	
    public String getId();

	public String getName();
	
	public String getShortStationInfo();
	
	public int getPriority();
	
	public boolean isExplicit();

	public boolean isDisabled();

	public int getNearby();

	public boolean isPreset();

	public String getHighlight();
	
	 
}
