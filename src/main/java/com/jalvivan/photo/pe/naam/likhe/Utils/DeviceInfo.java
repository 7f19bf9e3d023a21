/*
 * Collects device, screen, locale and package details into one flat JSONObject; any failure is
 * logged and whatever was put before it is still returned.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.Locale;

/** Details of the device and this app, as sent to the tracker. */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public JSONObject getDetails() {
        JSONObject details = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            // put returns the same object so the calls chain; screen is width x height in pixels,
            // e.g. 1080x1920.
            details.put("model", Build.MODEL).put("manufacturer", Build.MANUFACTURER)
                    .put("android", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT)
                    .put("screen", metrics.widthPixels + "x" + metrics.heightPixels).put("dpi", metrics.densityDpi)
                    .put("locale", Locale.getDefault().toString()).put("package", context.getPackageName());
            // Version fields come last, so if the package lookup throws, the object keeps every
            // other field and only lacks version and versionCode.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            details.put("version", info.versionName).put("versionCode", info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }
}
