/*
 * A singleton that logs ad clicks and readiness through AdLogger; init stores the context that
 * click logging depends on.
 */
package com.pelderix.ads;

import android.content.Context;

/** Records the third-party units' clicks and readiness. */
public class AdHandler {
    private static final AdHandler INSTANCE = new AdHandler();
    private Context appContext;

    public static AdHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context;
    }

    /**
     * A click is logged only when available is true and init has run with a non-null context; the
     * context parameter is unused.
     */
    public void onAdClick(Context context, String type, String id, boolean available, String pkg) {
        if (available && appContext != null) {
            AdLogger.logTagged("AdHandler", "click net=" + type + " id=" + id + " pkg=" + pkg);
        }
    }

    /**
     * Same as the method above, with a null package.
     */
    public void onAdClick(Context context, String type, String id, boolean available) {
        onAdClick(context, type, id, available, null);
    }

    /**
     * Logs whether or not init has run.
     */
    public void onADReady(Context context, String name, String placementId) {
        AdLogger.logTagged("AdHandler", "ready net=" + name + " pid=" + placementId);
    }
}
