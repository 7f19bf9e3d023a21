// Stand-in for the MoPub SDK.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A blank banner: the ad unit id is taken, every load is answered with the same empty view. */
public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    /**
     * The id is ignored, unlike MoPub, which requests ads for it.
     */
    public void setAdUnitId(String adUnitId) { }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // No request is made; noFill alone decides.
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdListener l = listener;
            if (l != null && MoPubErrorCode.noFill) {
                l.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            } else if (l != null) {
                l.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
