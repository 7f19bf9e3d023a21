/*
 * Wraps Chartboost rewarded video in the BaseVideoAdapter contract and relays SDK callbacks to a
 * VideoAdManager listener. load starts Chartboost for the activity and installs a delegate. It
 * then either reports ready at once, when the location already has a cached video, or asks
 * Chartboost to cache one, with the result arriving through the delegate. show plays only an
 * already cached video. The delegate records reward completion for the close callback and reports
 * impressions and clicks using adId, which is filled in once caching succeeds.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.admuing.danmaku.Danmaku;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.json.JSONObject;

public class RewardedAd extends BaseVideoAdapter {
    private boolean danmakuEnabled;
    private VideoAdManager listener;
    private String adId;
    private AdConfig config;

    private String location;

    public RewardedAd(AdConfig config, String location, VideoAdManager listener) {
        this.listener = listener;
        this.config = config;
        // A null or empty location falls back to "Default", so every Chartboost call gets a named
        // location.
        this.location = TextUtils.isEmpty(location) ? "Default" : location;
        danmakuEnabled = config.isAdMuting();
    }

    @Override
    public void load(Activity activity) {
        // A null or finishing activity is rejected before Chartboost sees it, and the listener
        // gets a failure instead of a later callback.
        if (activity == null || activity.isFinishing()) {
            listener.handleFail(activity, this, "2018", location);
            return;
        }
        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);
        // Each load installs a fresh delegate, so its rewardCompleted flag starts false and
        // callbacks carry the latest activity's application context.
        Chartboost.setDelegate(new RewardedVideoDelegate(activity));
        // If a video is already cached, readiness is reported right away. Otherwise the delegate's
        // cache or fail callback reports the outcome later.
        if (Chartboost.hasRewardedVideo(location)) {
            listener.handleReady(activity, this, location);
        } else {
            Chartboost.cacheRewardedVideo(location);
        }
    }

    @Override
    public void show(Activity activity) {
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
            return;
        }
        // show never caches, so without a cached video the listener hears a failure at once.
        if (Chartboost.hasRewardedVideo(location)) {
            Chartboost.showRewardedVideo(location);
        } else if (listener != null) {
            listener.handleFail(activity, this, "2007", location);
        }
    }

    @Override
    public boolean checkPlacement(String placementId) {
        // The placementId argument is ignored, and readiness is judged by this adapter's own
        // location.
        return Chartboost.hasRewardedVideo(this.location);
    }

    @Override
    public void destroy(Context context) {
        if (danmakuEnabled) {
            Danmaku.hide();
        }
    }

    @Override
    public String getAdType() {
        return "11";
    }

    private class RewardedVideoDelegate extends ChartboostDelegate {
        /**
         * Set only by didCompleteRewardedVideo and passed on in didCloseRewardedVideo, so a video
         * closed before completion reports false.
         */
        private boolean rewardCompleted;
        private Context appContext;

        private RewardedVideoDelegate(Context context) {
            if (listener != null) {
                appContext = context.getApplicationContext();
            }
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return true;
        }

        public void didCacheRewardedVideo(String cachedLocation) {
            if (listener != null) {
                listener.handleReady(this.appContext, RewardedAd.this, cachedLocation);
            }
            // adId is used later by the click and impression reports, so those see it only after a
            // successful cache.
            adId = ReferrerExtractor.extractReferrerParam(location);
        }

        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            if (listener != null) {
                listener.handleFail(appContext, RewardedAd.this, error.name(), location);
            }
        }

        public void didCloseRewardedVideo(String location) {
            if (listener != null) {
                listener.handleFinish(appContext, location, rewardCompleted);
            }
        }

        public void didClickRewardedVideo(String location) {
            if (listener != null) {
                listener.handleClick(appContext, RewardedAd.this, location);
            }
            AdHandler.getInstance().onAdClick(this.appContext, RewardedAd.this.getAdType(), RewardedAd.this.location, ClickHandler.isAvailable(RewardedAd.this.config, 3), RewardedAd.this.adId);
        }

        public void didCompleteRewardedVideo(String location, int reward) {
            rewardCompleted = true;
        }

        public void didDisplayRewardedVideo(String location) {
            ImpressionReporter.report(appContext, new JSONObject(), "/at/impr", adId, Integer.toString(8), RewardedAd.this.config.getIdStr());
            // The same config flag decides whether destroy hides Danmaku.
            if (danmakuEnabled) {
                Danmaku.show(appContext, RewardedAd.this.config.getIdStr(), "11", adId);
            }
        }

        public void didDismissRewardedVideo(String location) {
        }
    }
}
