package com.tallatix.java.sdk;

/**
 * Buffering state of a media: times are in seconds, sizes in bytes.
 */
public interface TimeRange {

    public double getAvailableTime();

    public long getCurrentBytes();

    public double getCurrentTime();

    public double getStartTime();

    public double getAvailableBuffer();

    public long getTotalBytes();

    public double getDuration();
}
