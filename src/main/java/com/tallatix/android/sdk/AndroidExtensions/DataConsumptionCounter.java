package com.tallatix.android.sdk.AndroidExtensions;

/**
 * A no-op implementation of {@link com.tallatix.java.sdk.DataConsumptionCounter}.
 */
public class DataConsumptionCounter implements com.tallatix.java.sdk.DataConsumptionCounter
{
	/**
	 * Every call is ignored, so no data use is ever counted.
	 */
	@Override
	public void incrementDataConsumption(long totalBytes, boolean isUpload) 
	{
		// Do nothing. See the comments above
	}
}
