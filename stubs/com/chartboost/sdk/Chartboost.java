// Stand-in for the Chartboost SDK.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Every location caches the same blank ad. A shown interstitial is reported as displayed, then
 * closed; a rewarded video as displayed, completed (no reward amount of its own), then closed.
 */
public final class Chartboost {
    /** Tests only: when set, every Chartboost cache answers NO_AD_FOUND. */
    public static boolean noFill;
    private static volatile ChartboostDelegate delegate = new ChartboostDelegate() { };
    private static final Set<String> interstitials = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> rewardedVideos = Collections.synchronizedSet(new HashSet<>());

    private Chartboost() { }

    /**
     * Empty in this stub; the Chartboost SDK uses these activity lifecycle calls.
     */
    public static void onCreate(Activity activity) { }

    public static void onStart(Activity activity) { }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void cacheInterstitial(String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate d = delegate;
            if (!d.shouldRequestInterstitial(location)) {
                return;
            }
            if (noFill) {
                d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            interstitials.add(location);
            d.didCacheInterstitial(location);
        });
    }

    public static void showInterstitial(String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate d = delegate;
            if (d.shouldDisplayInterstitial(location) && interstitials.remove(location)) {
                d.didDisplayInterstitial(location);
                d.didCloseInterstitial(location);
                d.didDismissInterstitial(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheRewardedVideo(String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate d = delegate;
            if (noFill) {
                d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            rewardedVideos.add(location);
            d.didCacheRewardedVideo(location);
        });
    }

    public static void showRewardedVideo(String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate d = delegate;
            if (d.shouldDisplayRewardedVideo(location) && rewardedVideos.remove(location)) {
                d.didDisplayRewardedVideo(location);
                // Reports a reward of 0 in this stub, whereas Chartboost passes the reward set for
                // the video.
                d.didCompleteRewardedVideo(location, 0);
                d.didCloseRewardedVideo(location);
                d.didDismissRewardedVideo(location);
            }
        });
    }
}
