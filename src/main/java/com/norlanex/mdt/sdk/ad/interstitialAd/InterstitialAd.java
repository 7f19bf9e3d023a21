package com.norlanex.mdt.sdk.ad.interstitialAd;

import android.content.Context;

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

    public void loadAd(Context context) {
        if (event != null) {
            event.load(context);
        }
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
