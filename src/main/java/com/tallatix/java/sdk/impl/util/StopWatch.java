package com.tallatix.java.sdk.impl.util;

/**
 * A software stop watch based on System.currentTimeMillis().
 * <p>
 * Supports calls to <code>start</code> <code>stop</code> <code>pause</code> and
 * <code>resume</code>.
 * <p>
 * Calls to <code>start</code> reset the elapsed time to 0 and begin timing.
 * Calls to <code>stop</code> add the time recorded since <code>start</code>
 * or <code>resume</code> was called to the existing recorded elapsed time.
 * <p>
 * Calls to <code>pause</code> are the same as <code>stop</code> except no
 * elapsed time is generated until <code>resume</code> is called.
 */
public class StopWatch
{
    private static final boolean DEBUG = false;

    private static final String TAG = StopWatch.class.getSimpleName();

    // singleton
    public static StopWatch Instance = new StopWatch();
    
    /**
     * Contruct an empty StopWatch.
     */
    public StopWatch()
    {
        reset();
    }

    /**
     * Reset member variables to their default values.
     */
    public void reset()
    {
        startTimeInMilliseconds_ = 0L;
        stopTimeInMilliseconds_ = 0L;
        elapsedTimeInMilliseconds_ = 0L;
    }

    /**
     * Start the stop watch.
     * <p>
     * Acts to reset the elapsed time to 0, cancelling any prior call to pause
     * and recording the current time in milliseconds.
     */
    public void start()
    {
        startTimeInMilliseconds_ = System.currentTimeMillis();

        // because we are resetting the elapsed time.
        elapsedTimeInMilliseconds_ = 0L;
    }

    /**
     * Stop the stop watch if it has been started and is not paused.
     * <p>
     * Adds the time since the last start, resume or stop to the elapsed time
     * and records the current time in milliseconds as the new start time.
     * <p>
     * To reset the elapsed time call <code>reset()</code> or
     * <code>start()</code>.
     */
    public void stop()
    {
        // stop requires that a corresponding start/resume has been called
        if (this.startTimeInMilliseconds_ != 0)
        {
            // Moving the start to now lets repeated stops accumulate without double counting.
            // Start at 1000 and stop at 1500 gives 500; a further stop at 1800 gives 800.
            this.stopTimeInMilliseconds_ = System.currentTimeMillis();
            this.elapsedTimeInMilliseconds_ += (this.stopTimeInMilliseconds_ - this.startTimeInMilliseconds_);
            this.startTimeInMilliseconds_ = stopTimeInMilliseconds_;
        }
    }

    /**
     * Has the same effect as stop, except that no elapsed time is created
     * until <code>resume</code> is called.
     */
    public void pause()
    {
        // Precondition: the watch is running. If start is 0 (paused or never started), the whole
        // current clock value is added to the elapsed time.
        this.stopTimeInMilliseconds_ = System.currentTimeMillis();
        this.elapsedTimeInMilliseconds_ += (this.stopTimeInMilliseconds_ - this.startTimeInMilliseconds_);
        // A start time of 0 marks the paused state, which stop and resume test for.
        this.startTimeInMilliseconds_ = 0L;
    }

    /**
     * Continues timing after a <code>pause</code>; does nothing while the
     * timer is running.
     */
    public void resume()
    {
        // Also begins timing after reset, because reset leaves the start time at 0.
        if (this.startTimeInMilliseconds_ == 0)
        {
            this.startTimeInMilliseconds_ = System.currentTimeMillis();
        }
    }

    /**
     * Start a new run of this timer. Acts the same as <code>start()</code>;
     */
    public void restart()
    {
        // Unlike start alone, this also clears the recorded stop time.
        reset();
        start();
    }

    /**
     * Get the current accumulated elapsed time in milliseconds. Time since the
     * last <code>stop()</code> or <code>pause()</code> is not included.
     * 
     * @return accumulated elapsed time.
     */
    public long elapsedMilliseconds()
    {
        return this.elapsedTimeInMilliseconds_;
    }

