/*
 * This interstitial never fills: load always fails with 2001 and show with 2007. isReady is always
 * false and destroy does nothing; the config and placement id are not kept.
 */
package com.pelderix.ads;

import android.content.Context;

/** Tapjoy interstitial unit: the Tapjoy SDK is not in this app, so a load has no fill. */
public class TapjoyInterstitialAdapter extends AdAdapter {

    public TapjoyInterstitialAdapter(AdConfig config, String placementId, InterstitialAdAdapter listener) {
        super(listener);
    }

    @Override
    public String getAdType() {
        return "10";
    }

    @Override
    public void load(Context context) {
        // The failure is reported synchronously, before load returns.
        listener.onFail(this, "2001");
    }

    @Override
    public void show(Context context) {
        listener.onFail(this, "2007");
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void destroy() {
    }
}
