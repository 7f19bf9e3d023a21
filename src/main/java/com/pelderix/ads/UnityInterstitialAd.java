/*
 * Contexts that are not an Activity are rejected with 2018. Unity Ads is initialized once, with
 * the id from shell config property "3", and this unit registers as the listener. finishUnit is
 * reported either at once in load or later in onUnityAdsReady. Clicks and finishes for this
 * placement go to the listener, while every Unity error becomes 2001 whatever placement caused it.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/** Unity Ads interstitial unit; Unity needs an Activity. */
public class UnityInterstitialAd extends AdAdapter implements IUnityAdsExtendedListener {
    private final String placementId;

    public UnityInterstitialAd(AdConfig config, String placementId, InterstitialAdAdapter listener) {
        super(listener);
        this.placementId = placementId;
    }

    @Override
    public String getAdType() {
        return "3";
    }

    @Override
    public void load(Context context) {
        if (!(context instanceof Activity)) {
            listener.onFail(this, "2018");
            return;
        }
        // Clearing expired lets a later onUnityAdsReady report this load. The immediate ready
        // check below does not look at expired.
        expired.set(false);
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if (!UnityAds.isInitialized() && shellConfig != null) {
            UnityAds.initialize((Activity) context, shellConfig.getProperties().get("3"), this);
        }
        // The listener is set on every load, even when the SDK was already initialized.
        UnityAds.setListener(this);
        if (UnityAds.isReady(placementId)) {
            listener.finishUnit(this);
        }
    }

    @Override
    public void show(Context context) {
        // show needs both an Activity and a ready placement; if either is missing the result is
        // 2007.
        if (context instanceof Activity && isReady()) {
            UnityAds.show((Activity) context, placementId);
        } else {
            listener.onFail(this, "2007");
        }
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady(placementId);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onUnityAdsReady(String id) {
        if (placementId.equals(id) && !expired.get()) {
            listener.finishUnit(this);
        }
    }

    @Override
    public void onUnityAdsClick(String id) {
        if (placementId.equals(id)) {
            listener.onClicked(this);
        }
    }

    @Override
    public void onUnityAdsStart(String id) {
    }

    @Override
    public void onUnityAdsFinish(String id, UnityAds.FinishState state) {
        if (placementId.equals(id)) {
            // notifyClose runs for every finish state, whether the ad was completed, skipped or
            // errored.
            listener.notifyClose();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        listener.onFail(this, "2001");
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String id, UnityAds.PlacementState from, UnityAds.PlacementState to) {
    }
}
