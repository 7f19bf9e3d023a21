/*
 * Adapts the network's own video campaign to the BaseVideoAdapter contract. load stores the
 * activity and asks VideoService for a campaign, with this as the callback. onCampaign keeps the
 * result and reports ready to VideoAdManager; onError reports failure. show reports an impression,
 * opens InterstitialActivity with the campaign's URL, then clears the campaign so each one plays
 * only once.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialActivity;

/** The own network's video unit: a campaign from VideoService, shown in the SDK's ad page. */
public class AdtVideoAd extends BaseVideoAdapter implements CampaignCache.CampaignCallback {
    private final AdConfig config;
    private final VideoAdManager listener;
    private final PlacementInfo placementInfo = new PlacementInfo();
    private Activity activity;
    private Campaign campaign;

    /**
     * muting is accepted but not stored.
     */
    public AdtVideoAd(AdConfig config, boolean muting, VideoAdManager listener) {
        this.config = config;
        this.listener = listener;
        placementInfo.setPlacementId(config.getIdStr());
    }

    @Override
    public String getAdType() {
        return "0";
    }

    @Override
    public void load(Activity activity) {
        this.activity = activity;
        // Cleared so that checkPlacement reports false until the new request answers.
        campaign = null;
        VideoService.getInstance().requestCampaign(activity, placementInfo, this);
    }

    @Override
    public void onCampaign(Campaign ad) {
        campaign = ad;
        listener.handleReady(activity, this, config.getIdStr());
    }

    @Override
    public void onError(String error) {
        listener.handleFail(activity, this, error, config.getIdStr());
    }

    @Override
    public void show(Activity activity) {
        if (campaign == null) {
            return;
        }
        ClickHandler.reportImpression(activity, config.getIdStr(), campaign);
        Intent intent = new Intent(activity, InterstitialActivity.class);
        intent.putExtra("placementId", config.getIdStr());
        // The video URL is preferred; the ad URL is used only when the video URL is null.
        intent.putExtra("adUrl", campaign.getVideoUrl() != null ? campaign.getVideoUrl() : campaign.getAdUrl());
        activity.startActivity(intent);
        campaign = null;
    }

    /**
     * Ignores the id and only reports whether an unshown campaign is held.
     */
    @Override
    public boolean checkPlacement(String placementId) {
        return campaign != null;
    }

    @Override
    public void destroy(Context context) {
        campaign = null;
    }
}
