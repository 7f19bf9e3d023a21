/*
 * Static helpers for ad events: a bit test on the placement limit, opening a click target,
 * forwarding impressions to ImpressionManager, and logging load reports.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Clicks and impressions of ads, and the per-unit load reports. */
public class ClickHandler {

    /** Whether bit {@code bit} of the placement's limit mask is set. */
    public static boolean isAvailable(AdConfig config, int bit) {
        // Example: bit 2 tests mask 4, so a limit of 5 (binary 101) gives true and a limit of 2
        // gives false. A null config gives false.
        return config != null && (config.getPlacementLimit() & (1 << bit)) != 0;
    }

    /** Opens the ad's landing page, or the promoted app's store page when the page cannot open. */
    public static void openClickUrl(Context context, String placementId, String adUrl, boolean webview, int sc, String pkg, String extra) {
        AdLogger.logMessage("click pid " + placementId + " url " + adUrl);
        // A null or empty adUrl goes straight to the store URI built from pkg. webview, sc and
        // extra are not used.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(adUrl) ? "market://details?id=" + pkg : adUrl));
        // NEW_TASK lets a non-Activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // The store fallback runs only when pkg is non-empty, and its own failure is ignored,
            // so nothing is thrown to the caller.
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Sends the campaign's impression. */
    public static void reportImpression(Context context, String placementId, Campaign campaign) {
        ImpressionManager.getInstance().display(context, campaign, placementId);
    }

    /**
     * Only logs the report's fields; nothing is sent from here.
     */
    public static void uploadAdReport(Context context, String adType, String event, int code, String placementId, int format, long elapsed, int error, String loadId) {
        AdLogger.logTagged("AdReport", "net=" + adType + " event=" + event + " code=" + code + " pid=" + placementId
                + " format=" + format + " ms=" + elapsed + " err=" + error + " load=" + loadId);
    }
}
