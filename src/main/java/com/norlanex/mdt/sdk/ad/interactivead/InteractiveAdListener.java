/*
 * Ready and failure events of an interactive ad load.
 */
package com.norlanex.mdt.sdk.ad.interactivead;

public interface InteractiveAdListener {
    void onADReady();

    void onADFail(String error);
}
