/*
 * Adapts the Facebook Audience Network native ad to the shared NativeAdLoader callback. load
 * creates and starts a NativeAd on the UI thread with this object as its listener. onAdLoaded
 * fills adInfo and calls finishUnit, onError and creation failures call onFail, and clicks call
 * onClicked. createView wraps the stored NativeAd in a NativeViewBinder and replaces any earlier
 * view.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class FacebookNativeAdapter extends BaseNativeAdapter implements NativeAdListener {
    private NativeAd facebookAd;
    private String placementId;
    private AdConfig placement;
    private Context context;

    public FacebookNativeAdapter(Context context, AdConfig conf, String id, NativeAdLoader callback) {
        super(callback);
        this.context = context;
        this.placement = conf;
        this.placementId = id;
    }

    @Override
    public void load() {
        expired.set(false);
        // Creating and loading the NativeAd is posted to the UI thread, so load returns before
        // facebookAd is set.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    facebookAd = new NativeAd(context, placementId);
                    facebookAd.setAdListener(FacebookNativeAdapter.this);
                    facebookAd.loadAd();
                } catch (Throwable e) {
                    callback.onFail(FacebookNativeAdapter.this, "2001");
                }
            }
        });
    }

    @Override
    public INativeViewEvent createView(Context context) {
        if (viewEvent != null) {
            viewEvent.destroy();
        }
        viewEvent = new NativeViewBinder(context, facebookAd);
        return viewEvent;
    }

    @Override
    public String getAdType() {
        // Matches the type number 2 that is written into adInfo on load.
        return "2";
    }

    @Override
    public void destroy() {
        if (facebookAd != null) {
            facebookAd.destroy();
        }
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        String message = "facebook status : " + adError.getErrorMessage();
        callback.onFail(this, "2001");
        AdLogger.logMessage(message);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adInfo = new AdInfo();
        // Fields are read from the stored facebookAd rather than from the ad argument.
        adInfo.setDesc(facebookAd.getAdBodyText());
        adInfo.setType(2);
        adInfo.setCallToActionText(facebookAd.getAdCallToAction());
        adInfo.setTitle(facebookAd.getAdHeadline());
        callback.finishUnit(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        callback.onClicked(this);
    }

    /**
     * Impressions and media downloads belong to the listener interface but are not passed on to
     * the callback.
     */
    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }
}
