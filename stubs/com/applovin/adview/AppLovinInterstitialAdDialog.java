// Stand-in for the AppLovin SDK.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/** Shows a blank ad: playback is reported as begun and then fully watched; a blank ad has no clicks. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdVideoPlaybackListener playbackListener;

    AppLovinInterstitialAdDialog() { }

    /**
     * The listener is dropped in this stub, unlike AppLovin's dialog, which reports clicks to it.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) { }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AppLovinAdVideoPlaybackListener l = playbackListener;
            if (l != null) {
                l.videoPlaybackBegan(ad);
                l.videoPlaybackEnded(ad, 100, true);
            }
        });
    }
}
