/*
 * Receives the result of AdtAds.init, on the main thread.
 */
package com.norlanex.mdt.sdk;

public interface Callback {
    void onSuccess();

    void onError(String error);
}
