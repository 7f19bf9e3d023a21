/*
 * Passes SDK events for one FacebookRewardedVideoAd on to that ad's VideoAdManager, tagging each
 * with the owner's placement id and the Context given at construction. Error, load, click and
 * completion events are forwarded; close and impression events are only logged.
 */
package com.pelderix.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * 自定义广告事件监听器
 */
class RewardedVideoListener implements RewardedVideoAdListener {
    /**
     * The owner's adListener and placementId are read at each callback, not copied here.
     */
    final FacebookRewardedVideoAd owner;
    final Context context;

    RewardedVideoListener(FacebookRewardedVideoAd owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onError(Ad ad, AdError error) {

        // The SDK error code and message are only logged; the manager always gets the code "2001".
        AdLogger.logMessage("Facebook RewardedVideoAd failed message :" + error.getErrorMessage() + "-ErrorCode=" + error.getErrorCode());
        if (owner.adListener != null) {
            owner.adListener.handleFail(context, owner,
                    "2001", owner.placementId);
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {

        AdLogger.logMessage("Facebook RewardedVideoAd onAdLoaded()");
        if (owner.adListener != null) {
            // Uses the Context stored at construction, not the Activity that load received.
            owner.adListener.handleReady(context, owner, owner.placementId);
        }

    }

    @Override
    public void onAdClicked(Ad ad) {

        AdLogger.logMessage("Facebook RewardedVideoAd onAdClicked()");
        if (owner.adListener != null) {
            owner.adListener.handleClick(context, owner, owner.placementId);
        }
    }

    @Override
    public void onRewardedVideoClosed() {

        // Closing is not forwarded, so the manager learns nothing when the player is dismissed.
        AdLogger.logMessage("Facebook RewardedVideoAd onRewardedVideoClosed()");

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdLogger.logMessage("Facebook RewardedVideoAd onLoggingImpression()");
    }

    @Override
    public void onRewardedVideoCompleted() {

        AdLogger.logMessage("Facebook RewardedVideoAd onRewardedVideoCompleted()");
        if (owner.adListener != null) {
            // Completion is reported as finished with true, and unlike the other forwards it
            // passes no adapter reference.
            owner.adListener.handleFinish(context, owner.placementId, true);
        }

    }
}
