/*
 * Wraps AppLovin rewarded (incentivized) interstitial video behind the load, show and
 * checkPlacement calls of BaseVideoAdapter, and reports outcomes to a VideoAdManager. If an ad is
 * already cached, load reports it as ready at once. Otherwise it reads a key from the shell
 * config, gets the SDK instance, creates an interstitial for zoneId and preloads it, turning the
 * load result into handleReady or handleFail. show plays only when checkPlacement finds a ready
 * ad; its callbacks send the impression, finish and click events and toggle the Danmaku overlay.
 * The sdk and interstitial fields are set by load and read by show and checkPlacement, so a load
 * must succeed before show can play anything.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.admuing.danmaku.Danmaku;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.json.JSONObject;

import java.util.Map;

public class AppLovinAdapter extends BaseVideoAdapter {
    AdConfig placement;
    String zoneId;
    private AppLovinSdk sdk;
    private AppLovinIncentivizedInterstitial interstitial;
    /**
     * May be null; every callback checks it before use, and with no listener the results are only
     * logged.
     */
    VideoAdManager listener;
    /**
     * When true, the Danmaku overlay is shown at playback start and hidden at playback end and in
     * destroy.
     */
    boolean hasDanmaku;

    public AppLovinAdapter(AdConfig placement,String zoneId,boolean hasDanmaku,VideoAdManager listener){
        this.listener = listener;
        this.hasDanmaku = hasDanmaku;
        this.placement = placement;
        this.zoneId = zoneId;
    }

    @Override
    public void load(final Activity activity) {
        // A null activity returns without calling the listener, so a caller waiting for
        // handleReady or handleFail gets no callback.
        if (activity == null) {
            Log.d("adt_ads","empty activity");
            return;
        }
        /**
         * 如果已经缓存了广告，则不重复缓存
         */
        if (checkPlacement(zoneId)) {
            if (listener != null) {
                // interstitial is non-null here because checkPlacement returned true.
                listener.handleReady(activity, this, interstitial.getZoneId());
            }
            return;
        }
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);
        if(shellConfig == null) {
            if(listener != null) {
                //没有数据过来，当网络获取失败处理
                listener.handleFail(activity,this,"2015",zoneId);
            }
            AdLogger.logMessage("empty shellConfig");
            return;
        }
        Map<?, ?> properties = shellConfig.getProperties();
        // The value stored under "7" is cast to String, so a value of another type would throw
        // ClassCastException here.
        String applovinKey = (String) properties.get("7");
        sdk =AppLovinSdk.getInstance(applovinKey,new AppLovinSdkSettings(),activity);
        if (sdk == null) {
            if(listener != null) {
                //没有数据过来，当网络获取失败处理
                listener.handleFail(activity,this,"2015",zoneId);
            }
            AdLogger.logMessage("empty lovin");
            return;
        }
        // Each load that finds no ready ad replaces the interstitial, so later checkPlacement and show
        // calls use this new instance.
        interstitial = AppLovinIncentivizedInterstitial.create(zoneId, sdk);

        // preload ad
        interstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad)
            {
                AdLogger.logMessage("AppLovin-Loaded");
                // A null or non-video ad reaches handleFail with the same code, 2001, as a failed
                // load.
                if (ad != null && ad.isVideoAd()) {
                    AdLogger.logMessage("AppLovin-Loaded video");
                    if (listener != null) {
                        listener.handleReady(activity, AppLovinAdapter.this, ad.getZoneId());
                    }
                    return;
                }
                AdLogger.logMessage("AppLovin-Loaded is not video");
                if(listener != null){
                    listener.handleFail(activity,AppLovinAdapter.this,"2001",zoneId);
                }
            }



            @Override
            public void failedToReceiveAd(int errorCode)
            {
                AdLogger.logMessage("AppLovin-failed to load with error code " + errorCode);
                if (listener == null) {
                    return;
                }
                listener.handleFail(activity,AppLovinAdapter.this,"2001",zoneId);
            }
        });
    }

    @Override
    public void show(final Activity activity) {
        if (activity == null) {
            Log.d("adt_ads","empty activity");
            return;
        }
        // checkPlacement reads only sdk and interstitial, so the id passed here does not change
        // the result.
        if(checkPlacement(placement.getIdStr())) {
            interstitial.show(activity, null, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    AdLogger.logMessage("AppLovin-onOpened");
                    String adPackage = PackageResolver.extractPackageName(ad);
                    //impression report
                    ImpressionReporter.report(activity, new JSONObject(),"/at/impr", adPackage, Integer.toString(6),placement.getIdStr());

                    if (hasDanmaku) {
                        Danmaku.show(activity, placement.getIdStr(), "7", adPackage);
                    }
                }

                @Override
                public void videoPlaybackEnded(final AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    AdLogger.logMessage("AppLovin-onClosed");

                    if (listener != null) {
                        // Only fullyWatched is forwarded; percentViewed is dropped, so the manager
                        // sees just the SDK's fully-watched flag.
                        listener.handleFinish(activity,ad.getZoneId(), fullyWatched);
                    }
                    // Danmaku.hide is posted to the UI thread, and the hasDanmaku check runs
                    // inside the posted task.
                    AdtAds.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!hasDanmaku) {
                                return;
                            }
                            Danmaku.hide();
                        }
                    });
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    //广告关闭后，preload下一条广告
                    interstitial.preload(null);
                }
            }, new AppLovinAdClickListener() {
                @Override
                public void adClicked(final AppLovinAd ad) {
                    AdLogger.logMessage("AppLovin-onClicked");
                    if (listener != null) {
                        listener.handleClick(activity, AppLovinAdapter.this, ad.getZoneId());
                    }
                    String packageName = PackageResolver.extractPackageName(ad);
                    // The click also goes to AdHandler with type "7", zoneId, the ad's package and
                    // the ClickHandler.isAvailable result for this placement.
                    AdHandler.getInstance().onAdClick(activity,getAdType(), zoneId, ClickHandler.isAvailable(placement, 6), packageName);
                }
            });
        }else{
            AdLogger.logMessage("AppLovin show but not ready");
        }
    }

    @Override
    public boolean checkPlacement(String placementId) {

        // Returns true only after a load has created both the sdk and the interstitial and the SDK
        // reports an ad ready to display. Before any load both fields are null, so the result is
        // false.
        if (sdk == null) {
            return false;
        }

        if (interstitial == null || !interstitial.isAdReadyToDisplay()) {
            return false;
        }
        return true;
    }

    @Override
    public void destroy(Context ctx) {
        // Only hides the overlay when hasDanmaku is set; the sdk and interstitial fields keep
        // their values.
        if (!hasDanmaku) {
            return;
        }
        Danmaku.hide();
    }

    @Override
    public String getAdType() {
        return "7";
    }
}
