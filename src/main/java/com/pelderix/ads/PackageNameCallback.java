/*
 * Once a Unity placement's promoted package is known, an impression is sent to /at/impr with type
 * 3 and the config's id. The Danmaku overlay is shown when the config is muted, and the event is
 * logged. placementId reaches only the log; the pid that is reported comes from config.getIdStr().
 */
package com.pelderix.ads;

import android.app.Activity;

import com.admuing.danmaku.Danmaku;

import org.json.JSONObject;

/** Once a Unity ad's package is known: the impression, and the overlay for muted placements. */
class PackageNameCallback {
    private final String placementId;
    private final Activity activity;
    private final AdConfig config;

    PackageNameCallback(String placementId, Activity activity, AdConfig config) {
        this.placementId = placementId;
        this.activity = activity;
        this.config = config;
    }

    void onPackageName(String pkg) {
        ImpressionReporter.report(activity, new JSONObject(), "/at/impr", pkg, "3", config.getIdStr());
        if (config.isAdMuting()) {
            Danmaku.show(activity, config.getIdStr(), "3", pkg);
        }
        AdLogger.logMessage("unity start " + placementId + " pkg " + pkg);
    }
}
