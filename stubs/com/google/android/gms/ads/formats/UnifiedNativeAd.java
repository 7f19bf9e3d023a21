// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads.formats;

/** A blank native ad: empty texts, no icon. */
public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public String getHeadline() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public void destroy() { }
}
