/*
 * Connects the Unity Ads SDK to the app's video ad interface. load builds one listener that passes
 * SDK readiness, clicks, finishes and errors to the VideoAdManager, starting the SDK first if it
 * is not yet initialized. show plays the placement only when checkPlacement finds the configured
 * ad id ready. The listener is bound to the activity given to load, so load must run before show
 * for callbacks to carry that activity. Finishing an ad or calling destroy hides Danmaku.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.admuing.danmaku.Danmaku;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsProvider extends BaseVideoAdapter {
    VideoAdManager callback;
    private AdConfig config;
    public static Map<String, String> adIdMap = new HashMap<>();
    String placementId;

    public UnityAdsProvider(AdConfig config, String placementId, VideoAdManager callback) {
        this.callback = callback;
        this.config = config;
        this.placementId = placementId;
    }

    @Override
    public void load(final Activity activity) {
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
            return;
        }

        // Each callback reports the activity captured here, and setListener below replaces any
        // listener left by an earlier load.
        IUnityAdsExtendedListener initListener = new IUnityAdsExtendedListener() {
            @Override
            public void onUnityAdsReady(String id) {
                // Any Throwable from the manager is caught and logged, so it does not travel back
                // into the SDK callback.
                try {
                    if (callback == null) return;
                    callback.handleReady(activity, UnityAdsProvider.this, id);
                } catch (Throwable e) {
                    AdLogger.logThrowable("onUnityAdsReady error", e);
                }
            }

            @Override
            public void onUnityAdsClick(String id) {
                if (callback == null) return;
                callback.handleClick(activity, UnityAdsProvider.this, id);
            }


            @Override
            public void onUnityAdsStart(String placementId) {
                // This parameter hides the field of the same name, so the lookup uses the id the
                // SDK reports. With no matching config, no package-name notice is sent.
                AdConfig config = AdConfigHelper.getPById(placementId);
                if (config == null) {
                    return;
                }
                PackageNameCallback packageNameCallback = new PackageNameCallback(placementId, activity, config);
                UnityPackageNotifier.notifyPackageName(placementId, packageNameCallback);
            }

            @Override
            public void onUnityAdsFinish(final String id, UnityAds.FinishState finishState) {
                if (callback != null) {
                    // Only COMPLETED counts as success; every other finish state passes false.
                    callback.handleFinish(activity, id, finishState == UnityAds.FinishState.COMPLETED);
                }

                // Hiding is posted to the UI thread, whichever thread delivered the finish
                // callback.
                AdtAds.runOnUiThread(new Runnable() {
                    public void run() {
                        Danmaku.hide();
                    }
                });
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                AdLogger.logMessage("UnityAds failed message :" + message);
                if (callback == null) return;
                // The fixed code "2001" and this adapter's own placementId are reported, whatever
                // the error type or the SDK message.
                callback.handleFail(activity, UnityAdsProvider.this, "2001", placementId);
            }

            @Override
            public void onUnityAdsPlacementStateChanged(String id, UnityAds.PlacementState from, UnityAds.PlacementState to) {

            }
        };

        // Initialize the SDK with the app key configured for this network
        if (!UnityAds.isInitialized()) {
            ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);
            if (shellConfig != null) {
                // The app key is read under "3", the same key getAdType returns. Without a
                // shell config the SDK stays uninitialized.
                UnityAds.initialize(activity, shellConfig.getProperties().get("3"), initListener);
            }
        }

        // This runs whether or not this call started the SDK, so a later load with another
        // activity sends all later callbacks to that activity.
        UnityAds.setListener(initListener);

        // A placement that is already ready is reported at once. Otherwise readiness arrives later
        // through onUnityAdsReady.
        boolean ready = UnityAds.isReady(placementId);
        if (!ready) {
            return;
        }

        if (callback == null) return;

        callback.handleReady(activity, UnityAdsProvider.this, placementId);
    }

    @Override
    public void show(Activity activity) {
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
            return;
        }
        // Readiness is looked up through the config's id string, while playback uses the
        // placementId field. If it is not ready, the call only logs.
        boolean ready = checkPlacement(config.getIdStr());
        if (ready) {
            UnityAds.show(activity, placementId);
        } else {
            AdLogger.logMessage("unity show but not ready");
        }
    }

    @Override
    public boolean checkPlacement(String placementId) {
        AdConfig adConfig = AdConfigHelper.getPById(placementId);
        if (adConfig == null) return false;

        // The placement is keyed by the ad type "3", and its own ad id is what the SDK checks. A
        // missing config or placement yields false.
        Placement placement = adConfig.getPlacements().get(getAdType());

        boolean ready = false;
        if (placement != null) {
            ready = UnityAds.isReady(placement.getAdId());
        }
        return ready;
    }

    @Override
    public void destroy(Context ctx) {
        // Only the overlay is hidden; the SDK listener stays installed.
        Danmaku.hide();
    }

    @Override
    public String getAdType() {
        return "3";
    }
}
