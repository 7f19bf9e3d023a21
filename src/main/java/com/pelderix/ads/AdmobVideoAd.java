package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norlanex.mdt.sdk.AdtAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Wraps the one rewarded-video instance the Mobile Ads SDK returns for a placement.
 */
public class AdmobVideoAd extends BaseVideoAdapter{
    private RewardedVideoAd rewardedAd;
    VideoAdManager  listener;
    private AdConfig config;
    String placementId;
    boolean rewarded;

    @Override
    public String getAdType() {
        return "1";
    }

    public AdmobVideoAd(AdConfig config, String placementId,VideoAdManager  listener){
        this.config = config;
        this.placementId = placementId;
        this.listener = listener;
    }

    @Override
    public void load(Activity activity) {
        // Cleared on every load so an earlier completed view is not reported on the next close.
        rewarded = false;
        if(activity==null){
            Log.d("adt_admobvideo_event","empty activity");
            return;
        }
        // Created once; the listener keeps this first call's activity for all later callbacks.
        if(rewardedAd==null){
            rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedAd.setRewardedVideoAdListener(new AdmobVideoAdListener(AdmobVideoAd.this,activity));
        }
        // Loading and readiness checks run on the UI thread.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // load only when nothing is loaded yet, otherwise report the loaded ad as ready
                if(!checkPlacement(placementId)) {
                    AdLogger.logTagged("AdmobVideoEvent","mPId="+placementId);
                    rewardedAd.loadAd(placementId, new AdRequest.Builder().build());
                }else {
                    if (listener!=null) {
                        listener.handleReady(activity, AdmobVideoAd.this,  AdmobVideoAd.this.placementId);
                    }
                }
            }
        });

    }

    @Override
    public void show(Activity activity) {
        // Does nothing, with no callback, when no ad is loaded.
        if(!checkPlacement(placementId)) {
            return;
        }
        rewardedAd.show();
    }

    @Override
    public boolean checkPlacement(String pid) {
        // Only the SDK instance decides readiness; pid is ignored, and it is false before load.
        return rewardedAd==null ? false : rewardedAd.isLoaded();

    }

    @Override
    public void destroy(Context activity) {
        if (rewardedAd != null) {
            rewardedAd.destroy(activity);
        }
    }
}
