/*
 * Blocks the calling thread by polling a volatile flag every 200 ms until another thread sets
 * hasFinished or a limit passes.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.log.ALog;

/**
 * Waits until a response has arrived or the wait runs out.
 */
public class ResponseWaiterImpl implements ResponseWaiter
{
	private int retryMaxTime = 75;
	@SuppressWarnings("unused")
	private static final String TAG = "ResponseWaiterImpl";

    public void waitForResponse()
    {
        try {
        // Allows up to 75 sleeps of 200 ms, about 15 seconds in all. The counter is not reset, so
        // later calls on the same instance get only what remains.
        while(!hasFinished && retryMaxTime > 0) {
            Thread.sleep(200);
            retryMaxTime--;
        }
        } catch (InterruptedException e) {
            ALog.t(TAG, "wait block interrupted" , e);
            Thread.currentThread().interrupt();
        }
    }

    public volatile boolean hasFinished;
    public long startWaitTime;
    
    public void waitForResponse(long timeoutInSeconds) {
    	try {
    	while(!hasFinished) {
    		Thread.sleep(200);
    		// startWaitTime is compared in epoch seconds: with 1000 and a timeout of 10, the wait
    		// ends once the clock reaches 1010.
    		if(startWaitTime + timeoutInSeconds <= System.currentTimeMillis() / 1000) {
    			return;
    		}
    	} 
    	} catch (InterruptedException e) {
    		ALog.t(TAG, "wait block interrupted", e);
    		Thread.currentThread().interrupt();
    	}
    }
    
}
