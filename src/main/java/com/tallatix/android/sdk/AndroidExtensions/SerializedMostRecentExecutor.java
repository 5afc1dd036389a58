package com.tallatix.android.sdk.AndroidExtensions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs submitted tasks one at a time on a single thread. Submitting a task attempts
 * to cancel the previously submitted task (without interrupting it if it is already running),
 * so that preferably only the most recently submitted task gets executed.
 */
public class SerializedMostRecentExecutor {
    private ExecutorService mExecutorService;
    private Future<?> mFuture;
    private Object mFutureLock = new Object();

    public SerializedMostRecentExecutor() {
        // A single worker thread means tasks never overlap. A new task waits behind whichever one
        // is running.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public void submit (Callable<?> callable) throws RejectedExecutionException, NullPointerException {
        // Cancelling first drops the previous task if it is still queued. If it is already
        // running, it finishes, and the new task runs after it.
        cancel(false);
        Future<?> future = mExecutorService.submit(callable);
        setFuture(  future );
    }

    public void submit (Runnable run) throws RejectedExecutionException, NullPointerException {
        cancel(false);
        Future<?> future = mExecutorService.submit(run);
        setFuture( future );
    }

    /**
     * Attempts to cancel execution of the most recently submitted task.
     * @param mayInterruptIfRunning ignored; a running task is never interrupted.
     * @return false if the task could not be cancelled, typically because it has already completed
     * normally, or if there's no Future; true otherwise
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (mFutureLock) {
            boolean status = false;
            if (mFuture != null) {
                status = mFuture.cancel(false);
            }
            return status;
        }
    }

    private void setFuture(Future<?> future){
        synchronized (mFutureLock) {
            mFuture = future;
        }
    }
}
