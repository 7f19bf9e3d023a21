// Stand-in for the AdColony SDK.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/** Every zone fills with the same blank interstitial. */
public final class AdColony {
    /** Tests only: when set, every AdColony request answers not filled. */
    public static boolean noFill;
    static volatile AdColonyRewardListener rewardListener;

    private AdColony() { }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * No AdColony.configure call is needed before requests in this stub, unlike the SDK.
     */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
    }
}
