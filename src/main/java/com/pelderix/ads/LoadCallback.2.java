package com.pelderix.ads;

import android.content.Context;

/**
 * Carries the load's context and adapter from the campaign request to preloading.
 */
class LoadCallback implements CampaignRequest.CampaignCallback {

    final AdtInterstitial adt;
    final Context context;

    LoadCallback(AdtInterstitial adt, Context context) {
        this.adt = adt;
        this.context = context;
    }

    @Override
    public void onCampaign(Ad2 ad) {
        // a campaign arriving after the load was stopped is ignored
        if (!adt.loadStopped.get()) {
            // The response is stored before the trackers are validated.
            adt.adResponse = ad;
            if (ad.getImpTrackers() != null) {
                if (!ad.getImpTrackers().isEmpty()) {
                    TaskExecutor.execute(new PreloadTask(this, ad));
                }else{
                    // A null or empty tracker list fails the load at once.
                    adt.adapter.onAdFailed(adt, "2001");
                    return;
                }
                
            }else{
                adt.adapter.onAdFailed(adt, "2001");
                return;
            }
        }
        
    }

    @Override
    public void onError(String message) {
        AdtLogger.logMessage("adt errormsg:" + message);
        // Unlike onCampaign, this does not check loadStopped.
        adt.adapter.onAdFailed(adt, "2001");
    }
}
