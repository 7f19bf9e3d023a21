/*
 * Builds a one-time snapshot of device, display, locale, network and build properties as string
 * key/value pairs, plus three HTTP header maps that share one sanitized user agent and differ only
 * in Content-Type. The first getInstance call runs the constructor, which fills the static maps.
 * Later calls return that same instance and ignore their context. getParam reads from the shared
 * params map, so getCpuArch only works once the ABI properties are stored there. Static helpers
 * also report the active connection type and pick or order keys by weighted random choice.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeviceInfo {
    private static DeviceInfo instance;
    /**
     * Header maps are created in the static block and filled once by the constructor; callers
     * receive these maps directly, not copies.
     */
    private static Map<String, String> jsonHeaders;
    private static Map<String, String> binaryHeaders;
    private static Map<String, String> formHeaders;
    /**
     * Shared store of every collected value, keyed by the request parameter names used in the
     * constructor; a key that was never put reads back as null.
     */
    private static Map<String, String> params = new HashMap<>();
    /**
     * Translates Android ABI names into short architecture names; an ABI not listed here maps to
     * null.
     */
    private static final Map<String, String> abiMap = new HashMap<>();

    static {
        abiMap.put("armeabi", "arm");
        abiMap.put("armeabi-v7a", "arm");
        abiMap.put("mips", "mips");
        abiMap.put("mips64", "mips64");
        abiMap.put("x86", "x86");
        abiMap.put("x86_64", "x86_64");
        abiMap.put("arm64-v8a", "arm64");
        binaryHeaders = new HashMap<>();
        jsonHeaders = new HashMap<>();
        formHeaders = new HashMap<>();
    }

    private DeviceInfo() {}

    /**
     * Tries the primary ABI first, then the secondary one, so "arm64-v8a" gives "arm64". It
     * returns null when neither is known or was never stored.
     */
    private String getCpuArch() {
        String abi = abiMap.get(getParam("ro.product.cpu.abi"));
        if (TextUtils.isEmpty(abi)) {
            abi = abiMap.get(getParam("ro.product.cpu.abi2"));
        }
        return abi;
    }

    /**
     * The context is used only when the instance is first created; later callers get the values
     * captured from that first context.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // The low bits hold the size class, which getDeviceType and getScreenSize extract with
        // SCREENLAYOUT_SIZE_MASK.
        int screenLayout = configuration.screenLayout;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        params.put("brand", Build.BRAND);
        params.put("device", Build.DEVICE);
        params.put("model", Build.MODEL);
        params.put("product", Build.PRODUCT);
        params.put("device_manufacturer", Build.MANUFACTURER);
        params.put("device_type", getDeviceType(screenLayout));
        params.put("display_width", Integer.toString(displayMetrics.widthPixels));
        params.put("display_height", Integer.toString(displayMetrics.heightPixels));
        params.put("screen_density", getScreenDensity(displayMetrics));
        params.put("screen_size", getScreenSize(screenLayout));
        params.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("os_build", Build.ID);
        params.put("hardware_name", Build.DISPLAY);
        // Without a telephony service, the carrier and operator keys stay absent, so getParam
        // returns null for them instead of "".
        if (telephonyManager != null) {
            params.put("carrier", telephonyManager.getNetworkOperatorName());
            params.put("operator", telephonyManager.getSimOperatorName());
        }
        params.put("lang", Locale.getDefault().getDisplayLanguage());
        params.put("lang_code", Locale.getDefault().getLanguage());
        params.put("imei", getImei(context));
        params.put("aid", "");
        AdvertisingIdHelper.AdvertisingId advertisingId = AdvertisingIdHelper.getAdvertisingId(context);
        // gaid is only stored when an advertising ID object comes back.
        if (advertisingId != null) {
            params.put("gaid", advertisingId.getId());
        }
        params.put("ro.build.display.id", getSystemProperty("ro.build.display.id"));
        params.put("os.arch", getSystemProperty("os.arch"));
        params.put("ro.product.cpu.abi", getSystemProperty("ro.product.cpu.abi"));
        params.put("ro.product.cpu.abi2", getSystemProperty("ro.product.cpu.abi2"));
        // Must come after the two ABI puts above, because getCpuArch reads them back through
        // getParam.
        params.put("vm_isa", getCpuArch());
        params.put("country_code", "");
        params.put("package_name", getPackageName(context));
        params.put("carrier_info", "");
        params.put("sdk_version", "4.8.1");
        params.put("ua", getUserAgent(context));
        params.put("con_type", getConnectionType(context));
        int sizeLayout = context.getResources().getConfiguration().screenLayout;
        // Masking with 0xf keeps the same size class as SCREENLAYOUT_SIZE_MASK, so a normal-size
        // screen stores "2".
        params.put("size", String.valueOf(sizeLayout & 0xf));
        params.put("xdp", String.valueOf(displayMetrics.xdpi));
        params.put("ydp", String.valueOf(displayMetrics.ydpi));
        params.put("d_dpi", String.valueOf(displayMetrics.densityDpi));
        // Each header map calls getUserAgent again rather than reusing the value stored in params.
        binaryHeaders.put("User-Agent", getUserAgent(context));
        binaryHeaders.put("Content-Type", "application/octet-stream");
        binaryHeaders.put("Connection", "close");
        jsonHeaders.put("User-Agent", getUserAgent(context));
        jsonHeaders.put("Content-Type", "application/json");
        jsonHeaders.put("Connection", "close");
        formHeaders.put("User-Agent", getUserAgent(context));
        formHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        formHeaders.put("Connection", "close");
        try {
            // Throws when the Facebook app is not installed; the catch below then stores an empty
            // fb value, so the key is always present.
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            String facebookAid = getFacebookAid(context.getContentResolver());
            if (!TextUtils.isEmpty(facebookAid)) {
                params.put("fb", facebookAid);
            } else {
                params.put("fb", "");
            }
        } catch (Exception e) {
            params.put("fb", "");
        }
        AdLogger.logMessage(String.format("first load params : %s", params.toString()));
    }


    /**
     * The context argument is not used, and the returned map is the shared static one.
     */
    public Map<String, String> getBinaryHeaders(Context context) {
        return binaryHeaders;
    }

    private String getUserAgent(Context context) {
        String userAgent;
        // WebSettings.getDefaultUserAgent exists from API 17, and any failure there falls back to
        // the JVM http.agent property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable t) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        // Keep printable ASCII, escape everything else as \\uXXXX
        StringBuilder buffer = new StringBuilder();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char charAt = userAgent.charAt(i);
            if (charAt > '\u001f' && charAt < '\u007f') {
                buffer.append(charAt);
            } else {
                buffer.append(String.format("\\u%04x", Integer.valueOf(charAt)));
            }
        }
        return buffer.toString();
    }

    /**
     * Returns "2" for Wi-Fi, "6" for mobile, and "0" for a null context, no active network, or any
     * other network type.
     */
    public static String getConnectionType(Context context) {
        if (context == null) {
            return "0";
        }
        NetworkInfo networkInfo = null;
        if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        }
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "2";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "6";
            }
        }
        return "0";
    }


    public String getParam(String key) {
        return params.get(key);
    }

    private String getPackageName(Context context) {
        return context.getPackageName();
    }


    /**
     * Small, normal and undefined sizes all count as "0", and large or xlarge as "1".
     */
    private String getDeviceType(int screenLayout) {
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "0";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "1";
            default:
                return "0";
        }
    }


    /**
     * Buckets the density into three codes. For example, 120 dpi gives "0", 160 gives "1" and 320
     * gives "2". A zero density is treated as the middle bucket.
     */
    private String getScreenDensity(DisplayMetrics displayMetrics) {
        int densityDpi = displayMetrics.densityDpi;
        if (densityDpi == 0) {
            return "1";
        }
        if (densityDpi < 140) {
            return "0";
        }
        if (densityDpi > 200) {
            return "2";
        }
        return "1";
    }

    /**
     * Maps small, normal, large and xlarge to "1" through "4", and any other size class to "0".
     */
    private String getScreenSize(int screenLayout) {
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "1";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "2";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "3";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "4";
            default:
                return "0";
        }
    }

    private String getImei(Context context) {
        return "";
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class. Any
     * failure, including the class or method being unavailable, yields null instead of an
     * exception.
     */
    @SuppressLint({"PrivateApi"})
    private static String getSystemProperty(String key) {
        String value = null;
        try {
            value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Throwable th) {
        }
        return value;
    }


    // Picks a key at random, weighted by its value
    public static <T> T pickWeightedKey(Map<T, Integer> map) {
        // A null or empty map gives null. A single entry is returned without looking at its
        // weight, so even a zero weight works there.
        if (map == null || map.isEmpty()) {
            return null;
        }
        if (map.size() == 1) {
            Iterator<T> iterator = map.keySet().iterator();
            iterator.hasNext();
            return iterator.next();
        }
        Set<Map.Entry<T, Integer>> entrySet = map.entrySet();
        // The weights must sum to a positive int, because SecureRandom.nextInt throws for a bound
        // of zero or less.
        int total = 0;
        for (Map.Entry<T, Integer> entry : entrySet) {
            total += entry.getValue().intValue();
        }
        // Walks the entries in iteration order, adding each weight to a running total. For
        // example, with A=1 then B=3, total is 4, and draws 0 pick A while draws 1 to 3 pick B, so
        // B wins three times in four. Entries with weight zero are never picked.
        int nextInt = new SecureRandom().nextInt(total);
        int cumulative = 0;
        for (Map.Entry<T, Integer> entry : entrySet) {
            cumulative += entry.getValue().intValue();
            if (nextInt < cumulative) {
                return entry.getKey();
            }
        }
        return null;
    }

    // Orders the placements by repeated weighted picks; empties the given map
    public static List<Placement> pickWeightedList(Map<Placement, Integer> map) {
        // The size is captured before the loop because each round removes the chosen key. Heavier
        // placements therefore tend to land earlier in the list, and the caller's map ends up
        // empty.
        int size = map.size();
        List<Placement> list = new ArrayList<>(size);
        while (size > 0) {
            Placement placement = pickWeightedKey(map);
            map.remove(placement);
            list.add(placement);
            size--;
        }
        return list;
    }

    /**
     * Queries the Facebook app's attribution provider and reads the aid column from the first row.
     * It returns null when the query gives no cursor, the cursor has no rows, or reading fails.
     */
    private static String getFacebookAid(ContentResolver contentResolver) {
        String aid = null;
        String[] projection = {"aid"};
        Cursor cursor = contentResolver.query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                aid = cursor.getString(cursor.getColumnIndex("aid"));
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed in finally whatever happened while reading, and errors from
            // close itself are swallowed.
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return aid;
    }

}
