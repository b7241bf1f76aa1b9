/*
 * Runs requests on one worker thread in submission order and posts each result to the main looper
 * for its listener. A generation counter is captured when a request is queued, which lets
 * cancelRequests drop results that arrive later without interrupting work that is running.
 */
package com.nativex.monetization.communication;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.nativex.common.Log;

/**
 * Runs the SDK's requests one at a time off the main thread and hands each result to its
 * listener on the main thread.
 */
public class AsyncTaskManager {
    /**
     * One core thread, one maximum thread and an unbounded queue: the pool never grows, and tasks
     * wait in FIFO order.
     */
    private static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    /** Raised by cancelRequests; a result from an earlier generation is dropped. */
    private static volatile int generation = 0;

    /** The listener, where not null, gets the result, or null where the request threw. */
    public static <T> void execute(final Callable<T> request, final Consumer<T> listener) {
        // Captured on the caller's thread at queue time; any cancel after this point makes the
        // request's result stale.
        final int requestGeneration = generation;
        executor.execute(() -> {
            T result = null;
            try {
                result = request.call();
            } catch (Exception e) {
                Log.d("AsyncTaskManager: request failed: " + e);
            }
            final T response = result;
            mainThread.post(() -> {
                // Compared on the main thread at delivery, so a cancel between completion and
                // delivery still drops the result.
                if (listener != null && requestGeneration == generation) {
                    listener.accept(response);
                }
            });
        });
    }

    /** Drops the requests not yet run; the listeners of those under way are not called. */
    public static void cancelRequests() {
        // Clearing the queue removes tasks that have not started. The running task continues, but
        // raising the counter hides its result.
        executor.getQueue().clear();
        generation++;
    }
}
