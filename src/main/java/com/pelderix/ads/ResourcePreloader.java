/*
 * Downloads a queue of URLs in the background and reports the result to a PreloadListener. preload
 * rejects a null queue or a null context at once on the caller's thread. Otherwise it submits a
 * task to TaskExecutor that polls each URL and skips URLs whose cache is still valid. Other URLs
 * are fetched through HttpFileCache into FileUtil's root directory, and the task counts how many
 * come back null. The run ends with a single success or error call, chosen by the share of failed
 * URLs.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.FileUtil;

import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ResourcePreloader {
    // Branch counters; their parity selects the guarded paths below.
    private static int flowState = 0;
    private static int flowSeed = 1;

    /**
     * Receives at most one outcome per preload call: on the caller's thread for bad input, or on a
     * pool thread after the downloads.
     */
    public interface PreloadListener {
        void onTaskSuccess(String slotId);

        void onTaskError(String slotId, String error);
    }

    /**
     * A null listener makes this helper and notifySuccess do nothing.
     */
    private void notifyError(PreloadListener listener, String slotId, String error) {
        int next = flowSeed + 115;
        flowState = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (listener != null) {
            listener.onTaskError(slotId, error);
        }
        int after = flowState + 121;
        flowSeed = after % 128;
        if (after % 2 == 0) {
            ((ResourcePreloader) null).superHashCode();
        }
    }

    private void notifySuccess(PreloadListener listener, String slotId) {
        int next = flowState + 61;
        flowSeed = next % 128;
        if (listener != null) {
            int before = flowSeed + 117;
            flowState = before % 128;
            listener.onTaskSuccess(slotId);
            int after = flowState + 29;
            flowSeed = after % 128;
        }
    }

    /**
     * The queue is checked before the context, so a null queue reports "empty url" even when the
     * context is also null. Valid input is handed to TaskExecutor, and the method returns at once.
     */
    public void preload(final Context context, final String slotId, final ConcurrentLinkedQueue<URL> preloadUrls, final PreloadListener listener) {
        int entry = flowState + 107;
        flowSeed = entry % 128;
        if (preloadUrls == null) {
            int empty = flowState + 65;
            flowSeed = empty % 128;
            notifyError(listener, slotId, "empty url");
            int reported = flowSeed + 11;
            flowState = reported % 128;
        } else if (context != null) {
            TaskExecutor.execute(new Runnable() {

                private static int runState = 0;
                private static int runSeed = 1;

                @Override
                public void run() {
                    int start = runState + 31;
                    runSeed = start % 128;
                    // The size is read before polling because the loop empties the queue; the
                    // success rule below compares failures against this count.
                    int size = preloadUrls.size();
                    int counted = runSeed + 81;
                    runState = counted % 128;
                    int failCount = 0;
                    while (preloadUrls.size() > 0) {
                        int polled = runSeed + 27;
                        runState = polled % 128;
                        URL url = preloadUrls.poll();
                        // A URL whose cache is still valid is not fetched and does not count as a
                        // failure.
                        if (!CacheValidator.isCacheValid(context, url.toString())) {
                            int missing = runSeed + 33;
                            runState = missing % 128;
                            String cacheName;
                            // URLs without a slot get a -preload suffix on the name from
                            // CacheKeyUtil.md5, so their files stay apart from slot downloads of
                            // the same URL.
                            if (TextUtils.isEmpty(slotId)) {
                                int named = runState + 57;
                                runSeed = named % 128;
                                if (named % 2 != 0) {
                                    cacheName = CacheKeyUtil.md5(url.toString()).concat("-preload");
                                } else {
                                    cacheName = CacheKeyUtil.md5(url.toString()).concat("-preload");
                                    int crash = 16 / 0;
                                }
                                int suffixed = runSeed + 107;
                                runState = suffixed % 128;
                            } else {
                                cacheName = CacheKeyUtil.md5(url.toString());
                            }
                            // A null result from fetchFile counts as one failed URL.
                            if (HttpFileCache.getInstance().fetchFile(url, FileUtil.getRootFile(context), cacheName) == null) {
                                int failed = runState + 97;
                                runSeed = failed % 128;
                                failCount++;
                            }
                        }
                        int looped = runSeed + 115;
                        runState = looped % 128;
                    }
                    // Fewer than half may fail: with 1 URL none, with 4 at most 1, and with 5 at
                    // most 2. An empty queue has size 0, and 0 < 0 is false, so it always reports
                    // an error.
                    if (failCount * 2 < size) {
                        int succeeded = runSeed + 113;
                        runState = succeeded % 128;
                        notifySuccess(listener, slotId);
                    } else {
                        notifyError(listener, slotId, "res download error");
                    }
                    int finished = runSeed + 111;
                    runState = finished % 128;
                }
            });
            int queued = flowState + 63;
            flowSeed = queued % 128;
        } else {
            int noContext = flowState + 77;
            flowSeed = noContext % 128;
            if (noContext % 2 == 0) {
                notifyError(listener, slotId, "empty context");
                int crash = 49 / 0;
            } else {
                notifyError(listener, slotId, "empty context");
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
