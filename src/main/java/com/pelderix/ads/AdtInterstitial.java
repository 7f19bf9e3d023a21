/*
 * Adapts one placement's interstitial ad to the AdAdapter lifecycle. load() requests a campaign
 * for a fixed 768 by 1024 slot, and the result comes back asynchronously through onFinished or
 * onError, which set adReady and report success or failure to the listener. show() then starts
 * InterstitialActivity with the campaign's data. The constructor registers the adapter's listener
 * with InterstitialAdManager under the placement id, and destroy() removes it by that same id.
 * adReady is shared state: load resets it, the callbacks set it, and a successful show clears it.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.Intent;

import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialActivity;

/**
 * Interstitial adapter: it loads a campaign, preloads its resources, and reports the result
 * through the PreloadManager.TaskCallback methods before show() may launch InterstitialActivity.
 */
public class AdtInterstitial extends AdAdapter implements PreloadManager.TaskCallback {

    /**
     * Stays false until onFinished reports true; load, onError and a completed show all set it
     * back to false.
     */
    private boolean adReady = false;
    String placementId;
    Campaign adResponse;
    private int adMark;

    public AdtInterstitial(AdConfig adConfig, InterstitialAdAdapter adapter) {
        super(adapter);
        this.placementId = adConfig.getIdStr();
        this.adMark = adConfig.getAdMark();
        InterstitialAdManager.getInstance().registerListener(adConfig.getIdStr(), adapter.getListener());
    }

    @Override
    public String getAdType() {
        return "0";
    }

    @Override
    public void load(Context context) {
        AdLogger.logMessage("AdTInterstitial start load");
        // Clearing both flags first means an earlier result cannot be shown while a reload is
        // still pending.
        expired.set(false);
        adReady = false;
        if (null == context) {
            listener.onFail(this, "2008");
            return;
        }
        PlacementInfo placementInfo = new PlacementInfo();
        placementInfo.setPlacementId(placementId);
        placementInfo.setWidth(768);
        placementInfo.setHeight(1024);
        // The result arrives later through AdtLoadCallback, and readiness is set only in onFinished
        // or onError.
        AdRequestLoader.getInstance().requestCampaign(context, placementInfo, new AdtLoadCallback(this, context));
    }

    @Override
    public void show(Context context) {
        // The checks run in this order, so an ad that is not ready reports 2007 even when context
        // is also null; adResponse must be set before show or it fails with 2010.
        if (!adReady) {
            listener.onFail(this, "2007");
            return;
        } else if (context == null) {
            listener.onFail(this, "2008");
            return;
        } else if (adResponse == null) {
            listener.onFail(this, "2010");
            return;
        }
		//here to show the ADT screen
        try {
            // The impression is reported before the activity is started.
            ClickHandler.reportImpression(context, placementId, adResponse);
            Intent intent = new Intent(context, InterstitialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("placementId", placementId);
            intent.putExtra("adUrl", adResponse.getAdUrl());
            intent.putExtra("iswebview", adResponse.isWebview());
            intent.putExtra("ori_data", adResponse.getExtraData());
            intent.putExtra("ad_mark", adMark);
            intent.putExtra("sc", adResponse.getSc());
            intent.putExtra("packageName", adResponse.getPackageName());
            // The first impression tracker is passed when any exist; with an empty list the ad URL
            // stands in as imp_url.
            if (!adResponse.getImpTrackers().isEmpty()) {
                intent.putExtra("imp_url", adResponse.getImpTrackers().get(0));
            } else {
                intent.putExtra("imp_url", adResponse.getAdUrl());
            }
            context.startActivity(intent);
            // This runs only after startActivity returns, so if the impression report or the
            // launch throws, the ad stays ready and 2005 is reported.
            adReady = false;
        } catch (Throwable t) {
            listener.onFail(this, "2005");
        }
    }

    @Override
    public boolean isReady() {
        return adReady;
    }

    @Override
    public void destroy() {
        InterstitialAdManager.getInstance().removeListener(placementId);
    }


    @Override
    public void onFinished(boolean ready) {
        AdLogger.logMessage("onAllTaskFinished " + placementId);
        adReady = ready;
        if (this.adReady) {
            listener.finishUnit(this);
        } else {
            listener.onFail(this, "2001");
        }
    }

    @Override
    public void onError(String err) {
        adReady = false;
        listener.onFail(this, "2001");
    }
}
