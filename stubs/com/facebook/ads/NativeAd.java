// Stand-in for the Facebook Audience Network SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/** A blank native ad: empty texts, no media; its views are not tracked, as it has no clicks. */
public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) { }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdListener l = listener;
            if (l != null && AdError.noFill) {
                l.onError(this, AdError.NO_FILL);
            } else if (l != null) {
                l.onAdLoaded(this);
            }
        });
    }

    public String getAdHeadline() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    /**
     * Empty here, so onAdClicked and onLoggingImpression never fire for a native ad, unlike
     * Audience Network.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) { }

    public void unregisterView() { }

    public void destroy() {
        listener = null;
    }
}
