/*
 * One native placement for the app. On the first call, loadAd looks the placement up in the shell
 * config and builds a NativeAdLoader, then reuses that loader for every later load. NativeAdView
 * reaches the loader's view binder through getNativeViewEvent, which returns null until a load has
 * built the engine.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;

import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.pelderix.ads.AdConfig;
import com.pelderix.ads.NativeAdLoader;

public class NativeAd {

    private final String placementId;
    private NativeAdListener listener;
    private INativeEvent event;

    /**
     * The context is not kept, because loadAd takes its own.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** The engine is built on the first load, once the config is in; an unknown placement fails with 2009. */
    public void loadAd(Context context) {
        if (event == null) {
            // getShellConfig reads the assets config on first use, and the placement is looked up
            // by id or alias only when that yields a config.
            AdConfig config = AdConfigHelper.getShellConfig(context) == null ? null : AdConfigHelper.getPById(placementId);
            if (config == null) {
                if (listener != null) {
                    listener.onADFail("2009");
                }
                return;
            }
            // The listener is passed in only here, so a setListener call after the first
            // successful load changes this field but not the loader's callbacks.
            event = new NativeAdLoader(context.getApplicationContext(), config, listener);
        }
        event.load();
    }

    INativeViewEvent getNativeViewEvent(Context context) {
        return event == null ? null : event.getNativeViewEvent(context);
    }
}
