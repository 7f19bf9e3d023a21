/*
 * Wraps a Facebook rewarded video ad so a VideoAdManager can load, show and destroy it. The
 * constructor creates the SDK ad and attaches a RewardedVideoListener, which passes later SDK
 * events on to adListener. Both load and show post their work through AdtAds.runOnUiThread, so
 * each returns before its outcome is known. load reports ready at once if an ad is already loaded;
 * otherwise it asks the SDK to fetch one, and readiness arrives later through the listener.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

import com.norlanex.mdt.sdk.AdtAds;
import com.facebook.ads.RewardedVideoAd;

/**
 * 视频广告类
 *
 */
public class FacebookRewardedVideoAd extends BaseVideoAdapter {

    /**
     * Package-private so RewardedVideoListener can tag each event it forwards with this placement
     * id.
     */
    String placementId;
    private RewardedVideoAd rewardedVideoAd;
    private boolean danmakuEnabled;

    /**
     * Read by RewardedVideoListener at each callback; load and the listener skip reporting when it
     * is null.
     */
    VideoAdManager adListener;

    public FacebookRewardedVideoAd(Context context, String placementId, boolean danmakuEnabled,
                                   VideoAdManager syncAdListener) {
        this.adListener = syncAdListener;
        this.danmakuEnabled = danmakuEnabled;
        this.placementId = placementId;

        AdLogger.logMessage("Facebook RewardedVideoAd mPId=" + this.placementId);
        rewardedVideoAd = new RewardedVideoAd(context, this.placementId);
        // The listener is attached before any loadAd call, so the first load's callbacks reach the
        // manager.
        rewardedVideoAd.setAdListener(new RewardedVideoListener(this, context));
    }

    /**
     * 在 UI 线程加载广告，已加载时直接回调就绪
     */
    @Override
    public void load(final Activity activity) {

        AdtAds.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (rewardedVideoAd != null) {
                        AdLogger.logMessage("Facebook RewardedVideoAd start load");
                        // An ad that is still loaded is not fetched again; ready is reported at
                        // once with the calling Activity as context.
                        if (!checkPlacement(placementId)) {
                            rewardedVideoAd.loadAd();
                        } else {
                            AdLogger.logMessage("Facebook RewardedVideoAd onAdLoaded()");
                            if (adListener != null) {
                                adListener.handleReady(activity, FacebookRewardedVideoAd.this,
                                        placementId);
                            }
                        }
                    } else {
                        adListener.handleFail(activity, FacebookRewardedVideoAd.this,
                                "2001", placementId);
                    }
                } catch (Throwable e) {
                    // Any exception during loading is reported as the same failure code "2001"
                    // used for a missing ad.
                    adListener.handleFail(activity, FacebookRewardedVideoAd.this,
                            "2001", placementId);
                }
            }
        });
    }

    /**
     * 展示已加载的广告
     */
    @Override
    public void show(final Activity activity) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The loaded state is checked when the task runs on the UI thread, not when show
                // is called; without a loaded ad the manager gets failure "2001".
                if (checkPlacement(placementId)) {
                    //直接展示广告
                    rewardedVideoAd.show();
                    return;
                }
                adListener.handleFail(activity, FacebookRewardedVideoAd.this, "2001",
                        placementId);

            }
        });
    }

    /*
    * 广告是否准备好
    * */

    @Override
    public boolean checkPlacement(String placementId) {
        boolean isAdLoaded = false;

        // The placementId argument is ignored; only this adapter's own SDK ad is checked.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            isAdLoaded = true;
        }
        return isAdLoaded;
    }

    @Override
    public void destroy(Context context) {

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }

    @Override
    public String getAdType() {
        return "2";
    }

}
