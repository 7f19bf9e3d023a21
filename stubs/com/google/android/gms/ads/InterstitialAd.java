// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A blank interstitial: a show is reported as opened and then closed. */
public final class InterstitialAd {
    private AdListener adListener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !MobileAds.noFill;
            AdListener l = adListener;
            if (l != null && loaded) {
                l.onAdLoaded();
            } else if (l != null) {
                l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (l != null) {
                l.onAdOpened();
                l.onAdClosed();
            }
        });
    }
}
