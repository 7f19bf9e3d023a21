/*
 * Drives a MoPub banner for one placement. loadAndShow records the requested size in a shared
 * PlacementInfo, reports the request, builds and attaches a MoPubView on first use and asks it to
 * load. An anonymous MoPubView.BannerAdListener, created once in the constructor, forwards load,
 * failure and click to the BannerAdListener, while expand and collapse are only logged. The view's
 * height is scaled from the requested aspect ratio to the width that is available.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlanex.mdt.sdk.ad.bannerad.BannerAdListener;
import com.norlanex.mdt.sdk.ad.bannerad.IBannerEvent;
import com.norlanex.mdt.sdk.util.DeviceStatus;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAd implements IBannerEvent {
    private AdConfig config;
    private String adUnitId;
    /**
     * Package-private and read by the inner listener through MoPubBannerAd.this, so callbacks
     * always see the field's current value.
     */
    BannerAdListener listener;
    private ViewGroup container;
    private MoPubView mopubView;
    private MoPubView.BannerAdListener mopubListener;
    /**
     * Filled in by loadAndShow and read by onBannerLoaded, so load reports carry the size of the
     * most recent request.
     */
    PlacementInfo requestInfo = new PlacementInfo();

    public MoPubBannerAd(ViewGroup container, AdConfig config, String adUnitId, BannerAdListener listener) {
        this.listener = listener;
        this.adUnitId = adUnitId;
        this.config = config;
        this.container = container;

        // Created once per instance and handed to the view when it is built. The container it
        // reads is the constructor argument.
        this.mopubListener = new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView mopubView) {
                AdLogger.logMessage("MoPub-onBannerLoaded");
                if (MoPubBannerAd.this.listener != null) {
                    MoPubBannerAd.this.listener.onADReady();
                }

                // With a null container loadAndShow never builds a view, so this guard only
                // matters if a view exists without one.
                if (container != null) {
                    AdLog.report(container.getContext(), requestInfo, "0", "4");
                    AdLog.report(container.getContext(), requestInfo, "8", "2");
                }
            }

            @Override
            public void onBannerFailed(MoPubView mopubView, MoPubErrorCode moPubErrorCode) {

                // The MoPub error code is only logged, and the listener always gets 2001.
                AdLogger.logMessage("MoPub-onBannerFailed:" + moPubErrorCode.toString());
                if (MoPubBannerAd.this.listener!= null){
                    MoPubBannerAd.this.listener.onADFail(2001+"");
                }


                AdLogger.logMessage("MoPub failed :" + moPubErrorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView mopubView) {
                AdLogger.logMessage("MoPub-onBannerClicked");
                if (MoPubBannerAd.this.listener != null) {
                    MoPubBannerAd.this.listener.onADClick();
                }

            }

            @Override
            public void onBannerExpanded(MoPubView mopubView) {
                AdLogger.logMessage("MoPub-onBannerExpanded");

            }

            @Override
            public void onBannerCollapsed(MoPubView mopubView) {
                AdLogger.logMessage("MoPub-onBannerCollapsed");

            }

        };
    }


    @Override
    public void loadAndShow(Context context, int width, int height) {
        /**
         * --------------create adview-----------------
         */
        requestInfo.setPlacementId(config.getIdStr());
        requestInfo.setHeight(height);
        requestInfo.setWidth(width);
        AdLog.report(context, requestInfo, "8", "1");

        if (mopubView == null) {

            if (container != null) {
                try {
                // Built from the container's context. This method's context argument is used only
                // for the request report.
                mopubView = new MoPubView(container.getContext());
                mopubView.setAdUnitId(adUnitId);
                mopubView.setBannerAdListener(mopubListener);
                container.addView(mopubView);
                // The cast needs RelativeLayout params. A ClassCastException, like any exception
                // in this block, is reported as 2004 and no ad is requested.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mopubView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // getWidth returns 0 before the container has been laid out, so the screen width
                // is used instead.
                int wid = container.getWidth();
                if (wid == 0)
                    wid = DeviceStatus.getDisplayMetrics(container.getContext()).widthPixels;
                // Keeps the requested aspect ratio at the available width, using integer division.
                // For example, a 320x50 request on a 1080-pixel-wide screen gives 1080 * 50 / 320
                // = 168 pixels. A requested width of 0 throws ArithmeticException, which the catch
                // turns into 2004.
                params.height = wid * height / width;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                } catch (Exception e) {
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
        if (mopubView != null) {
            // loadAd takes no request object; the unit id set when building selects the ad, and
            // repeat calls reuse this same view.
            mopubView.loadAd();
        } else {
            if (listener != null) {
               listener.onADFail(2012 + "");
            }
            return;
        }
    }

    @Override
    public void destroy() {
        if (mopubView != null) {
            mopubView.destroy();
        }
    }

}
