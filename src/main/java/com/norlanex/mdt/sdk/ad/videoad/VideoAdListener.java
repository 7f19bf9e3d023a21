/*
 * Callbacks for a video placement, keyed by placement id; onAdFinish also carries a completed
 * flag.
 */
package com.norlanex.mdt.sdk.ad.videoad;

public interface VideoAdListener {
    void onADReady(String placementId);

    void onADFail(String error);

    void onADClick(String placementId);

    void onAdFinish(String placementId, boolean completed);
}
