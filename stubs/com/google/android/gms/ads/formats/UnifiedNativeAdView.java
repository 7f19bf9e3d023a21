// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the publisher's views; asset views are not tracked, as the blank ad has no clicks. */
public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) { }

    public void setBodyView(View view) { }

    public void setCallToActionView(View view) { }

    public void setIconView(View view) { }

    public void setMediaView(MediaView view) { }

    public void setNativeAd(UnifiedNativeAd ad) { }

    public void destroy() { }
}
