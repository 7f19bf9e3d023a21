// Stand-in for the Vungle SDK.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Every placement loads the same blank ad; a play is reported as started and then completed. */
public final class Vungle {
    /** Tests only: when set, every Vungle load answers no fill. */
    public static boolean noFill;
    private static volatile boolean initialized;
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<>());

    private Vungle() { }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * appId and context are ignored, and init always succeeds by posting onSuccess to the main
     * looper.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    /**
     * Unlike the SDK, a load here works without a completed init.
     */
    public static void loadAd(String placementId, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                callback.onError(placementId, new IllegalStateException("No fill: " + placementId));
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig settings, PlayAdCallback callback) {
        boolean ready = loaded.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                callback.onError(placementId, new IllegalStateException("Not loaded: " + placementId));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        });
    }
}
