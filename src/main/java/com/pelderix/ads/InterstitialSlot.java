/*
 * Wraps a Facebook Audience Network interstitial behind the shared AdAdapter contract, turning SDK
 * callbacks into listener calls such as finishUnit, onFail with fixed codes, onClicked and
 * notifyClose. The constructor builds the ad and registers the callback bridge. Then load requests
 * or reuses an ad, and show displays it only when isReady is true. The expired flag from the base
 * class gates load reporting and is reset at the start of each load.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.AdtAds;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class InterstitialSlot extends AdAdapter {
    private InterstitialAd interstitialAd;

    public InterstitialSlot(Context context, AdConfig config, String adUnitId, InterstitialAdAdapter adListener) {
        super(adListener);
        // The application context is used rather than the passed one, so the ad object does not
        // keep a shorter-lived context alive.
        this.interstitialAd = new InterstitialAd(context.getApplicationContext(), adUnitId);
        this.interstitialAd.setAdListener(new InterstitialAdListener() {

            public void onAdLoaded(Ad ad) {
                // report the load only once per load request
                if (!InterstitialSlot.this.expired.get()) {
                    InterstitialSlot.this.listener.finishUnit(InterstitialSlot.this);
                }
            }

            public void onError(Ad ad, AdError adError) {
                AdLogger.logMessage("Facebook adError:" + adError.getErrorMessage());
                // The SDK's message is only logged; the listener always receives the fixed code
                // here, whatever the SDK error was.
                InterstitialSlot.this.listener.onFail(InterstitialSlot.this, "2001");
            }

            public void onAdClicked(Ad ad) {
                InterstitialSlot.this.listener.onClicked(InterstitialSlot.this);
            }

            // Impression and display events are ignored; only clicks, dismissals, loads and errors
            // reach the listener.
            public void onLoggingImpression(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
                InterstitialSlot.this.listener.notifyClose();
            }
        });
    }

    @Override
    public String getAdType() {
        return "2";
    }

    @Override
    public void load(Context context) {
        // This is reset on the caller's thread before the runnable is posted, so the gated
        // finishUnit calls are not skipped for this request.
        this.expired.set(false);
        AdtAds.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (InterstitialSlot.this.interstitialAd == null) {
                        InterstitialSlot.this.listener.onFail(InterstitialSlot.this, "2014");
                        return;
                    }
                    AdLogger.logMessage("FacebookInterstitial start load");
                    // If an ad is already loaded, no new request is made, and the cached ad is
                    // reported under the same expired check as onAdLoaded.
                    if (!isReady()) {
                        InterstitialSlot.this.interstitialAd.loadAd();
                    } else if (!InterstitialSlot.this.expired.get()) {
                        // an ad is already cached, report it right away
                        InterstitialSlot.this.listener.finishUnit(InterstitialSlot.this);
                    }
                } catch (Throwable th) {
                    // Any throwable raised by the SDK on the UI thread becomes a failure callback
                    // instead of escaping the runnable.
                    InterstitialSlot.this.listener.onFail(InterstitialSlot.this, "2001");
                }
            }
        });
    }

    @Override
    public void show(Context context) {
        // Calling show before a load has finished fails here with its own code and never reaches
        // the SDK.
        if (!isReady()) {
            this.listener.onFail(this, "2007");
            return;
        }
        try {
            this.interstitialAd.show();
        } catch (Throwable th) {
            this.listener.onFail(this, "2005");
        }
    }

    @Override
    public boolean isReady() {
        return this.interstitialAd != null && this.interstitialAd.isAdLoaded();
    }

    @Override
    public void destroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
    }
}
