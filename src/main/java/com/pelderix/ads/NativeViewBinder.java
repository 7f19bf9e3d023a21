/*
 * Binds a Facebook NativeAd to the SDK's NativeAdView so the ad's media, icon, options and click
 * handling appear inside the host's own layout. registerView collects whichever child views the
 * host view provides as clickable views. It adds an AdOptionsView at the top-right the first time,
 * fills the media and icon containers with fresh Facebook MediaViews, and registers everything
 * with the ad. destroy unregisters the ad and drops the held views.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class NativeViewBinder implements INativeViewEvent {
    private AdOptionsView optionsView;
    private com.norlanex.mdt.sdk.ad.nativead.MediaView mediaView;
    private AdIconView iconView;
    private NativeAd nativeAd;


    /**
     * The context argument is not kept; only the ad is stored.
     */
    public NativeViewBinder(Context context, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void destroy() {
        // Unregistering detaches the ad's click handling. Clearing optionsView means a later
        // registerView creates and adds a new one.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        mediaView = null;
        iconView = null;
        optionsView = null;
    }

    @Override
    public void registerView(NativeAdView nativeAdView) {
        boolean hasCallToAction;
        com.facebook.ads.MediaView facebookMediaView;
        com.facebook.ads.MediaView facebookIconView;
        // A new NativeAdLayout is created on each call and passed to both the options view and
        // registerViewForInteraction.
        NativeAdLayout nativeAdLayout = new NativeAdLayout(nativeAdView.getContext());
        ArrayList<View> clickableViews = new ArrayList<>();
        if (nativeAdView.getMediaView() != null) {
            this.mediaView = nativeAdView.getMediaView();
            clickableViews.add(this.mediaView);
        }
        if (nativeAdView.getAdIconView() != null) {
            this.iconView = nativeAdView.getAdIconView();
            clickableViews.add(this.iconView);
        }
        if (nativeAdView.getTitleView() != null) {
            clickableViews.add(nativeAdView.getTitleView());
        }
        if (nativeAdView.getDescView() != null) {
            clickableViews.add(nativeAdView.getDescView());
        }
        if (nativeAdView.getCallToActionView() == null) {
            hasCallToAction = false;
        } else {
            hasCallToAction = true;
        }
        if (hasCallToAction) {
            clickableViews.add(nativeAdView.getCallToActionView());
        }
        // The options view is added only once per binder. Repeated registrations reuse it instead
        // of adding another to the layout.
        if (this.optionsView == null) {
            this.optionsView = new AdOptionsView(nativeAdView.getContext(), this.nativeAd, nativeAdLayout);
            // pin the options view to the top right corner
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            nativeAdView.addView(this.optionsView, layoutParams);
        }
        if (this.mediaView != null) {
            // Old children are cleared so a repeated registration replaces the earlier Facebook
            // MediaView instead of stacking a second one.
            this.mediaView.removeAllViews();
            facebookMediaView = new com.facebook.ads.MediaView(nativeAdView.getContext());
            this.mediaView.addView(facebookMediaView);
        } else {
            facebookMediaView = null;
        }
        if (this.iconView != null) {
            this.iconView.removeAllViews();
            facebookIconView = new com.facebook.ads.MediaView(nativeAdView.getContext());
            this.iconView.addView(facebookIconView);
        } else {
            facebookIconView = null;
        }
        // When a container is absent, null is passed in place of the media or icon view.
        this.nativeAd.registerViewForInteraction(nativeAdLayout, facebookMediaView, facebookIconView, clickableViews);
        if (this.optionsView != null) {
            // Raised last so views added after it, such as the media and icon views, don't draw
            // over it.
            this.optionsView.bringToFront();
        }
    }
}
