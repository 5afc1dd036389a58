/*
 * Holds a media's playback and buffering figures behind the TimeRange interface as plain mutable
 * fields, filled by the constructor or setters and read back by getters. Equality and hashing use
 * only the available buffer, current time and start time. A static helper maps a millisecond
 * offset to a byte offset by linear proportion.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.TimeRange;

/**
 * Store the buffering state of a media. Contains the available buffered time
 * and the current play time.
 * 
 */
public class TimeRangeImpl implements TimeRange {

    /**
     * Shared instance with every field zero; because it is typed as TimeRange, callers need a cast
     * to reach the setters.
     */
    public static final TimeRange EMPTY_TIME_RANGE = new TimeRangeImpl();

    private double mAvailableBuffer;
    private double mCurrentSecond;
    private double mStartSecond;
    private long mTotalBytes;
    /**
     * No constructor argument fills this field, so it stays 0 until setCurrentBytes is called.
     */
    private long mCurrentBytes;
    private double mDurationSecond;

    /**
     * Constructor
     */
    public TimeRangeImpl() {
        this(0.0, 0.0, 0L, 0.0, 0.0);
    }

    /**
     * The availableTime argument is stored as the duration, and getAvailableTime returns that
     * duration times availableBuffer.
     */
    public TimeRangeImpl(double start, double currPosition, long totalBytes,
            double availableTime, double availableBuffer) {
        this.mAvailableBuffer = availableBuffer;
        this.mCurrentSecond = currPosition;
        this.mStartSecond = start;
        this.mTotalBytes = totalBytes;
        this.mDurationSecond = availableTime;
    }

    @Override
    public double getAvailableTime() {
        // Product of the two fields: a buffer of 0.5 with a duration of 120.0 gives 60.0.
        return mAvailableBuffer * mDurationSecond;
    }

    @Override
    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    @Override
    public double getCurrentTime() {
        return mCurrentSecond;
    }

    @Override
    public double getStartTime() {
        return mStartSecond;
    }

    @Override
    public double getAvailableBuffer() {
        return mAvailableBuffer;
    }

    @Override
    public long getTotalBytes() {
        return mTotalBytes;
    }

    @Override
    public double getDuration() {
        return mDurationSecond;
    }

    public void setAvailableBuffer(double availableBuffer) {
        this.mAvailableBuffer = availableBuffer;
    }

    public void setStartTime(double start) {
        this.mStartSecond = start;
    }

    public void setAvailableTime(double availableTime) {
        // Writes the duration field, so it changes both getDuration and the scaled result of
        // getAvailableTime.
        this.mDurationSecond = availableTime;
    }

    public void setCurrentTime(double currentTime) {
        this.mCurrentSecond = currentTime;
    }

    public void setTotalBytes(long totalBytes) {
        this.mTotalBytes = totalBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.mCurrentBytes = currentBytes;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof TimeRangeImpl) {
            TimeRangeImpl tm = (TimeRangeImpl) object;
            // Total bytes, current bytes and duration are ignored, so objects that differ only in
            // those fields compare equal.
            if (this.mAvailableBuffer == tm.getAvailableBuffer() &&
                    this.mCurrentSecond == tm.getCurrentTime() &&
                    this.mStartSecond == tm.getStartTime()) {
                equals = true;
            } else {
                equals = false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. Adding 0.0 turns -0.0 into 0.0, which equals
        // treats as the same value.
        int result = Double.valueOf(mAvailableBuffer + 0.0).hashCode();
        result = 31 * result + Double.valueOf(mCurrentSecond + 0.0).hashCode();
        result = 31 * result + Double.valueOf(mStartSecond + 0.0).hashCode();
        return result;
    }

    /**
     * Convert a time offset in ms into a byte offset.
     * 
     * @param lastKnownDuration
     * @param lastKnownContentLength
     * @param offsetInMsec
     * @return byte offset, or 0 if duration or content length is not positive
     * */
    public static long calculateByteOffset(long lastKnownDuration, long lastKnownContentLength,
            long offsetInMsec) {
        long offsetInBytes = 0;
        // A non-positive duration or length returns 0 and also keeps the division from dividing by
        // zero.
        if (lastKnownDuration > 0 && lastKnownContentLength > 0) {
            // Multiplying first keeps precision under integer division: 30000 ms of a 600000 ms,
            // 10000000-byte stream gives 500000; a product past Long.MAX_VALUE wraps.
            offsetInBytes = offsetInMsec * lastKnownContentLength / lastKnownDuration;
        }
        return offsetInBytes;
    }

}
