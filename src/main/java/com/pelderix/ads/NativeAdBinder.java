/*
 * Connects a MoPub NativeAd to an SDK NativeAdView. registerView takes whichever media, icon,
 * title, description and call-to-action views the ad view exposes, and makes each click forward to
 * a hidden call-to-action button. It then fills the media and icon containers with bitmaps decoded
 * from the adapter's images. Last, buildAdLayout adds that hidden button and a privacy icon, then
 * hands the container to nativeAd.prepare and renderAdView. The button is looked up by id only
 * when a click happens, so the listeners can be attached before the button exists.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.util.DensityUtil;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NativeAdBinder implements INativeViewEvent {
    /**
     * Source of the main and icon images that registerView decodes into the media and icon
     * containers.
     */
    private MoPubNativeAdapter adData;
    private NativeAd nativeAd;
    /**
     * This and iconView are assigned only when the registered view exposes them, so a later
     * registerView without one keeps the earlier value.
     */
    private MediaView mediaView;
    private AdIconView iconView;

    public NativeAdBinder(Context context, MoPubNativeAdapter adData, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.adData = adData;
    }

    /**
     *
     * @param viewGroup
     *
     * 设置原生广告UI样式
     */
    private void buildAdLayout(RelativeLayout viewGroup) {
        try {
            ImageView privacyView = null;
            Button actionButton = null;
            // The container takes titleViewId, and the button and privacy icon take the adapter's
            // call-to-action and privacy ids, so the ids that the click forwarding looks up
            // resolve inside this view tree.
            viewGroup.setId(MoPubNativeAdapter.titleViewId);
            actionButton = new Button(viewGroup.getContext());
            actionButton.setId(MoPubNativeAdapter.callToActionViewId);
            // The button stays GONE and serves only as the target that registerView's listeners
            // find and click; without it the by-id lookup at click time finds nothing.
            actionButton.setVisibility(View.GONE);

            viewGroup.addView(actionButton);
            privacyView = new ImageView(viewGroup.getContext());
            privacyView.setId(MoPubNativeAdapter.privacyIconViewId);
            viewGroup.addView(privacyView);
            // The size is set after addView because the icon's layout params are created only when
            // it is added to the RelativeLayout. The icon is 15dp square, converted to pixels, and
            // pinned to the top-right corner.
            int privacyIconSize = DensityUtil.dip2px(viewGroup.getContext(), 15f);
            privacyView.getLayoutParams().width = privacyIconSize;
            privacyView.getLayoutParams().height = privacyIconSize;
            ((RelativeLayout.LayoutParams) privacyView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) privacyView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // prepare runs before renderAdView, and both run after the button and privacy icon are
            // in place in the container.
            nativeAd.prepare(viewGroup);
            nativeAd.renderAdView(viewGroup);
        } catch (Throwable e) {
            // Any failure, whether from view setup or a MoPub call, is only logged, and the layout
            // is left as far as it got.
            AdLogger.logMessage(e.getMessage());
        }
    }

    /**
     * 注册view
     * @param adView
     *
     * 注册广告view，设置点击监听事件
     */
    @Override
    public void registerView(NativeAdView adView) {
        List<View> clickableViews = new ArrayList<>();
        //get view for native ads event and config into it
        if (adView.getMediaView() != null) {
            this.mediaView = adView.getMediaView();
            clickableViews.add(mediaView);
        }
        if(adView.getAdIconView() != null) {
            this.iconView = adView.getAdIconView();
            clickableViews.add(this.iconView);
        }
        if(adView.getTitleView() != null) {
            clickableViews.add(adView.getTitleView());
        }
        if (adView.getDescView() != null) {
            clickableViews.add(adView.getDescView());
        }
        if(adView.getCallToActionView() != null) {
            clickableViews.add(adView.getCallToActionView());
        }
        // Each provided view gets a listener that looks up the call-to-action button by id at
        // click time and clicks it, so every clickable part acts like the button.
        for (View view : clickableViews) {
            if(view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View actionButton = adView.findViewById(MoPubNativeAdapter.callToActionViewId);
                        actionButton.callOnClick();
                    }
                });
            }
        }

        if(adData.getMainImage() != null) {
            if (mediaView != null) {
                mediaView.removeAllViews();
                // The media view's contents are replaced by one full-size image decoded from
                // adData.getMainImage().
                ImageView imageView = new ImageView(adView.getContext());
                mediaView.addView(imageView);
                imageView.setImageBitmap(BitmapDecoder.decodeSampled(adData.getMainImage()));
                // As in buildAdLayout, width and height are set after addView, because the image's
                // layout params come from its parent.
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                mediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View actionButton = adView.findViewById(MoPubNativeAdapter.callToActionViewId);
                        actionButton.callOnClick();
                    }
                });
            }
        }

        // The icon container gets the same single full-size image and click forwarding as the
        // media view, using the icon image.
        if(adData.getIconImage() != null) {
            if (iconView != null) {
                iconView.removeAllViews();
                ImageView imageView = new ImageView(adView.getContext());
                iconView.addView(imageView);
                imageView.setImageBitmap(BitmapDecoder.decodeSampled(adData.getIconImage()));
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View actionButton = adView.findViewById(MoPubNativeAdapter.callToActionViewId);
                        actionButton.callOnClick();
                    }
                });
            }
        }

        //设置原生广告UI样式
        buildAdLayout(adView);
    }

    /**
     * 结束
     */
    @Override
    public void destroy() {

    }
}
