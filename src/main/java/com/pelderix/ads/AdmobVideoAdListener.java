/*
 * Forwards events from the rewarded video SDK to the owning AdmobVideoAd's VideoAdManager, always
 * passing the activity captured when this listener was built. A finished load reports ready,
 * leaving the app reports a click, a failed load reports a fixed code, and a close reports finish
 * with the owner's rewarded flag. The other callbacks only log.
 */
package com.pelderix.ads;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class AdmobVideoAdListener implements RewardedVideoAdListener {

    /**
     * The owner's listener, placementId and rewarded are read at event time, so changes made to
     * them after construction are seen.
     */
    final AdmobVideoAd owner;
    /**
     * Activity from the first load only, since the owner creates this listener once and keeps it
     * for every later event.
     */
    final Activity activity;

    AdmobVideoAdListener(AdmobVideoAd ad, Activity ac) {
        this.owner = ad;
        this.activity = ac;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AdLogger.logTagged("AdmobVideoEvent","onRewardedVideoAdLoaded");
        if (owner.listener!=null) {
            owner.listener.handleReady(activity,owner,owner.placementId);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        AdLogger.logTagged("AdmobVideoEvent","onRewardedVideoAdOpened");
    }


    @Override
    public void onRewardedVideoStarted() {
        AdLogger.logTagged("AdmobVideoEvent","onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AdLogger.logTagged("AdmobVideoEvent","onRewardedVideoAdClosed");
        if (owner.listener!=null) {
            // owner.rewarded is true only if onRewardedVideoCompleted ran since the last load.
            owner.listener.handleFinish(activity,owner.placementId,owner.rewarded);
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        AdLogger.logTagged("AdmobVideoEvent","onRewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        AdLogger.logTagged("AdmobVideoEvent","onRewardedVideoAdLeftApplication");
        if(owner.listener!=null) {
            owner.listener.handleClick(activity,owner,owner.placementId);
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        AdLogger.logTagged("AdmobVideoEvent","onRewardedVideoAdFailedToLoad--"+i);
        if (owner.listener!=null) {
            // The SDK error code i is only logged, while handleFail always receives "2001".
            owner.listener.handleFail(activity, owner, "2001",owner.placementId);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        AdLogger.logTagged("AdmobVideoEvent","onRewardedVideoCompleted");
        // Completion, not onRewarded, marks the view as earned; load clears it again.
        owner.rewarded= true;
    }
}
