/*
 * Queues resource URLs per slot id and starts their downloads through ResourcePreloader, limiting
 * how many run at once. addUrls and addPreloadUrls merge URLs into a per-slot queue in
 * pendingUrls, and addCallback stores one callback per slot. startPendingTasks drains those
 * queues, giving each to a new ResourcePreloader with this manager as its listener. onTaskSuccess
 * and onTaskError then decrement runningTasks and notify the slot's callback, while failTask
 * reports an error code and clears the slot through removeTask. The single shared instance comes
 * from getInstance, and the flow counters are static fields shared by all of these methods.
 */
package com.pelderix.ads;

import android.app.Application;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.IOUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the preloader listener, so every ResourcePreloader started here reports back into the
 * counter and callbacks below.
 */
public final class PreloadManager implements ResourcePreloader.PreloadListener {
    // Branch counters; their parity selects the guarded paths below.
    private static int flowState;
    private static int flowSeed;

    /**
     * Built once in the static initializer; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final PreloadManager instance;

    /**
     * Counts preload tasks started by startPendingTasks that have not yet reported through
     * onTaskSuccess or onTaskError; startPendingTasks compares it against its limit.
     */
    private AtomicInteger runningTasks = new AtomicInteger(0);

    /**
     * Maps each slot id to the URLs waiting to start; the empty-string key holds URLs added
     * without a slot. A ConcurrentHashMap lets startPendingTasks remove entries while it iterates
     * the keys.
     */
    private Map<String, ConcurrentLinkedQueue<URL>> pendingUrls = new ConcurrentHashMap<>();

    /**
     * Holds one callback per slot id; the first one registered is kept until removeTask drops it.
     */
    private volatile Map<String, TaskCallback> callbacks = new HashMap<>();

    /**
     * onError carries a code from failTask, while onFinished carries the true or false outcome of
     * a preload run.
     */
    public interface TaskCallback {
        void onError(String error);

        void onFinished(boolean success);
    }

