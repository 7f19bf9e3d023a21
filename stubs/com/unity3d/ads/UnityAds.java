// Stand-in for the Unity Ads SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * With no dashboard list of placements, a placement starts loading the first time it is asked
 * about after initialize (again after a show or a no-fill). Each fills with the same blank ad,
 * and a show is reported as started and then completed.
 */
public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { INTERNAL_ERROR, SHOW_ERROR }

    public enum PlacementState { READY, WAITING, NO_FILL }

    /** Tests only: when set, every Unity Ads placement answers no fill. */
    public static boolean noFill;
    private static volatile boolean initialized;
    private static volatile IUnityAdsExtendedListener listener;
    private static final Map<String, PlacementState> states = new HashMap<>();

    private UnityAds() { }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The activity and gameId are ignored, and nothing is validated or fetched.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener unityAdsListener) {
        listener = unityAdsListener;
        initialized = true;
    }

    public static void setListener(IUnityAdsExtendedListener unityAdsListener) {
        listener = unityAdsListener;
    }

    /**
     * The first query for a placement returns false, because it stays WAITING until the posted
     * task marks it READY on the main looper.
     */
    public static synchronized boolean isReady(String placementId) {
        if (initialized && !states.containsKey(placementId)) {
            states.put(placementId, PlacementState.WAITING);
            new Handler(Looper.getMainLooper()).post(() -> {
                PlacementState state = settle(placementId);
                IUnityAdsExtendedListener l = listener;
                if (l == null) {
                    return;
                }
                l.onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING, state);
                if (state == PlacementState.NO_FILL) {
                    l.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "No fill: " + placementId);
                } else {
                    l.onUnityAdsReady(placementId);
                }
            });
        }
        return states.get(placementId) == PlacementState.READY;
    }

    private static synchronized PlacementState settle(String placementId) {
        if (noFill) {
            states.remove(placementId);
            return PlacementState.NO_FILL;
        }
        states.put(placementId, PlacementState.READY);
        return PlacementState.READY;
    }

    public static synchronized void show(Activity activity, String placementId) {
        boolean ready = states.get(placementId) == PlacementState.READY;
        if (ready) {
            states.remove(placementId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            IUnityAdsExtendedListener l = listener;
            if (l != null && !ready) {
                l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Not ready: " + placementId);
            } else if (l != null) {
                l.onUnityAdsStart(placementId);
                l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
