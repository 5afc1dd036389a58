package com.tallatix.java.sdk.impl.api;

/**
 * Keys of the AhaApi instances held by AhaApiStaticFactory.
 */
public enum AhaApiEnum {
	STATION_MANAGER,
	SEARCH,
	WEATHER
}
