/*
 * Starts the ad engine and tells the caller how it went. init runs the setup steps on the calling
 * thread, then hands preloading to LoadExecutor, and finally delivers the outcome through Callback
 * on the main thread. The app key is kept in a static field for later reads.
 */
package com.norlanex.mdt.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.norlanex.mdt.sdk.shell.LoadExecutor;
import com.pelderix.ads.AdShellInitializer;
import com.pelderix.ads.AdWebManager;
import com.pelderix.ads.AppLovinHelper;
import com.pelderix.ads.ApplicationHolder;
import com.pelderix.ads.DeviceInfo;
import com.pelderix.ads.InteractiveAdService;
import com.pelderix.ads.PreloadManager;
import com.pelderix.ads.VideoService;
import com.pelderix.ads.VungleInitializer;

public final class AdtAds {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static String appKey;

    /** Reads the shell config from the assets, runs the engine's init steps, then reports on the UI thread. */
    public static void init(Activity activity, String key, final Callback callback) {
        // Stored before setup, so getAppKey returns it even when setup fails.
        appKey = key;
        final Context context = activity.getApplicationContext();
        String error = null;
        try {
            ApplicationHolder.setApplication(activity.getApplication());
            AdConfigHelper.load(context);
            new AdShellInitializer().initialize(context);
            AdWebManager.getInstance().initWebView(context);
            AppLovinHelper.initialize(context, AdConfigHelper.getShellConfig(context));
            VungleInitializer.initialized = true;
        } catch (Throwable t) {
            error = "init failed: " + t;
        }
        // Copied into a final local so the inner runnables can read it.
        final String result = error;
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Preloading runs only after a clean setup; its own failures are swallowed and do
                // not change the result.
                if (result == null) {
                    DeviceInfo.getInstance(context);
                    PreloadManager.getInstance().startPendingTasks();
                    try {
                        VideoService.getInstance().preload(context);
                        InteractiveAdService.getInstance().preloadAds(context);
                    } catch (Throwable ignored) {
                    }
                }
                // The callback always arrives once, on the main thread, whether init succeeded or
                // not; a null callback is allowed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onSuccess();
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        // Already on the main thread, so it runs at once instead of waiting for the next loop
        // turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /**
     * The context is unused; the key is null until init runs.
     */
    public static String getAppKey(Context context) {
        return appKey;
    }
}