    static {
        flowState = 0;
        flowSeed = 1;
        instance = new PreloadManager();
        int next = flowSeed + 121;
        flowState = next % 128;
        if (next % 2 != 0) {
            ((PreloadManager) null).superHashCode();
        }
    }

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        int next = flowState + 75;
        flowSeed = next % 128;
        PreloadManager result;
        if (next % 2 == 0) {
            result = instance;
            int length = ((Object[]) null).length;
        } else {
            result = instance;
        }
        return result;
    }

    /**
     * Runs one pass over pendingUrls on the calling thread and does nothing if no Application is
     * available. Each slot's queue is removed and handed to a new ResourcePreloader. The pass
     * stops early when the running limit is reached or the network is unavailable, and any
     * exception ends it with a log line.
     */
    public void startPendingTasks() {
        int entry = flowState + 71;
        flowSeed = entry % 128;
        noApplication: {
            finished: {
                Exception error;
                failed: {
                    Application app;
                    Iterator<String> slotIdItr;
                    try {
                        if (entry % 2 == 0) {
                            app = ApplicationHolder.getApplication();
                            int crash = 24 / 0;
                        } else {
                            app = ApplicationHolder.getApplication();
                        }
                        // Without an Application nothing can be fetched, so all queues stay
                        // pending for a later call.
                        if (app == null) {
                            break noApplication;
                        }
                        slotIdItr = this.pendingUrls.keySet().iterator();
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                    while (true) {
                        try {
                            if (!slotIdItr.hasNext()) {
                                break finished;
                            }
                        } catch (Exception e) {
                            error = e;
                            break;
                        }
                        int step = flowSeed + 73;
                        flowState = step % 128;
                        String slotId;
                        offline: {
                            emptyQueue: {
                                try {
                                    if (step % 2 == 0) {
                                        slotId = slotIdItr.next();
                                        // The offline check comes before the queue is removed. The
                                        // slot is failed with code 1004 and the whole pass ends,
                                        // so later slots wait for another call; the queue survives
                                        // only if no callback is registered.
                                        if (IOUtil.isNetworkUnavailable(app)) {
                                            break offline;
                                        }
                                    } else {
                                        slotId = slotIdItr.next();
                                        boolean networkUnavailable = IOUtil.isNetworkUnavailable(app);
                                        ((PreloadManager) null).superHashCode();
                                        if (networkUnavailable) {
                                            break offline;
                                        }
                                    }
                                    // The queue is removed before the limit check. When the limit
                                    // ends the pass, this slot's URLs are put back for a later pass.
                                    ConcurrentLinkedQueue<URL> urlQueue = this.pendingUrls.remove(slotId);
                                    // A null queue means another caller removed this slot after
                                    // its key was read; the slot is skipped.
                                    if (urlQueue == null) {
                                        break emptyQueue;
                                    }
                                    // A new task is allowed while 4 or fewer are running. With 4
                                    // running, the check passes and the count becomes 5. With 5
                                    // running, the queue is put back and the pass ends.
                                    if (this.runningTasks.get() <= 4) {
                                        this.runningTasks.incrementAndGet();
                                        // The download runs on the executor pool; because this
                                        // manager is the listener, runningTasks is decremented
                                        // later in onTaskSuccess or onTaskError.
                                        new ResourcePreloader().preload(app, slotId, urlQueue, this);
                                        continue;
                                    }
                                    this.pendingUrls.put(slotId, urlQueue);
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                                // Too many running tasks: stop here.
                                int busy = flowState + 39;
                                flowSeed = busy % 128;
                                if (busy % 2 == 0) {
                                    ((PreloadManager) null).superHashCode();
                                }
                                return;
                            }
                            int skipped = flowSeed + 77;
                            flowState = skipped % 128;
                            continue;
                        }
                        int failing = flowSeed + 27;
                        flowState = failing % 128;
                        try {
                            if (failing % 2 != 0) {
                                // Code 1004 reaches the slot only if a callback is registered, and
                                // failTask then also drops the slot's queue and callback.
                                failTask(slotId, "1004");
                                ((PreloadManager) null).superHashCode();
                            } else {
                                failTask(slotId, "1004");
                            }
                        } catch (Exception e) {
                            error = e;
                            break;
                        }
                        int done = flowSeed + 55;
                        flowState = done % 128;
                        if (done % 2 != 0) {
                            int crash = 69 / 0;
                        }
                        return;
                    }
                }
                // Exceptions from the map, the iterator, the network check or the preloader start
                // all land here and end the pass.
                AdLogger.logThrowable("ResWorker startTask error : ", error);
            }
            int exit = flowState + 115;
            flowSeed = exit % 128;
            return;
        }
        int exit = flowState + 61;
        flowSeed = exit % 128;
        if (exit % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Stores the callback only when none is held for the slot; a second call with the same slot id
     * leaves the first callback in place.
     */
    void addCallback(String slotId, TaskCallback callback) {
        int next = flowState + 23;
        flowSeed = next % 128;
        if (next % 2 != 0) {
            if (this.callbacks.get(slotId) != null) {
                return;
            }
        } else {
            Object existing = this.callbacks.get(slotId);
            int length = ((Object[]) null).length;
            if (existing != null) {
                return;
            }
        }
        this.callbacks.put(slotId, callback);
        int after = flowSeed + 75;
        flowState = after % 128;
    }

    /**
     * Adds URLs that belong to no slot, under the empty-string key; ResourcePreloader names their
     * cache files with a -preload suffix, and no callback is looked up for them.
     */
    public void addPreloadUrls(Set<URL> urls) {
        int next = flowState + 125;
        flowSeed = next % 128;
        addUrls("", urls);
        int after = flowState + 5;
        flowSeed = after % 128;
    }

    /**
     * Merges the URLs into the slot's existing queue or a new one. The map is written after
     * addAll, so a new queue appears already filled. Duplicate URLs are kept, since a
     * ConcurrentLinkedQueue does not remove repeats.
     */
    void addUrls(String slotId, Set<URL> urls) {
        int next = flowSeed + 89;
        flowState = next % 128;
        ConcurrentLinkedQueue<URL> urlQueue = this.pendingUrls.get(slotId);
        if (urlQueue == null) {
            urlQueue = new ConcurrentLinkedQueue<>();
            int created = flowSeed + 71;
            flowState = created % 128;
        }
        urlQueue.addAll(urls);
        this.pendingUrls.put(slotId, urlQueue);
        int after = flowSeed + 33;
        flowState = after % 128;
        if (after % 2 != 0) {
            ((PreloadManager) null).superHashCode();
        }
    }

    /**
     * Removes both the slot's pending URLs and its callback; entries that are missing are skipped.
     */
    void removeTask(String slotId) {
        int next = flowSeed + 49;
        flowState = next % 128;
        if (this.pendingUrls.get(slotId) != null) {
            int removing = flowSeed + 85;
            flowState = removing % 128;
            this.pendingUrls.remove(slotId);
        }
        if (this.callbacks.get(slotId) != null) {
            int removing = flowState + 13;
            flowSeed = removing % 128;
            if (removing % 2 == 0) {
                this.callbacks.remove(slotId);
                ((PreloadManager) null).superHashCode();
                return;
            }
            this.callbacks.remove(slotId);
        }
    }

    /**
     * Calls the slot's onError and then removeTask; if no callback is registered, nothing is
     * reported and the slot's state is left untouched.
     */
    private void failTask(String slotId, String error) {
        int next = flowSeed + 47;
        flowState = next % 128;
        if (this.callbacks.get(slotId) == null) {
            int missing = flowSeed + 1;
            flowState = missing % 128;
        } else {
            this.callbacks.get(slotId).onError(error);
            removeTask(slotId);
        }
    }

    /**
     * Runs on a pool thread after a preload in which fewer than half the URLs failed. It frees one
     * running place and calls onFinished(true); the callback stays registered, so a later
     * addCallback for this slot is ignored.
     */
    @Override
    public void onTaskSuccess(String slotId) {
        int next = flowSeed + 111;
        flowState = next % 128;
        this.runningTasks.decrementAndGet();
        // The empty slot id used by addPreloadUrls has no callback to notify.
        if (!TextUtils.isEmpty(slotId)) {
            int lookup = flowSeed + 117;
            flowState = lookup % 128;
            TaskCallback cb = this.callbacks.get(slotId);
            if (cb != null) {
                int found = flowState + 5;
                flowSeed = found % 128;
                cb.onFinished(true);
            }
        }
        int after = flowSeed + 101;
        flowState = after % 128;
    }

    /**
     * Does the same bookkeeping as onTaskSuccess for a failed preload, after logging it; the
     * callback receives onFinished(false), not onError.
     */
    @Override
    public void onTaskError(String slotId, String errorMsg) {
        AdLogger.logMessage(" onTaskError  placementId is : " + slotId + " error:" + errorMsg);
        this.runningTasks.decrementAndGet();
        if (!TextUtils.isEmpty(slotId)) {
            int lookup = flowSeed + 11;
            flowState = lookup % 128;
            TaskCallback cb = this.callbacks.get(slotId);
            if (cb != null) {
                int found = flowState + 17;
                flowSeed = found % 128;
                cb.onFinished(false);
            }
        }
        int after = flowSeed + 103;
        flowState = after % 128;
        if (after % 2 != 0) {
            int crash = 80 / 0;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
