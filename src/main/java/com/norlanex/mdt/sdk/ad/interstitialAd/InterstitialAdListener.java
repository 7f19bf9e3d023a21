/*
 * Events of an interstitial placement; InterstitialActivity sends the click and close events.
 */
package com.norlanex.mdt.sdk.ad.interstitialAd;

public interface InterstitialAdListener {
    void onADReady();

    void onADClick();

    void onADFail(String error);

    void onADClose();
}
