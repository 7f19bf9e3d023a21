package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;

public class NativeAd {

    private final String placementId;
    private NativeAdListener listener;
    private INativeEvent event;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context) {
        if (event != null) {
            event.load();
        }
    }

    INativeViewEvent getNativeViewEvent(Context context) {
        return event == null ? null : event.getNativeViewEvent(context);
    }
}
