/*
 * Places cache files under the adt folder of the app cache directory, naming them by
 * CacheKeyUtil.md5 of the url. It also reads single values back from the JSON header files stored
 * there, and can touch a file's modification time.
 */
package com.norlanex.mdt.sdk.util;

import android.content.Context;

import com.pelderix.ads.CacheKeyUtil;

import org.json.JSONObject;

import java.io.File;

/** Cache files: md5(url) holds the body, md5(url)-header a JSON object of its headers. */
public final class FileUtil {

    public static File getRootFile(Context context) {
        // mkdirs runs on every call so the folder exists before a file is created in it; its
        // result is not checked.
        File root = new File(context.getCacheDir(), "adt");
        root.mkdirs();
        return root;
    }

    public static File getCacheFile(Context context, String url) {
        return new File(getRootFile(context), CacheKeyUtil.md5(url));
    }

    public static File getHeaderFile(File dir, String url) {
        return new File(dir, CacheKeyUtil.md5(url) + "-header");
    }

    public static File getHeaderFile(Context context, String url) {
        return getHeaderFile(getRootFile(context), url);
    }

    /** The value of a key in a JSON file, or null. */
    public static String readStringFromFile(File file, String key) {
        // A missing file, a read error, bad JSON or an absent key all give null.
        String text = file == null || !file.exists() ? null : IOUtil.toString(file, "UTF-8");
        if (text == null) {
            return null;
        }
        try {
            // optString with a null fallback returns null when the key is absent.
            return new JSONObject(text).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void updateFileTime(File file) {
        if (file != null && file.exists()) {
            // The result of setLastModified is ignored.
            file.setLastModified(System.currentTimeMillis());
        }
    }
}
