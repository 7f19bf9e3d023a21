/*
 * Builds one campaign's list of preload resources and hands it to WebResourceCache, passing the
 * adapter, which implements PreloadManager.TaskCallback, along with its placement id. A campaign
 * with a null or empty impression tracker list is not preloaded. Both that case and any exception
 * are reported to the adapter's listener as failure 2001.
 */
package com.pelderix.ads;

import java.util.ArrayList;
import java.util.List;

class PreloadTask implements Runnable {
    final AdtLoadCallback loadCallback;
    final Campaign ad;

    PreloadTask(AdtLoadCallback loadCallback, Campaign ad) {
        this.loadCallback = loadCallback;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            List<String> impTrackers = ad.getImpTrackers();
            if (impTrackers != null && !impTrackers.isEmpty()) {
                List<String> resources = new ArrayList<>();
                String resourceMd5 = ad.getResourceMd5();
                String playUrl = ad.getPlayUrl();
                String mainImgUrl = ad.getMainImgUrl();
                // The list holds the MD5, the play URL and the main image URL in that order,
                // followed by every impression tracker.
                resources.add(resourceMd5);
                resources.add(playUrl);
                resources.add(mainImgUrl);
                resources.addAll(ad.getImpTrackers());
                WebResourceCache.preloadPlacementResources(loadCallback.context.getApplicationContext(), loadCallback.adt.placementId, resources, loadCallback.adt);
            } else {
                AdLogger.logMessage("empty resources stop load");
                // The adapter is told, as AdtLoadCallback does for the same ad.
                loadCallback.adt.listener.onFail(loadCallback.adt, "2001");
                return;
            }
        } catch (Exception e) {
            loadCallback.adt.listener.onFail(loadCallback.adt, "2001");
            AdLogger.logThrowable("AdTInterstitial load erro", e);
        }

    }

}
