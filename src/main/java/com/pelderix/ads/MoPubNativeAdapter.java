/*
 * load builds a MoPubNative on the UI thread, using a renderer bound to three generated view ids,
 * and this adapter serves as its network listener. onNativeLoad stores the ad and sends its clicks
 * to the callback. It then fills adInfo from the static ad and starts the icon and main image
 * loads, with the main image handled by MainImageCallback. Errors reach AdStatusReporter as 2001
 * for a network failure and 2004 for a failure while handling the ad. createView wraps the stored
 * ad in a NativeAdBinder, so it expects a successful load first. The expired flag comes from the
 * base class and decides whether a late result is used.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Adapter that loads one MoPub static native ad and reports loaded or failed only once the main
 * image has finished loading.
 */
public class MoPubNativeAdapter extends BaseNativeAdapter implements MoPubNative.MoPubNativeNetworkListener {
    /**
     * The counter is static and shared by all instances, and only generateId draws from it.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1);
    public static final int titleViewId;
    public static final int privacyIconViewId;
    public static final int callToActionViewId;
    private int imageWidth = 1200, imageHeight = 627;
    private Context context;
    /**
     * mainImage has package access while iconImage is private. This class only clears mainImage;
     * its other writes come from outside the class.
     */
    byte[] mainImage;
    private byte[] iconImage;
    private NativeAd nativeAd;
    private AdConfig config;
    private String adUnitId;

    static {
        // The counter starts at 1 and only this block draws from it, so these ids are 1, 2 and 3.
        titleViewId = generateId();
        privacyIconViewId = generateId();
        callToActionViewId = generateId();
    }

    public MoPubNativeAdapter(Context context, AdConfig info, String id, NativeAdLoader callback) {
        super(callback);
        this.context = context;
        this.config = info;
        this.adUnitId = id;
    }

    /**
     * @return AdType
     */
    @Override
    public String getAdType() {
        return "8";
    }

    /**
     * Requests a native ad from MoPub on the UI thread
     */
    @Override
    public void load() {
        // Clears any earlier cancel so that this request's result is not dropped in onNativeLoad.
        this.expired.set(false);
        // load returns at once. The request itself runs later on the UI thread, and its result
        // arrives through onNativeLoad or onNativeFail.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewBinder viewBinder = new ViewBinder.Builder(MoPubNativeAdapter.titleViewId)
                        .privacyInformationIconImageId(MoPubNativeAdapter.privacyIconViewId)
                        .callToActionId(MoPubNativeAdapter.callToActionViewId)
                        .build();
                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
                // A new MoPubNative is built on every load, so nothing from an earlier request's
                // object is reused.
                MoPubNative moPubNative = new MoPubNative(context, adUnitId,
                        MoPubNativeAdapter.this);
                moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
                moPubNative.makeRequest();
            }
        });
    }

    @Override
    public INativeViewEvent createView(Context context) {
        // Only one binder stays live. The previous one is destroyed before a new one wraps the
        // same nativeAd.
        if (this.viewEvent != null) {
            this.viewEvent.destroy();
        }
        // nativeAd is null until onNativeLoad has stored one, so a binder made before a load wraps
        // null.
        this.viewEvent = new NativeAdBinder(context, this, nativeAd);
        return this.viewEvent;
    }

    /**
     * Releases the view event and the loaded native ad
     */
    @Override
    public void destroy() {
        if (this.viewEvent != null) {
            this.viewEvent.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            // adInfo is cleared only when an ad had loaded.
            adInfo = null;
        }
    }

    public byte[] getMainImage() {
        return mainImage;
    }

    public byte[] getIconImage() {
        return iconImage;
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // Drop images from a previous load so stale bytes are never returned while the new ones
        // load.
        this.mainImage = null;
        this.iconImage = null;
        // A cancelled request's ad is ignored and never stored.
        if (!this.expired.get()) {
            try {
                this.nativeAd = nativeAd;
                this.nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    public void onImpression(View view) {
                    }

                    public void onClick(View view) {
                        // Clicks go straight to the callback, while impressions are ignored.
                        MoPubNativeAdapter.this.callback.onClicked(MoPubNativeAdapter.this);
                    }
                });
                // A non-static ad fails this cast, which the catch below reports as "2004".
                StaticNativeAd staticNativeAd = (StaticNativeAd) this.nativeAd.getBaseNativeAd();
                // The icon result never triggers a callback. The icon may still be null when
                // onAdLoaded fires.
                ImageLoader.getInstance().loadImage(context, staticNativeAd.getIconImageUrl(), new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(byte[] bArr) {
                        MoPubNativeAdapter.this.iconImage = bArr;
                    }

                    @Override
                    public void onError(String str) {
                        MoPubNativeAdapter.this.iconImage = null;
                    }
                });
                // adInfo is filled before the main image request, whose callback reports the ad as
                // loaded.
                this.adInfo = new AdInfo();
                this.adInfo.setDesc(staticNativeAd.getText());
                this.adInfo.setType(3);
                this.adInfo.setCallToActionText(staticNativeAd.getCallToAction());
                this.adInfo.setTitle(staticNativeAd.getTitle());
                ImageLoader.getInstance().loadImage(context, staticNativeAd.getMainImageUrl(), new MainImageCallback(this));
            } catch (Exception e) {
                AdStatusReporter.report(this, "2004");
                AdLogger.logThrowable("MoPub error:", e);
            }
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        String message = "MoPub errorCode : " + nativeErrorCode.toString();
        // Unlike onNativeLoad, this does not check expired, so a cancelled request still reports
        // its failure as 2001.
        AdStatusReporter.report(this, "2001");
        AdLogger.logMessage(message);
    }

    // Hands out view ids, wrapping back to 1 past 0x00FFFFFF
    private static int generateId() {
        int i;
        int i2;
        // Retries until no other thread changed the counter in between. Returns the value read,
        // not the incremented one, and keeps ids in 1..0x00FFFFFF.
        do {
            i = idGenerator.get();
            // Example: with the counter at 16777215, i2 would be 16777216, so it wraps to 1; the
            // call returns 16777215 and stores 1.
            i2 = i + 1;
            if (i2 > 16777215) {
                i2 = 1;
            }
        } while (!idGenerator.compareAndSet(i, i2));
        return i;
    }
}
