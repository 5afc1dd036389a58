/*
 * Immutable value object holding the coordinates, units, language and detail flag that
 * DefaultWeatherProcessor reads to build the weather JSON. Every instance reports the request name
 * "WEATHER".
 */
package com.tallatix.java.sdk.impl.api.weather;

import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.impl.api.ApiRequest;

public class WeatherApiRequest implements ApiRequest {

	private static final String NAME = "WEATHER";

	private final double mLatitude;
	private final double mLongitude;
	private final MeasureUnits mMeasureUnits;
	private final String mLanguage;
	private final boolean mIsDetailed;

	public WeatherApiRequest(double latitude, double longitude,
			MeasureUnits units, String language, boolean isDetailed) {
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mMeasureUnits = units;
		// The language is stored as given, with no check for null or format.
		this.mLanguage = language;
		this.mIsDetailed = isDetailed;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public double getLattitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public MeasureUnits getUnits() {
		return mMeasureUnits;
	}

	public boolean isDetailed() {
		return mIsDetailed;
	}

	@Override
	public String getRequestName() {
		return NAME;
	}

}
