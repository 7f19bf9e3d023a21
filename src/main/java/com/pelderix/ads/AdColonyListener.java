/*
 * Receives AdColony interstitial callbacks for one AdColonyAd and the activity that loaded it, and
 * forwards them to the adapter's VideoAdManager when one is set. On open it reads the product id
 * from AdColony's cache, reports an impression and, if enabled, shows the danmaku overlay. On
 * close it reports the reward state, posts a HideDanmakuTask to the UI thread and clears the
 * reward flag for the next view.
 */
package com.pelderix.ads;

import android.app.Activity;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.admuing.danmaku.Danmaku;
import com.norlanex.mdt.sdk.AdtAds;

import org.json.JSONObject;

class AdColonyListener extends AdColonyInterstitialListener {
    final AdColonyAd adColonyAd;
    final Activity activity;

    AdColonyListener(AdColonyAd adColonyAd, Activity activity) {
        this.adColonyAd = adColonyAd;
        this.activity = activity;
    }

    /**
     * The interstitial is stored before handleReady, so checkPlacement already returns true inside that
     * callback.
     */
    public void onRequestFilled(AdColonyInterstitial ad) {
        AdLogger.logMessage("AdColony-onRequestFilled");
        this.adColonyAd.interstitial = ad;
        if (this.adColonyAd.callback != null) {
            this.adColonyAd.callback.handleReady(this.activity, this.adColonyAd, ad.getZoneID());
        }
    }

    public void onRequestNotFilled(AdColonyZone zone) {
        AdLogger.logMessage("AdColony-onRequestNotFilled");
        if (this.adColonyAd.callback != null) {
            this.adColonyAd.callback.handleFail(this.activity, this.adColonyAd, "2001", zone.getZoneID());
        }
    }

    public void onOpened(AdColonyInterstitial ad) {
        AdLogger.logMessage("AdColony-onOpened");
        String productId = AdColonyAd.readProductId(this.activity);
        // The impression carries an empty JSON object, the product id (empty if it could not be
        // read) and the adapter's placement id.
        ImpressionReporter.report(this.activity, new JSONObject(), "/at/impr", productId, Integer.toString(5), this.adColonyAd.config.getIdStr());
        if (this.adColonyAd.danmakuEnabled) {
            Danmaku.show(this.activity, this.adColonyAd.config.getIdStr(), "6", productId);
        }
    }

    public void onClosed(AdColonyInterstitial ad) {
        AdLogger.logMessage("AdColony-onClosed");
        if (this.adColonyAd.callback != null) {
            // handleFinish must read rewarded before the reset at the end of this method;
            // reversing the order would always report false.
            this.adColonyAd.callback.handleFinish(this.activity, ad.getZoneID(), this.adColonyAd.rewarded);
        }
        // Hiding is posted to the UI thread, and the task checks danmakuEnabled itself when it
        // runs.
        AdtAds.runOnUiThread(new HideDanmakuTask(this));
        this.adColonyAd.rewarded = false;
    }

    public void onClicked(AdColonyInterstitial ad) {
        AdLogger.logMessage("AdColony-onClicked");
        if (this.adColonyAd.callback != null) {
            this.adColonyAd.callback.handleClick(this.activity, this.adColonyAd, ad.getZoneID());
        }
    }
}
