/*
 * Turns a campaign fetched by AdRequestLoader into a native ad unit. load() requests the campaign,
 * and onCampaign() fills adInfo and starts two image downloads. notifyReady() reports the unit to
 * the loader callback once both the icon and main image bytes are set. A request error or either
 * image failure reports a failure instead. The controller is also the click listener for the view
 * built by createView().
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.bean.AdInfo;

public class NativeAdController extends BaseNativeAdapter implements View.OnClickListener, CampaignCache.CampaignCallback {


    byte[] iconBytes;

    private AdConfig adParams;
    private Context context;

    private Campaign campaign;
    private PlacementInfo requestConfig = new PlacementInfo();
    private byte[] mainImage;

    public NativeAdController(Context context, AdConfig adConfig, NativeAdLoader callback) {

        super(callback);
        this.context = context;
        this.adParams = adConfig;
        requestConfig.setPlacementId(adConfig.getIdStr());
        // Every request for this placement asks for the same fixed 1200 by 627 size.
        requestConfig.setWidth(1200);
        requestConfig.setHeight(627);
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getAdType() {
        return "0";
    }


    @Override
    public void load() {

        // Clearing the flag lets this load deliver, since onCampaign drops its result while
        // expired is set.
        expired.set(false);

        if (context == null) {
            // With no context no request is made, and failure code "2008" goes straight back to
            // the loader.
            callback.onFail(this, "2008");
            return;
        }
        AdRequestLoader.getInstance().requestCampaign(context, requestConfig, this);

    }

    @Override
    public INativeViewEvent createView(Context context) {

        // The earlier binder is destroyed, so only the newest view stays tied to this controller.
        if (viewEvent != null) {
            viewEvent.destroy();
        }

        viewEvent = new AdtNativeAdBinder(context, this, this);

        return viewEvent;
    }


    public byte[] getMainImage() {
        return mainImage;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    @Override
    public void onCampaign(Campaign adClass) {


        // Both images are cleared first, even when the result is then dropped, so notifyReady
        // never counts bytes from an earlier campaign.
        iconBytes = null;
        mainImage = null;

        if (expired.get()) {
            return;
        }

        // The campaign is stored even when null, so later clicks and detail calls do nothing; an
        // empty result reports no failure.
        campaign = adClass;
        if (adClass == null) {
            AdLogger.logMessage("campaign empty");
            return;
        }

        // The icon and main image load independently, in either order, and each success calls
        // notifyReady.
        ImageLoader.getInstance().loadImage(context, adClass.getIconUrl(), new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(byte[] content) {
                iconBytes = content;
                notifyReady();
            }

            @Override
            public void onError(String error) {
                iconBytes = null;
                callback.onFail(NativeAdController.this, error);
            }
        });


        adInfo = new AdInfo();
        adInfo.setType(0);
        adInfo.setDesc(adClass.getDescription());
        adInfo.setCallToActionText("install");
        adInfo.setTitle(adClass.getTitle());

        String mainImgUrl = adClass.getMainImgUrl();
        ImageLoader.getInstance().loadImage(context, mainImgUrl, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(byte[] content) {
                mainImage = content;
                notifyReady();

            }

            @Override
            public void onError(String error) {
                mainImage = null;
                callback.onFail(NativeAdController.this, error);
            }
        });
    }

    @Override
    public void onError(String statusCode) {

        // Every request status maps to failure code "2001"; the raw status only reaches the log.
        callback.onFail(this, "2001");
        AdLogger.logMessage("adt status : " + statusCode);
    }

    @Override
    public void onClick(View view) {
        if (campaign == null) {
            AdLogger.logTagged("AdTNativeEvent", "adinfo empty");
            return;
        }

        // When adParams is null, an empty placement id is sent with the click.
        String placementId = "";

        if (adParams != null) {
            placementId = adParams.getIdStr();
        }
        ClickHandler.openClickUrl(view.getContext(),
                placementId,
                campaign.getAdUrl(),
                campaign.isWebview(),
                campaign.getSc(),
                campaign.getPackageName(),
                campaign.getExtraData());

        callback.handleClick(this);
    }


    public void openDetail(Context uiContext) {
        if (campaign != null) {
            String placementId = "";

            if (adParams != null) {
                placementId = adParams.getIdStr();
            }
            ClickHandler.reportImpression(uiContext, placementId, campaign);
        }
    }

    public int getAdMark() {
        // Returns 1 when there is no config.
        return (adParams == null) ? 1 : adParams.getAdMark();
    }

    final void notifyReady() {
        // The first image to arrive finds the other still null and does nothing, so only the
        // second one finishes the unit.
        if (iconBytes != null && mainImage != null) {
            callback.finishUnit(this);
        }
    }
}
