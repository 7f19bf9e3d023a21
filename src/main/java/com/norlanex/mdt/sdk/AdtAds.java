package com.norlanex.mdt.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdtAds {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static String appKey;

    public static void init(Activity activity, String key, final Callback callback) {
        appKey = key;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static String getAppKey(Context context) {
        return appKey;
    }
}
