// Stand-in for the Facebook Audience Network SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A blank banner: every load is answered with the same empty view. */
public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    /**
     * The placement and size are ignored in this stub, unlike Audience Network.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener;
            if (l != null && AdError.noFill) {
                l.onError(this, AdError.NO_FILL);
            } else if (l != null) {
                l.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
