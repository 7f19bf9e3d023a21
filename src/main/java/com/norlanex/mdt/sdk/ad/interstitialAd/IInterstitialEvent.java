/*
 * An interstitial engine with load, show, readiness check and teardown.
 */
package com.norlanex.mdt.sdk.ad.interstitialAd;

import android.content.Context;

public interface IInterstitialEvent {
    void load(Context context);

    void show(Context context);

    boolean isReady();

    void destroy();
}
