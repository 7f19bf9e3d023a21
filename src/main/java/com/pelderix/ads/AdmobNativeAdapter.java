/*
 * Adapts the Google Mobile Ads unified native format to the shared NativeAdLoader callback. load
 * builds an AdLoader whose loaded callback is this object, and whose AdListener turns failures
 * into onFail and opens into onClicked. A successful load stores the ad, copies its headline, body
 * and call-to-action into adInfo and calls finishUnit. createView wraps whichever ad the latest
 * finished load stored, and destroy releases the view and the ad.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdmobNativeAdapter extends BaseNativeAdapter implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    private UnifiedNativeAd unifiedAd;
    private AdConfig placement;
    private Context context;
    private String placementId;

    public AdmobNativeAdapter(Context context, AdConfig conf, String id, NativeAdLoader callback) {
        super(callback);
        this.placement = conf;
        this.context = context;
        this.placementId = id;
    }

    @Override
    public String getAdType() {
        // Matches the type number 1 that is written into adInfo when an ad arrives.
        return "1";
    }

    @Override
    public void load() {
        // Clears the inherited expired flag on every load attempt, including one that fails
        // straight away on a null context.
        expired.set(false);
        if (context == null) {
            callback.onFail(this, "2008");
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), placementId);
        builder.forUnifiedNativeAd(this);
        NativeAdOptions.Builder opts = new NativeAdOptions.Builder();
        opts.setRequestMultipleImages(false);
        builder.withNativeAdOptions(opts.build()).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The numeric SDK error code only reaches the log, while the callback always
                // receives the generic code 2001.
                String message = "admob status:" + errorCode;
                callback.onFail(AdmobNativeAdapter.this, "2001");
                AdLogger.logMessage(message);
            }

            // an opened ad is reported as a click
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                callback.onClicked(AdmobNativeAdapter.this);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public INativeViewEvent createView(Context context) {
        // Only one view is kept per adapter, so an earlier view is destroyed before a new one
        // replaces it.
        if (viewEvent != null) {
            viewEvent.destroy();
        }
        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
        viewEvent = new AdmobNativeAdView(context, unifiedAd, adView);
        return viewEvent;
    }

    @Override
    public void destroy() {
        if (viewEvent != null) {
            viewEvent.destroy();
        }
        // If no ad was ever stored, adInfo is left untouched.
        if (unifiedAd != null) {
            unifiedAd.destroy();
            adInfo = null;
        }
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // An ad from an earlier load is released before it is replaced.
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
        unifiedAd = unifiedNativeAd;
        // A fresh AdInfo is built for each loaded ad, so getAdInfo reflects only the latest ad.
        adInfo = new AdInfo();
        adInfo.setType(1);
        adInfo.setTitle(unifiedNativeAd.getHeadline());
        adInfo.setDesc(unifiedNativeAd.getBody());
        adInfo.setCallToActionText(unifiedNativeAd.getCallToAction());
        // finishUnit runs after adInfo is filled, so the loader can read it inside that call.
        callback.finishUnit(this);
    }
}
