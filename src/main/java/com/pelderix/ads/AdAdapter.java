/*
 * An abstract interstitial unit that holds the InterstitialAdAdapter it reports to. Subclasses
 * supply load, show, readiness and destroy.
 */
package com.pelderix.ads;

import android.content.Context;

/** Base of the interstitial units; each reports to its host placement. */
public abstract class AdAdapter extends BaseAd {

    protected InterstitialAdAdapter listener;

    public AdAdapter(InterstitialAdAdapter listener) {
        this.listener = listener;
    }

    public abstract void load(Context context);

    public abstract void show(Context context);

    public abstract boolean isReady();

    public abstract void destroy();
}
