/*
 * One static pool of four core threads runs both immediate and delayed SDK tasks. schedule returns
 * a future that the caller can cancel.
 */
package com.norlanex.mdt.sdk.shell;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The SDK's background pool: loads, requests and timers. */
public final class LoadExecutor {

    /**
     * A ScheduledThreadPoolExecutor keeps to its core size, so at most four tasks run at once and
     * the rest wait in the queue.
     */
    private static final ScheduledExecutorService POOL = new ScheduledThreadPoolExecutor(4);

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        return POOL.schedule(runnable, delay, unit);
    }
}
