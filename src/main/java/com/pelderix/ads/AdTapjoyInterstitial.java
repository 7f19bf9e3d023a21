/*
 * A video unit of type 10 that never fills. load reports "2001" through VideoAdManager.handleFail,
 * show and destroy do nothing, and checkPlacement always answers false.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

/** Tapjoy video unit: the Tapjoy SDK is not in this app, so a load has no fill. */
public class AdTapjoyInterstitial extends BaseVideoAdapter {
    private final String placementId;
    private final VideoAdManager listener;

    /**
     * The config is not kept.
     */
    public AdTapjoyInterstitial(AdConfig config, String placementId, VideoAdManager listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    @Override
    public String getAdType() {
        return "10";
    }

    @Override
    public void load(Activity activity) {
        // Fails synchronously on the caller's thread, so the manager hears of the failure before
        // load returns.
        listener.handleFail(activity, this, "2001", placementId);
    }

    @Override
    public void show(Activity activity) {
    }

    @Override
    public boolean checkPlacement(String placementId) {
        return false;
    }

    @Override
    public void destroy(Context context) {
    }
}
