/*
 * Keeps one string per placement id in a private SharedPreferences file named PkgNameCache.
 * getPkgName returns null for a placement that was never saved. apply queues the write without
 * waiting for it to finish.
 */
package com.pelderix.ads;

import android.content.Context;

/**
 * Promoted package per Vungle placement. The Vungle SDK names no package in its callbacks, so a
 * loaded placement is stored with an empty name.
 */
public class PkgNameCache {
    private static final String PREFS = "PkgNameCache";

    public static void savePkgName(Context context, String placementId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(placementId, "").apply();
    }

    public static String getPkgName(Context context, String placementId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(placementId, null);
    }
}
