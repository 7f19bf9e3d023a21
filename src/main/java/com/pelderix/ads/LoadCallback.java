package com.pelderix.ads;

import android.content.Context;

/**
 * Routes the campaign result of one startLoad call back to its AdtInteractiveAd.
 */
class LoadCallback implements CampaignCache.CampaignCallback {
    final AdtInteractiveAd owner;
    final Context context;

    LoadCallback(AdtInteractiveAd interactiveAd, Context context) {
        this.owner = interactiveAd;
        this.context = context;
    }

    @Override // com.pelderix.ads.CampaignCache.CampaignCallback
    public void onCampaign(Campaign ad) {
        // adData is stored before any check, even when no preload follows.
        this.owner.adData = ad;
        // While the owner's expired flag is set, nothing is preloaded and the host gets no
        // callback.
        if (this.owner.expired.get()) {
            return;
        }
        if (ad.getResources() != null && !ad.getResources().isEmpty()) {
            TaskExecutor.execute(new LoadTask(this, ad));
            return;
        }
        // Null or empty resources fail with "2001".
        this.owner.host.onFail(this.owner, "2001");
    }

    @Override // com.pelderix.ads.CampaignCache.CampaignCallback
    public void onError(String message) {
        AdLogger.logMessage("adt errormsg:" + message);
        this.owner.host.onFail(this.owner, "2001");
    }
}
