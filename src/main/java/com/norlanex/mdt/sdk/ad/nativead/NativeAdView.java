/*
 * A container that the app fills with its own views for a native ad. The setters only record which
 * child plays the title, description, call to action, media and icon. setNativeAd then passes this
 * view to the loaded ad's binder, which sees whatever slots are set at that moment.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class NativeAdView extends RelativeLayout {

    /**
     * These slot views are only stored; nothing in this class adds them as children or lays them
     * out.
     */
    private View titleView;
    private View descView;
    private View callToActionView;
    private MediaView mediaView;
    private AdIconView adIconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when nativeAd is null or has not loaded yet, because getNativeViewEvent then
     * returns null.
     */
    public void setNativeAd(NativeAd nativeAd) {
        INativeViewEvent event = nativeAd == null ? null : nativeAd.getNativeViewEvent(getContext());
        if (event != null) {
            event.registerView(this);
        }
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public View getDescView() {
        return descView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public void setAdIconView(AdIconView adIconView) {
        this.adIconView = adIconView;
    }
}
