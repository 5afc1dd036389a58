package com.tallatix.java.sdk;

/**
 * Counts the data the SDK sends and receives.
 */
public interface DataConsumptionCounter {

    public void incrementDataConsumption(long totalBytes, boolean isUpload);
}
