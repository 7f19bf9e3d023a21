/*
 * Returns the display metrics of the context's resources, which give screen size and density.
 */
package com.norlanex.mdt.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DeviceStatus {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
