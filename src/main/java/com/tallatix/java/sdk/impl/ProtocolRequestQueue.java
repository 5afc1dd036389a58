package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.log.ALog;

import java.util.Vector;

/**
 * Runs protocol requests: on Android each on its own thread, elsewhere one
 * after another on a single worker thread.
 */
class ProtocolRequestQueue
{
    private static final String TAG = "ProtocolRequestQueue";
    private Vector              queue;
    private Thread              workProcessor;
    private Platform            platform = null;
    
    public ProtocolRequestQueue(Platform platform) 
    {
        ALog.d(TAG, "ProtocolRequestQueue()");
        queue = new Vector(3, 2);
        this.platform = platform;
    }

    /**
     * On Android each request gets its own thread at once, so requests may run concurrently and
     * finish in any order. Elsewhere requests are appended and run in order on one worker, which
     * is started only when none is running.
     */
    public void addRequest(ProtocolRequest request) 
    {
        if(platform == Platform.ANDROID)
        {
            Thread t = new Thread(request);
            t.start();
        }
        else
        {
            synchronized (queue)
            {
                queue.add(request);
                
                if (workProcessor == null) 
                {
                    workProcessor = new Thread(runnable, "ProtocolWorkProcessorThread");
                    workProcessor.start();
                }
            }
        }
    }

    /**
     * Drains the queue until it is empty, then clears workProcessor so the next addRequest starts
     * a new worker.
     */
    private Runnable runnable = new Runnable() 
    {
        public void run() 
        {
            ALog.d(TAG, "ProtocolRequestQueue.run enter");
            
            ProtocolRequest item = getNext();
            
            while (item != null) 
            {
                ALog.d(TAG, "ProtocolRequestQueue.run top of loop ");
                item.run();
                item = getNext();
            }
            
            ALog.d(TAG, "ProtocolRequestQueue.run exit");
        }
    };

    /**
     * Takes from the front, so requests run first in, first out. Returns null when the queue is
     * empty, which ends the worker loop; in that case workProcessor is cleared under the same lock.
     */
    private ProtocolRequest getNext() 
    {
        ProtocolRequest item = null;
        
        synchronized (queue)
        {
            if(queue.size() > 0) 
            {
                item = (ProtocolRequest) queue.remove(0);
            }
            else
            {
                workProcessor = null;
            }
        }
        
        return item;
    }
}
