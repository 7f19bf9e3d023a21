// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    /** Tests only: when set, every AdMob load answers no fill. */
    public static boolean noFill;
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() { }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