    /**
     * Return time elapsed since the current run started.
     * 
     * @return milliseconds since the recorded start time
     */
    public long elapsedRunningTimeMilliseconds()
    {
        // Precondition: the watch is running. While paused the start time is 0, so this returns
        // the raw clock value.
        return System.currentTimeMillis() - this.startTimeInMilliseconds_;
    }

    /**
     * Get the current accumulated elapsed time in whole seconds. Time since
     * the last <code>stop()</code> or <code>pause()</code> is not included.
     * 
     * @return accumulated elapsed time.
     */
    public long elapsedSeconds()
    {
        // Integer division truncates, so 1999 ms gives 1.
        return elapsedMilliseconds() / 1000L;
    }

    /**
     * Convert current accumulated elapsed time to printable text in the format
     * x:mm:ss.mmm, where the x field contains the hours, unconstrained, mm is
     * minutes and ss is seconds, both constrained to 2 digits, and mmm is
     * milliseconds.
     * 
     * @return printable elapsed time.
     */
    public String elapsedTimeString()
    {
        return elapsedTimeString(elapsedMilliseconds());
    }

    /**
     * Convert current running elapsed time to printable text. See
     * <code>elapsedTimeString()</code> for the format.
     * 
     * @return running elapsed time in printable form
     */
    public String elapsedRunningTimeString()
    {
        // When running, pausing folds the running time into the accumulated total before formatting,
        // so calling this changes elapsedMilliseconds. Resuming then continues timing.
        boolean running = this.startTimeInMilliseconds_ != 0;
        if (running)
        {
            pause();
        }
        String elapsedTime = elapsedTimeString();
        if (running)
        {
            resume();
        }

        return elapsedTime;
    }

    /**
     * Convert duration to printable text in the format x:mm:ss.mmm, where
     * the x field contains the hours, unconstrained, mm is minutes and ss is
     * seconds, both constrained to 2 digits, and mmm is milliseconds.
     * 
     * @return printable elapsed time.
     */
    public static String elapsedTimeString(long duration)
    {
        long et = duration;
        // Example: 3723045 ms gives 3723 s, then 1 hour, 2 minutes, 3 seconds and 45 ms, printed
        // as "1:02:03.045".
        long seconds = et / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        
        seconds = (seconds % 60);
        long milliseconds = duration % 1000;

        StringBuffer buffer = new StringBuffer();
        buffer.append(String.valueOf(hours));
        buffer.append(':');
        buffer.append(twoChar((int)minutes));
        buffer.append(':');
        buffer.append(twoChar((int)seconds));
        buffer.append('.');
        buffer.append(threeChar((int)milliseconds));

        return buffer.toString();
    }

    /**
     * Builds the plain text form of the elapsed time; the result is not used.
     */
    public void printlnElapsedTime()
    {
        StringBuffer buffer = new StringBuffer("Elapsed time: ");
        String elapsedTimeString = elapsedTimeString();
        buffer.append(elapsedTimeString);

            buffer.toString();
    }

    /**
     * Internal helper that returns integers from 0 to 9 as 2 char zero leading
     * fields. 100 returns "100".
     * 
     * @param value
     * @return zero padded text
     */
    protected static String twoChar(int value)
    {
        StringBuffer buffer= new StringBuffer();
        if (value < 10)
        {
            buffer.append('0');
        }
        buffer.append(Integer.toString(value));

        return buffer.toString();
    }

    /**
     * Internal helper that returns integers from 0 to 99 as 3 char zero leading
     * fields. 100 returns "100". Keeps time formatting consistent, eg
     * 10:20:30.010 instead of 10:20:30.10.
     * 
     * @param value
     * @return zero padded text
     */
    protected static String threeChar(int value)
    {
        StringBuffer buffer= new StringBuffer();
        if (value < 10)
        {
            buffer.append("00");
        }
        else if (value < 100)
        {
            buffer.append('0');
        }
        buffer.append(Integer.toString(value));

        return buffer.toString();
    }

    private long startTimeInMilliseconds_ = 0L;

    private long stopTimeInMilliseconds_ = 0L;

    private long elapsedTimeInMilliseconds_ = 0L;

}
