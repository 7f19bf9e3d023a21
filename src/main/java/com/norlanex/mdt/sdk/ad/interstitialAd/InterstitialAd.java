/*
 * Loads and shows one interstitial placement through an adapter built from that placement's
 * config. loadAd must come after the config has loaded; isReady and show do nothing useful until a
 * load has built the adapter.
 */
package com.norlanex.mdt.sdk.ad.interstitialAd;

import android.content.Context;

import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.pelderix.ads.AdConfig;
import com.pelderix.ads.InterstitialAdAdapter;

public class InterstitialAd {

    private final String placementId;
    private InterstitialAdListener listener;
    private IInterstitialEvent event;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The engine is built on the first load, once the config is in; an unknown placement fails with 2009. */
    public void loadAd(Context context) {
        // A failed lookup leaves event null, so the next loadAd tries again. The adapter receives
        // the listener set at that moment, and later setListener calls do not reach it.
        if (event == null) {
            AdConfig config = AdConfigHelper.getShellConfig(context) == null ? null : AdConfigHelper.getPById(placementId);
            if (config == null) {
                if (listener != null) {
                    listener.onADFail("2009");
                }
                return;
            }
            event = new InterstitialAdAdapter(context.getApplicationContext(), config, listener);
        }
        event.load(context);
    }

    public boolean isReady() {
        return event != null && event.isReady();
    }

    public void show(Context context) {
        if (event != null) {
            event.show(context);
        }
    }
}
