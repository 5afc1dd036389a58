package com.tallatix.android.logger.channel;

/**
 * A link that Logger copies its output to.
 */
public interface Channel {

    boolean setup();

    /**
     * Sends the first size bytes of buff; returns size, or -1 when the write failed.
     */
    int write(byte buff[], int size);

    boolean shutdown();

    boolean listen();

    /**
     * Sets the host the channel sends to; an empty address closes it.
     */
    void setHostAddr(String addr);
}
