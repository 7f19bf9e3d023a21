// Stand-in for the MoPub SDK.
package com.mopub.nativeads;

import android.view.View;

/** Wraps a blank StaticNativeAd; a click on the call-to-action view is reported as the ad's click. */
public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final StaticNativeAd baseNativeAd;
    private final MoPubStaticNativeAdRenderer renderer;
    private MoPubNativeEventListener eventListener;

    NativeAd(StaticNativeAd baseNativeAd, MoPubStaticNativeAdRenderer renderer) {
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    public StaticNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    /**
     * Unlike MoPub, impressions never fire; only the call-to-action takes clicks.
     */
    public void prepare(View view) {
        View callToAction = view.findViewById(renderer.viewBinder.callToActionId);
        if (callToAction != null) {
            callToAction.setOnClickListener(v -> {
                MoPubNativeEventListener l = eventListener;
                if (l != null) {
                    l.onClick(view);
                }
            });
        }
    }

    /**
     * Renders nothing; MoPub fills in the ad's assets.
     */
    public void renderAdView(View view) { }

    public void destroy() {
        eventListener = null;
    }
}
