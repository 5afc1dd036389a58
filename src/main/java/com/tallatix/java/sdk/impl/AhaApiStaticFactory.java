/*
 * Builds a fixed lookup from AhaApiEnum to the singleton of each API (station manager, search,
 * weather) once, in the static initializer, and exposes it through the single Instance and getApi.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.search.SearchApi;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApi;
import com.tallatix.java.sdk.impl.api.weather.WeatherApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Holds the AhaApi instances, keyed by AhaApiEnum.
 *
 */
public final class AhaApiStaticFactory {

	public final static AhaApiStaticFactory Instance;
	
	private static final Map apis;
	
	static {
		// Setup Api map
		apis = new HashMap();
		
		apis.put(AhaApiEnum.STATION_MANAGER ,  StationManagerApi.getInstance());
		apis.put(AhaApiEnum.SEARCH ,  SearchApi.getInstance());
		apis.put(AhaApiEnum.WEATHER ,  WeatherApi.getInstance());
		
		Instance = new AhaApiStaticFactory();
	}
	
	private AhaApiStaticFactory() {
		
	}
	
	/**
	 * 
	 * Returns the AhaApi object matching the AhaApiEnum
	 *
	 */
	public AhaApi getApi(AhaApiEnum aae){
			// Returns null for any enum value other than the three registered above.
			return (AhaApi)apis.get(aae);
	}
}
