/*
 * Drives a Google Mobile Ads banner for one placement. loadAndShow records the requested size in a
 * shared PlacementInfo, reports the request, builds and attaches the view when needed, then sends
 * an ad request. The AdListener callbacks forward load, failure and leave-application events to
 * the BannerAdListener as ready, fail and click. Failures reach the listener only as numeric
 * string codes.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlanex.mdt.sdk.ad.bannerad.BannerAdListener;
import com.norlanex.mdt.sdk.ad.bannerad.IBannerEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Bridges AdMob callbacks to BannerAdListener. The view is built on the first loadAndShow that
 * can place it in the container, and later calls reuse it and only send a new request.
 */
public class AdMobBannerAd extends AdListener implements IBannerEvent {
    /**
     * Null until loadAndShow builds it inside a non-null container, and set back to null only when
     * building throws.
     */
    private AdView adView;
    private Context context;
    private AdConfig config;
    private String adUnitId;
    /**
     * Written on each loadAndShow and read by onAdLoaded, so a load report carries the size of the
     * latest request.
     */
    private PlacementInfo requestInfo = new PlacementInfo();

    private ViewGroup container;
    private BannerAdListener listener;

    /**
     * A null container is accepted here, but every later loadAndShow then fails with 2011 because
     * no view can be built.
     */
    public AdMobBannerAd(ViewGroup container, AdConfig config, String adUnitId, BannerAdListener listener) {
        this.context = container == null ? null : container.getContext();
        this.config = config;
        this.adUnitId = adUnitId;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void loadAndShow(Context context, int width, int height) {
        requestInfo.setPlacementId(config.getIdStr());
        requestInfo.setHeight(height);
        requestInfo.setWidth(width);
        AdLog.report(context, requestInfo, "1", "1");
        if (adView == null) {
            if (container != null) {
                try {
                    // Built from the context passed to this call; that parameter shadows the
                    // context field inside this method.
                    adView = new AdView(context);
                    adView.setAdUnitId(adUnitId);
                    // 320x50 and 320x88 select the standard banner and 320x100 the large one. Any
                    // other dimensions get an ad size of that width and height.
                    if (width == 320 && (height == 88 | height == 50)) {
                        adView.setAdSize(AdSize.BANNER);
                    } else if (width == 320 && height == 100) {
                        adView.setAdSize(AdSize.LARGE_BANNER);
                    } else {
                        adView.setAdSize(new AdSize(width, height));
                    }
                    adView.setAdListener(this);
                    container.addView(adView);
                    // If the container's params are not RelativeLayout.LayoutParams, the
                    // ClassCastException falls into the catch below and is reported as 2004.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                } catch (Exception e) {
                    // The half-built view is taken out again, so a later call sets it up afresh.
                    container.removeView(adView);
                    adView = null;
                    if (listener != null) {
                        listener.onADFail(2004 + "");
                    }
                    return;
                }
            } else {
                if (listener != null) {
                    listener.onADFail(2011 + "");
                }
                return;
            }
        }
        if (adView != null) {
            // The view here is either freshly built or kept from an earlier call, and each call
            // sends a new empty request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        } else {
            if (listener != null) {
                listener.onADFail(2012 + "");
            }
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the application is the only event this class forwards as a click.
        super.onAdLeftApplication();
        if (listener != null) {
            listener.onADClick();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorC) {
        // The SDK error code only goes to the log, and the listener gets 2001 whatever that code
        // is.
        super.onAdFailedToLoad(errorC);
        if (listener != null) {
            listener.onADFail(2001 + "");
        }

        AdLogger.logMessage("admob failed status:" + errorC);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (listener != null) {
            listener.onADReady();
        }

        // container is non-null here, because this listener is attached only to a view built
        // inside a non-null container. The second report uses the context field captured in the
        // constructor.
        AdLog.report(container.getContext(), requestInfo, "0", "4");
        AdLog.report(context, requestInfo, "1", "2");
    }
}
