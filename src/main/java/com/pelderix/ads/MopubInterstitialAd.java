/*
 * Wraps a MoPub interstitial as an AdAdapter. The constructor builds the interstitial on the UI
 * thread and routes its load, failure, click and dismiss callbacks to the inherited listener. load
 * clears the expired flag and then requests an ad on the UI thread. show displays the ad only when
 * isReady reports true. Failures reach the listener as fixed string codes instead of exceptions.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

import com.norlanex.mdt.sdk.AdtAds;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialAd extends AdAdapter {
    /**
     * Assigned only inside the runnable the constructor posts to the UI thread, so it may still be
     * null when other methods run. load, isReady and destroy check for null, and show goes through
     * isReady.
     */
    private MoPubInterstitial interstitial;

    public MopubInterstitialAd(final Activity activity, AdConfig adConfig,final String adUnitId, InterstitialAdAdapter adListener) {
        super(adListener);
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitial = new MoPubInterstitial(activity, adUnitId);
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        // Notifies only while the expired flag is false; load clears it before
                        // each request.
                        if (!expired.get()) {
                            listener.finishUnit(MopubInterstitialAd.this);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        // The MoPub error code is only logged; the listener always gets the fixed
                        // code "2001" for a load failure.
                        AdLogger.logMessage("mopub errorCode:" + errorCode.toString());
                        listener.onFail(MopubInterstitialAd.this,  "2001");
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        listener.onClicked(MopubInterstitialAd.this);
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        listener.notifyClose();
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {

                    }
                });
            }

        });


    }

    @Override
    public String getAdType() {
        return "8";
    }

    @Override
    public void load(Context activityContext) {
        expired.set(false);
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This also runs on the UI thread. If the interstitial was never created, the
                // request ends with "2014" and load is not called.
                if (interstitial != null) {
                    AdLogger.logMessage("MopubInterstitial start load");
                    interstitial.load();
                } else {
                    listener.onFail(MopubInterstitialAd.this, "2014");
                }
            }
        });
    }

    @Override
    public void show(Context activityContext) {
        if (isReady()) {
            // Any Throwable from the MoPub show call becomes a "2005" failure, so a show error
            // never reaches the caller. A not-ready ad gives "2007".
            try {
                interstitial.show();
            } catch (Throwable t) {
                listener.onFail(MopubInterstitialAd.this, "2005");
            }
        } else {
            listener.onFail(MopubInterstitialAd.this, "2007");
        }
    }

    @Override
    public boolean isReady() {
        if (interstitial != null) {
            return interstitial.isReady();
        }
        return false;
    }

    @Override
    public void destroy() {
        // This guards against destroy being called before the constructor's runnable has created
        // the interstitial.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }
}
