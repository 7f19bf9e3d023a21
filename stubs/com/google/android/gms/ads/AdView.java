// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A blank banner: unit id and size are taken, every load is answered with the same empty view. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) { }

    public void setAdSize(AdSize adSize) { }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (l != null && MobileAds.noFill) {
                l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else if (l != null) {
                l.onAdLoaded();
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
