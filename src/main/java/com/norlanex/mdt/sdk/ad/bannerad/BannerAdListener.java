/*
 * Events a banner placement reports: ready, failure with a message, and click.
 */
package com.norlanex.mdt.sdk.ad.bannerad;

public interface BannerAdListener {
    void onADReady();

    void onADFail(String error);

    void onADClick();
}
