/*
 * Receives the campaign for an AdtInterstitial load. While the load has not expired, it stores the
 * campaign and starts a PreloadTask on TaskExecutor when there are impression trackers; otherwise
 * it fails the adapter's listener with "2001". A request error always fails with "2001".
 */
package com.pelderix.ads;

import android.content.Context;

/**
 * Carries the load's context and adapter from the campaign request to preloading.
 */
class AdtLoadCallback implements CampaignCache.CampaignCallback {

    /**
     * This callback is handed to PreloadTask together with the campaign, so both fields travel
     * with it.
     */
    final AdtInterstitial adt;
    final Context context;

    AdtLoadCallback(AdtInterstitial adt, Context context) {
        this.adt = adt;
        this.context = context;
    }

    @Override
    public void onCampaign(Campaign ad) {
        // a campaign arriving after the load was stopped is ignored
        if (!adt.expired.get()) {
            // The response is stored before the trackers are validated.
            adt.adResponse = ad;
            if (ad.getImpTrackers() != null) {
                if (!ad.getImpTrackers().isEmpty()) {
                    // Preloading runs on TaskExecutor; its outcome is not reported from here.
                    TaskExecutor.execute(new PreloadTask(this, ad));
                }else{
                    // A null or empty tracker list fails the load at once.
                    adt.listener.onFail(adt, "2001");
                    return;
                }
                
            }else{
                adt.listener.onFail(adt, "2001");
                return;
            }
        }
        
    }

    @Override
    public void onError(String message) {
        AdLogger.logMessage("adt errormsg:" + message);
        // Unlike onCampaign, this does not check expired.
        adt.listener.onFail(adt, "2001");
    }
}
