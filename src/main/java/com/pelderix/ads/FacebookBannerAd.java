/*
 * loadAndShow copies the placement id and size into a shared PlacementInfo and sends a request
 * report. On the first call it also builds the AdView into the container; it then calls loadAd.
 * The AdListener built in the constructor turns Facebook load, error and click events into
 * BannerAdListener calls, and after a load it sends two more reports with the same PlacementInfo.
 * Fail codes are 2011 for no container, 2004 when creating the view throws and 2001 for any
 * network error.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.norlanex.mdt.sdk.ad.bannerad.BannerAdListener;
import com.norlanex.mdt.sdk.ad.bannerad.IBannerEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Banner adapter that drives a com.facebook.ads AdView and reports results to the BannerAdListener
 * as fail codes, ready and click.
 */
public class FacebookBannerAd implements IBannerEvent {

    private String adUnitId;
    private AdView adView;
    private ViewGroup container;
    private AdListener adListener;
    private AdConfig config;
    private BannerAdListener listener;
    /**
     * One PlacementInfo is shared by the request report and both load reports, so each report
     * carries the id and size from the latest loadAndShow call.
     */
    private PlacementInfo requestInfo = new PlacementInfo();

    public FacebookBannerAd(ViewGroup container, AdConfig config, String adUnitId, BannerAdListener adListener) {
        // The parameter named adListener is the BannerAdListener. The field adListener is the
        // Facebook AdListener built below.
        this.listener = adListener;
        this.adUnitId = adUnitId;
        this.config = config;
        this.container = container;
        this.adListener = new AdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    if (FacebookBannerAd.this.listener != null) {
                        FacebookBannerAd.this.listener.onADClick();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (FacebookBannerAd.this.listener != null) {
                        // Every Facebook error maps to the same code 2001; the error message
                        // reaches only the log.
                        FacebookBannerAd.this.listener.onADFail("2001");
                    }
                    AdLogger.logMessage("facebook failed :" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (FacebookBannerAd.this.listener != null) {
                        FacebookBannerAd.this.listener.onADReady();
                    }
                    // AdLog.report needs a Context, so the load reports are skipped when there is
                    // no container.
                    if (container != null) {
                        AdLog.report(container.getContext(), FacebookBannerAd.this.requestInfo, "0", "4");
                        AdLog.report(container.getContext(), FacebookBannerAd.this.requestInfo, "2", "2");
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
    }

    @Override
    public void loadAndShow(Context context, int width, int height) {
        this.requestInfo.setPlacementId(this.config.getIdStr());
        this.requestInfo.setHeight(height);
        this.requestInfo.setWidth(width);
        // This request report is sent on every call, before any check, even when the call then
        // fails.
        AdLog.report(context, this.requestInfo, "2", "1");
        // The AdView is created once and reused, so width and height only pick the size on the
        // first call; later calls just reload.
        if (this.adView == null) {
            // Without a container the view has nowhere to go, so the call fails with 2011.
            if (this.container == null) {
                if (this.listener != null) {
                    this.listener.onADFail("2011");
                }
                return;
            }
            try {
                // 320x100 gets the tall banner, every other size the 50dp one
                AdSize size = AdSize.BANNER_HEIGHT_50;
                if (width == 320 && height == 50) {
                    size = AdSize.BANNER_HEIGHT_50;
                }
                if (width == 320 && height == 100) {
                    size = AdSize.BANNER_HEIGHT_90;
                }
                // The view is built from the container's application context, not from the context
                // passed in.
                this.adView = new AdView(this.container.getContext().getApplicationContext(), this.adUnitId, size);
                this.adView.setAdListener(this.adListener);
                // The view joins the container before loadAd runs, so it stays in the layout even
                // if the load then fails.
                this.container.addView(this.adView);
            } catch (Exception e) {
                if (this.listener != null) {
                    this.listener.onADFail("2004");
                }
                return;
            }
        }
        if (this.adView != null) {
            this.adView.loadAd();
        } else if (this.listener != null) {
            this.listener.onADFail("2012");
        }
    }

    @Override
    public void destroy() {
        if (this.adView != null) {
            // Only the AdView is released; the container and the listener stay referenced.
            this.adView.destroy();
        }
    }
}
