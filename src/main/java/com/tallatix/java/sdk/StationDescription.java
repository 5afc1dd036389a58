/*
 * Describes a station's metadata: names, explicit and featured flags, tags and about text, cache
 * policy, class and ids, icon and logo URLs, a prefetch limit, a description version, a preset
 * index and custom parameters.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.impl.CustomParams;

import java.util.HashMap;

public interface StationDescription {

	public abstract String getName();

	public abstract String getLongName();

	public abstract boolean getExplicit();
	
	public abstract boolean isFeatured();

	public abstract String getPhoneticNames();

	public abstract String getTags();

	public abstract String getAbout();

	public abstract CacheHint getStationCachePolicy();

	public abstract String getStationClass();

	public abstract String getSmId();

	public abstract String getStationContentProviderName();

	public abstract String getTitleName();

	public abstract String getConfigAppUrl();

	public abstract int getPrefetchMax();

	public abstract String getDescriptionVersion();

	/**
	 * The like and dislike icon getters take a Station argument, while getIconURL does not.
	 */
	public abstract String getDislikeIconURL(Station station);

	public abstract String getLikeSelectedIconURL(Station station);

	public abstract String getDislikeSelectedIconURL(Station station);

	public abstract String getIconURL();

	public abstract int getPresetIndex();

	public abstract String getContentProviderLogoURL();
	
	/**
	 * Custom parameters come both as a typed CustomParams and, from getCustomParams, as a raw
	 * HashMap.
	 */
	public abstract CustomParams getStationCustomParams();
	
	public abstract HashMap getCustomParams();

	public abstract String getLikeIconURL(Station station);
}
