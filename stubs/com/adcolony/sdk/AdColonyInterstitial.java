// Stand-in for the AdColony SDK.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/** A blank ad shown once: reported as opened, rewarded, then closed; shown or destroyed, it expires. */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private volatile boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Returns nothing in this stub, whereas AdColony's show returns whether the ad could be shown.
     */
    public void show() {
        if (expired) {
            return;
        }
        expired = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener r = AdColony.rewardListener;
            if (r != null) {
                r.onReward(new AdColonyReward());
            }
            listener.onClosed(this);
        });
    }

    public void destroy() {
        expired = true;
    }
}
