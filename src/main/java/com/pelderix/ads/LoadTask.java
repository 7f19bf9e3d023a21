/*
 * Preloads a campaign's resources on TaskExecutor for the owning ad's placement.
 */
package com.pelderix.ads;

/**
 * Runs on TaskExecutor; the preload result reaches the owner through its PreloadManager.TaskCallback
 * methods.
 */
class LoadTask implements Runnable {
    final LoadCallback callback;
    final Campaign ad;

    LoadTask(LoadCallback loadCallback, Campaign ad) {
        this.callback = loadCallback;
        this.ad = ad;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // With null or empty resources the task only logs, and the owner gets no result.
            if (this.ad.getResources() == null) {
                AdLogger.logMessage("empty resources stop load");
                return;
            }
            if (!this.ad.getResources().isEmpty()) {
                // The application context is used rather than the caller's context.
                WebResourceCache.preloadPlacementResources(this.callback.context.getApplicationContext(), this.callback.owner.placementId, this.ad.getResources(), this.callback.owner);
                return;
            }
            AdLogger.logMessage("empty resources stop load");
        } catch (Exception e) {
            // Any exception reports failure code 2001 to the host, the same code LoadCallback
            // sends.
            this.callback.owner.host.onFail(this.callback.owner, "2001");
            AdLogger.logThrowable("interactive load erro", e);
        }
    }
}
