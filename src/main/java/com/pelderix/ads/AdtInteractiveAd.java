/*
 * An interactive unit for the SDK's own network. startLoad requests a campaign with a
 * LoadCallback; preloading later calls onFinished or onError, which set loaded and report to the
 * host. show records an impression and opens InteractiveActivity with the placement id, the extra
 * data and a URL. The state shared with the callbacks is adData, loaded, and the expired flag
 * inherited from the base class.
 */
package com.pelderix.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.ad.interactivead.InteractiveActivity;

/**
 * Loaded is set only by the PreloadManager.TaskCallback methods below, so show refuses to run until
 * preloading has reported success.
 */
public class AdtInteractiveAd extends BaseInteractiveAdapter implements PreloadManager.TaskCallback {
    /**
     * Not assigned in this class; show needs it to be non-null with a non-empty ad URL.
     */
    Campaign adData;
    private boolean loaded = false;
    String placementId;

    public AdtInteractiveAd(AdConfig adConfig, InteractiveAd interactiveAd) {
        super(interactiveAd);
        this.placementId = adConfig.getIdStr();
        // The ad listener is registered under the placement id here, and removed again in release.
        InteractiveAdManager.getInstance().registerListener(adConfig.getIdStr(), interactiveAd.getAdListener());
    }

    @Override
    public String getAdType() {
        return "0";
    }

    @Override
    public void startLoad(Context context) {
        AdLogger.logMessage("AdTInteractive start load");
        // Both flags are cleared so a reload starts as not loaded; LoadCallback skips preloading
        // while expired is true.
        this.expired.set(false);
        this.loaded = false;
        if (context == null) {
            // Reported synchronously, before any request is made.
            this.host.onFail(this, "2008");
            return;
        }
        // Only the placement id is set on the request info.
        PlacementInfo placementInfo = new PlacementInfo();
        placementInfo.setPlacementId(this.placementId);
        InteractiveAdService.getInstance().requestCampaign(context, placementInfo, new LoadCallback(this, context));
    }

    @Override
    public void show(Context context) {
        // The order of these checks decides the code the host sees: "2007" for not loaded, then
        // "2008" for a null context, then "2010" for missing data or URL.
        if (!this.loaded) {
            this.host.onFail(this, "2007");
            return;
        }
        if (context == null) {
            this.host.onFail(this, "2008");
            return;
        }
        if (this.adData == null) {
            this.host.onFail(this, "2010");
            return;
        }
        if (TextUtils.isEmpty(this.adData.getAdUrl())) {
            this.host.onFail(this, "2010");
            return;
        }
        // Campaigns stored for this placement are deleted before the impression is reported.
        InteractiveAdService.getInstance().deleteCampaigns(context, this.placementId);
        // The ad URL is appended to the list on every show, so two shows add it twice.
        this.adData.getImpTrackers().add(this.adData.getAdUrl());
        ClickHandler.reportImpression(context, this.placementId, this.adData);
        Intent intent = new Intent();
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context, InteractiveActivity.class));
        intent.putExtra("placementId", this.placementId);
        intent.putExtra("ori_data", this.adData.getExtraData());
        // The first preloaded resource is preferred; the ad URL is the fallback.
        if (!this.adData.getResources().isEmpty()) {
            intent.putExtra("imp_url", this.adData.getResources().get(0));
        } else {
            intent.putExtra("imp_url", this.adData.getAdUrl());
        }
        // loaded stays true after a show, so a second show passes the first check.
        context.startActivity(intent);
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public void release() {
        // Only the listener is dropped; loaded and adData keep their values.
        InteractiveAdManager.getInstance().removeListener(this.placementId);
    }

    @Override // com.pelderix.ads.PreloadManager.TaskCallback
    public void onFinished(boolean success) {
        // A false result reports "2001", the same code as onError.
        this.loaded = success;
        if (this.loaded) {
            this.host.finishUnit(this);
        } else {
            this.host.onFail(this, "2001");
        }
    }

    @Override // com.pelderix.ads.PreloadManager.TaskCallback
    public void onError(String message) {
        // Clears loaded so that a later show fails with "2007".
        this.loaded = false;
        this.host.onFail(this, "2001");
    }
}
