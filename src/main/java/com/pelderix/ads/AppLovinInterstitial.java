/*
 * Loads and shows an AppLovin interstitial for one zone and reports each outcome to the parent
 * InterstitialAdAdapter. load resets state, gets the SDK instance from the shell config, and
 * either takes a preloaded ad from AppLovinHelper or requests one with this object as the load
 * listener. It then builds the dialog with click and video listeners. adReceived and
 * failedToReceiveAd set the ad state that isReady checks. show clears that state, so load must run
 * again before the next show.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.admuing.danmaku.Danmaku;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.json.JSONObject;

public class AppLovinInterstitial extends AdAdapter implements AppLovinAdLoadListener {

    private AppLovinSdk sdk;
    private AppLovinInterstitialAdDialog interstitialDialog;
    private AppLovinAd ad;

    /**
     * Set by adReceived, and cleared both at the start of load and after each show.
     */
    private boolean adLoaded = false;

    AdConfig adSlot;
    InterstitialAdAdapter listener;
    String zoneId;
    /**
     * Copied once from adSlot.isAdMuting() at construction, and gates every Danmaku show and hide
     * call below.
     */
    boolean videoEnabled;

    public AppLovinInterstitial(AdConfig adSlot, String zoneId, InterstitialAdAdapter parent) {
        super(parent);

        listener = parent;
        this.adSlot = adSlot;
        this.zoneId = zoneId;

        videoEnabled = adSlot.isAdMuting();
    }

    @Override
    public String getAdType() {
        return "7";
    }

    @Override
    public void load(Context context) {
        // Resetting first means a previous ad cannot pass isReady while a new request is pending.
        adLoaded = false;
        ad = null;
        if(context == null){
            if (listener != null)
                listener.onFail(this, "2008");
            AdLogger.logMessage("Applovin interstitialAd empty context");
            return;
        }
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if(shellConfig != null){
            // The SDK key is read from the shell config properties under the same string that
            // getAdType returns.
            sdk = AppLovinSdk.getInstance(shellConfig.getProperties().get("7"), new AppLovinSdkSettings(context), context);
        }else{
            if (listener != null)
                listener.onFail(this, "2009");
            AdLogger.logMessage("empty shellConfig");
            return;
        }
        if (null == sdk) {
            if (listener != null)
                listener.onFail(this, "2009");
            AdLogger.logMessage("empty Applovin interstitialAd");
            return;
        }
        AppLovinAdService adService = sdk.getAdService();
        // A preloaded ad is passed to adReceived synchronously, so finishUnit can run before
        // interstitialDialog is assigned below; isReady stays false until that assignment.
        AppLovinAd preloadedAd = AppLovinHelper.pollAd(zoneId);
        if (preloadedAd != null) {
            AdLogger.logMessage("has preloaded for applovin :" + zoneId);
            adReceived(preloadedAd);
        }else{
            adService.loadNextAdForZoneId(zoneId, this);
        }

        interstitialDialog = AppLovinInterstitialAd.create(sdk, context);
        interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AdLogger.logMessage("AppLovin-interstitialad-onClicked");
                if (listener != null) {
                    listener.onClicked(AppLovinInterstitial.this);
                }

                String packageName = PackageResolver.extractPackageName(ad);
                // The click-handling flag comes from ClickHandler.isAvailable with the slot and
                // the constant 3.
                AdHandler.getInstance().onAdClick(context, getAdType(), zoneId,
                        ClickHandler.isAvailable(adSlot, 3), packageName);
            }
        });
        interstitialDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
                AdLogger.logMessage("AppLovin-onOpened");

                String packageName = PackageResolver.extractPackageName(ad);
                // The impression is reported when video playback begins, not when show is called,
                // with an empty JSON body and the slot id.
                ImpressionReporter.report(context, new JSONObject(), "/at/impr", packageName, Integer.toString(6), adSlot.getIdStr());
                if (videoEnabled) {
                    Danmaku.show(context, adSlot.getIdStr(), "7", packageName);
                }
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                AdLogger.logMessage("AppLovin-interstitial-onClosed");
                if (listener != null) {
                    listener.notifyClose();
                }
                // Only the overlay hide is posted to the UI thread; notifyClose runs on the
                // callback's own thread.
                AdtAds.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoEnabled) {
                            Danmaku.hide();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void show(Context context) {
        if (context == null) {
            AdLogger.logMessage("Applovin-interstitialAd empty context");
            return;
        }
        if(!isReady()){
            if (listener != null)
                listener.onFail(this, "2007");
            AdLogger.logMessage("AppLovin not ready");
            return;
        }else{
            interstitialDialog.showAndRender(ad);
            // The ad field is kept, but clearing adLoaded makes isReady false until another load
            // delivers an ad.
            adLoaded = false;
        }
    }

    @Override
    public boolean isReady() {
        // All four must hold, so a failed load, a zone mismatch or an ad that was already shown
        // each make this false.
        return sdk != null && ad != null && interstitialDialog != null && adLoaded;
    }

    /**
     * Only hides the overlay when it is enabled; the sdk, dialog and ad fields are left as they
     * are.
     */
    @Override
    public void destroy() {
        if (videoEnabled) {
            Danmaku.hide();
        }
    }

    public void adReceived(AppLovinAd appLovinAd) {
        adLoaded = true;
        AdLogger.logMessage("AppLovin-interstitialad-Loaded");
        // An ad is accepted only if its zone equals zoneId. On a mismatch or a null ad, adLoaded
        // is still true but ad stays null from load, so isReady remains false.
        if (null != appLovinAd && TextUtils.equals(zoneId, appLovinAd.getZoneId())) {
            AdLogger.logMessage("AppLovin-interstitialad-Loaded video");

            this.ad = appLovinAd;
            if (listener == null) {
                return;
            }
            listener.finishUnit(this);

        } else {
            AdLogger.logMessage("AppLovin-interstitialad-Loaded is not video");
            if (listener != null) {
                listener.onFail(this, "2001");
            }
        }
    }

    /**
     * The SDK error code is only logged; the parent receives the same "2001" code as a zone
     * mismatch.
     */
    public void failedToReceiveAd(int errorCode) {
        AdLogger.logMessage("AppLovin-interstitial-failed to load with error code " +errorCode);
        if (listener == null) {
            return;
        }
        listener.onFail(this, "2001");
    }
}
