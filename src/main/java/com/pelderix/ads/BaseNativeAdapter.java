/*
 * Base for network-specific native adapters. It holds the loader callback that subclasses report
 * to, the current view wrapper, and the AdInfo that subclasses fill on a successful load and that
 * getAdInfo returns.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.bean.AdInfo;

public abstract class BaseNativeAdapter extends BaseAd {
    protected INativeViewEvent viewEvent;
    protected NativeAdLoader callback;
    protected AdInfo adInfo;

    public BaseNativeAdapter(NativeAdLoader loader) {
        this.callback = loader;
    }

    public abstract INativeViewEvent createView(Context context);

    public abstract void load();

    public abstract void destroy();

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
