/*
 * Wires a native ad's views to one click listener and fills its media and icon slots with bitmaps
 * decoded from the controller's image bytes. registerView does all the work. It collects the parts
 * the NativeAdView exposes and replaces their children with fresh ImageViews. It then attaches a
 * listener that calls the controller's openDetail on the first window attach, and adds the logo
 * view when the placement asks for one. destroy drops the listener references and removes the
 * attach listener from the last bound view.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlanex.mdt.sdk.ad.AdtAdMarketView;
import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;

/**
 * Sets one shared click listener on every ad part it finds and adds an ad logo at most once for
 * the lifetime of this binder.
 */
public class AdtNativeAdBinder implements INativeViewEvent {
    private boolean detailOpened = false;
    /**
     * Null until a logo has been added; registerView uses it to decide whether to add one and to
     * raise it above the images.
     */
    private AdtAdMarketView adMarketView;
    private View.OnClickListener clickListener;
    private MediaView mediaView;
    /**
     * Supplies adMark, the main image and icon bytes, and receives the openDetail call.
     */
    private NativeAdController controller;
    private AdIconView iconView;
    /**
     * The view and listener from the latest registerView call, kept so that the listener can be
     * removed from that same view.
     */
    private NativeAdView boundView;
    private View.OnAttachStateChangeListener attachListener;

    /**
     * The context parameter is not stored; each later step takes its context from the registered
     * view instead.
     */
    public AdtNativeAdBinder(Context context, final NativeAdController controller, View.OnClickListener onClickListener) {
        this.controller = controller;
        this.clickListener = onClickListener;
    }

    /**
     * Adds the logo only when the controller's adMark is 1; any other value returns with nothing
     * added. Any throwable, such as a ClassCastException when vg is not a RelativeLayout, is
     * logged and swallowed, so registerView carries on.
     */
    private void addAndShowAdLogo(ViewGroup vg, Context context) {
        try {

            boolean isShowAdLogo;
            // The logo is shown only when the placement's adMark is 1.
            switch (this.controller.getAdMark()) {
                case 1:
                    isShowAdLogo = true;
                    break;
                default:
                    isShowAdLogo = false;
            }


            if (!isShowAdLogo) {
                return;
            }
            // The field is assigned before addView, so once this line runs registerView will not
            // call this method again, even if a later step throws.
            this.adMarketView = new AdtAdMarketView(context);
            // Layout params exist only after addView, so the view must be added before they are
            // read. The cast needs vg to be a RelativeLayout.
            vg.addView(this.adMarketView);
            // pin the ad logo to the top right corner
            ((RelativeLayout.LayoutParams) this.adMarketView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) this.adMarketView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // WRAP_CONTENT in both directions sizes the logo to its own content rather than to the
            // ad.
            this.adMarketView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.adMarketView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } catch (Throwable throwable) {
            AdLogger.logThrowable("addAndShowAdLogo error", throwable);
        }
    }

    @Override
    public void destroy() {
        // Only the binder's references are cleared; the click listeners already set on the ad
        // views stay in place.
        this.clickListener = null;
        this.mediaView = null;
        this.iconView = null;
        // Null when registerView was never called, and then there is nothing to detach.
        if (this.boundView != null) {
            this.boundView.removeOnAttachStateChangeListener(this.attachListener);
        }
    }

    @Override
    public void registerView(final NativeAdView adView) {
        // Each part is optional, and a part the view lacks simply gets no listener.
        if (adView.getMediaView() != null) {
            this.mediaView = adView.getMediaView();
            this.mediaView.setOnClickListener(this.clickListener);
        }

        if (adView.getAdIconView() != null) {
            this.iconView = adView.getAdIconView();
            this.iconView.setOnClickListener(this.clickListener);
        }

        if (adView.getTitleView() != null) {
            adView.getTitleView().setOnClickListener(this.clickListener);
        }

        if (adView.getDescView() != null) {
            adView.getDescView().setOnClickListener(this.clickListener);
        }

        if (adView.getCallToActionView() != null) {
            adView.getCallToActionView().setOnClickListener(this.clickListener);
        }

        // Needs both image bytes and a media view. Old children are removed first, so repeated
        // registration leaves exactly one image.
        if ((this.controller.getMainImage() != null) && (this.mediaView != null)) {
            this.mediaView.removeAllViews();

            // The ImageView is added before its layout params are read, because addView creates
            // them; MATCH_PARENT then makes it fill the media view.
            ImageView imageView = new ImageView(adView.getContext());
            this.mediaView.addView(imageView);

            imageView.setImageBitmap(BitmapDecoder.decodeSampled(this.controller.getMainImage()));
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.mediaView.setOnClickListener(this.clickListener);
        }

        // Same steps as for the main image, applied to the icon slot with the icon bytes.
        if (this.controller.getIconBytes() != null && this.iconView != null) {
            this.iconView.removeAllViews();
            ImageView imageView = new ImageView(adView.getContext());
            this.iconView.addView(imageView);
            imageView.setImageBitmap(BitmapDecoder.decodeSampled(this.controller.getIconBytes()));
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.iconView.setOnClickListener(this.clickListener);
        }

        // Each call replaces the listener an earlier call added, and destroy removes it.
        // detailOpened belongs to the binder, so openDetail runs once in total. Detaching never
        // resets it.
        if (this.boundView != null) {
            this.boundView.removeOnAttachStateChangeListener(this.attachListener);
        }
        this.boundView = adView;
        // The anonymous listener captures this adView, so openDetail receives that view's context.
        adView.addOnAttachStateChangeListener(this.attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // notify the controller only on the first attach
                if (!detailOpened) {
                    // Adding the listener to a view that is already attached fires no callback for
                    // that attach, so openDetail waits for the next attach.
                    controller.openDetail(adView.getContext());
                    detailOpened = true;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });


        // Skipped once a logo exists, so the logo stays in the first view that received it.
        if (this.adMarketView == null) {
            addAndShowAdLogo(adView, adView.getContext());
        }

        // Raised after the image views are added so the logo is drawn above them.
        if (this.adMarketView != null) {
            this.adMarketView.bringToFront();
        }
    }
}
