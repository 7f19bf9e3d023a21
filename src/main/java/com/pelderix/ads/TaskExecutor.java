/*
 * Provides one process-wide ScheduledThreadPoolExecutor, set up in the static initializer, and
 * runs submitted tasks on it; ResourcePreloader sends its download work through execute.
 */
package com.pelderix.ads;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskExecutor {
    // Branch counters; their parity selects the guarded paths below.
    private static int flowState;
    private static int flowSeed;

    private static final ScheduledThreadPoolExecutor threadPool;

    static {
        flowState = 0;
        flowSeed = 1;
        // Six core threads; threads beyond the core are dropped after 60 idle seconds.
        threadPool = new ScheduledThreadPoolExecutor(6);
        threadPool.setKeepAliveTime(60L, TimeUnit.SECONDS);
        threadPool.setMaximumPoolSize(30);
        // A rejected task is only logged and never run, so a listener waiting on it receives no
        // result.
        threadPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            private static int handlerState = 0;
            private static int handlerSeed = 1;

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                int start = handlerSeed + 11;
                handlerState = start % 128;
                AdLogger.logMessage("execute rejected");
                int next = handlerSeed + 71;
                handlerState = next % 128;
                if (next % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
            }
        });
        int next = flowSeed + 47;
        flowState = next % 128;
    }

    /**
     * Queues the task and returns at once; the task runs later on a pool thread, or goes to the
     * rejection handler above.
     */
    public static void execute(Runnable task) {
        int next = flowState + 69;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            threadPool.execute(task);
            int length = ((Object[]) null).length;
        } else {
            threadPool.execute(task);
        }
        int after = flowSeed + 17;
        flowState = after % 128;
        if (after % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }
}
