/*
 * Binds an AdMob unified native ad to the publisher's NativeAdView. The constructor puts an empty
 * RelativeLayout container inside the AdMob view. registerView maps the publisher's title,
 * description and call-to-action views onto the AdMob view and fills the media and icon slots with
 * AdMob content. It then moves the publisher's other children into the container, adds the AdMob
 * view into the publisher view and shifts the padding onto the container. destroy releases the
 * AdMob view and drops the cached media and icon views.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

@SuppressLint("ViewConstructor")
public class AdmobNativeAdView implements INativeViewEvent {
    private UnifiedNativeAd nativeAd;
    private MediaView mediaView;
    private AdIconView iconView;
    private UnifiedNativeAdView nativeAdView;
    /**
     * Receives the publisher's relocated child views and their former padding, so they end up
     * inside the AdMob view.
     */
    private RelativeLayout container;

    public AdmobNativeAdView(Context context, UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
        this.nativeAd = unifiedNativeAd;
        container = new RelativeLayout(context);
        // The container is a child of nativeAdView from construction on, before registerView moves
        // any views into it.
        nativeAdView.addView(container);
    }

    @Override
    public void registerView(NativeAdView view) {
        if (nativeAd == null) {
            Log.w("adt", "empty unifiedNativeAd");
            // Without an ad there is nothing to bind, so the publisher view is left as it is.
            return;
        }
        if (view.getMediaView() != null) {
            mediaView = view.getMediaView();
            view.setMediaView(mediaView);
        }
        if (view.getAdIconView() != null) {
            iconView = view.getAdIconView();
            view.setAdIconView(iconView);
        }
        if (view.getTitleView() != null) {
            nativeAdView.setHeadlineView(view.getTitleView());
        }
        if (view.getDescView() != null) {
            nativeAdView.setBodyView(view.getDescView());
        }
        if (view.getCallToActionView() != null) {
            nativeAdView.setCallToActionView(view.getCallToActionView());
        }
        // mediaView is a field that is only overwritten when the publisher view has a media view,
        // so one kept from an earlier registration is still filled here.
        if (mediaView != null) {
            // Clears any AdMob media view added by an earlier registration so they do not stack.
            mediaView.removeAllViews();
            com.google.android.gms.ads.formats.MediaView mView = new com.google.android.gms.ads.formats.MediaView(view.getContext());
            mediaView.addView(mView);
            ((RelativeLayout.LayoutParams) mView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            nativeAdView.setMediaView(mView);
        }
        if (iconView != null && nativeAd.getIcon() != null) {
            // An icon whose drawable is null leaves iconView unbound on the AdMob view.
            if (nativeAd.getIcon().getDrawable() != null) {
                iconView.removeAllViews();
                ImageView img = new ImageView(view.getContext());
                iconView.addView(img);
                img.setImageDrawable(nativeAd.getIcon().getDrawable());
                // The layout params exist only after addView, which is why sizing follows adding.
                img.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                img.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                nativeAdView.setIconView(iconView);
            }
        }
        // Move the publisher's own child views into the container inside the AdMob view
        int i = 0;
        // i advances only on a skipped child, because removeView shifts the next child into index
        // i; children [A, U, B] move A, skip U at i=0, then move B, leaving only U.
        while (i < view.getChildCount()) {
            View child = view.getChildAt(i);
            if (child instanceof UnifiedNativeAdView) {
                i++;
                continue;
            }
            view.removeView(child);
            container.addView(child);
        }
        // The asset views are registered on nativeAdView before the ad is attached.
        nativeAdView.setNativeAd(nativeAd);
        // Added only after the loop, so nativeAdView is not itself moved into container. A repeat
        // registration finds it in view already and leaves it and the padding as they are.
        if (nativeAdView.getParent() == view) {
            return;
        }
        view.addView(nativeAdView);
        // The padding moves to the container and is zeroed on the publisher view, so the inset is
        // applied once, inside the AdMob view.
        int paddingLeft = view.getPaddingLeft(),
                paddingTop = view.getPaddingTop(),
                paddingRight = view.getPaddingRight(),
                paddingBottom = view.getPaddingBottom();
        container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        view.setPadding(0, 0, 0, 0);
    }

    @Override
    public void destroy() {
        Log.d("adt", "AdmobNativeAdView destroy");
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        mediaView = null;
        iconView = null;
    }
}
