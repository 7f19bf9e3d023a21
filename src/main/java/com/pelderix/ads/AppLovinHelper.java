/*
 * Starts the AppLovin SDK with the shell config's property "7" as key, then walks every ad config
 * and acts on those whose placement "7" has nonzero priority: rewarded video (type 2) is
 * preloaded, and interstitials (type 4) are requested. Received interstitials go into per-zone
 * FIFO queues, keyed by the placement's type string, which callers drain with pollAd. Both queue
 * methods synchronize on the class, so load callbacks and readers share the map under one lock.
 */
package com.pelderix.ads;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AppLovinHelper {
    private static final Map<String, Queue<AppLovinAd>> adQueues = new HashMap<>();

    public static void initialize(Context context, final ShellConfig shellConfig) {
        AdLogger.logMessage("init Applovin");
        String key = shellConfig.getProperties().get("7");
        AppLovinSdk sdk = AppLovinSdk.getInstance(key, new AppLovinSdkSettings(context.getApplicationContext()), context.getApplicationContext());
        // Returning here skips all preloading, so nothing is ever queued and pollAd returns null
        // for every key.
        if (sdk == null) {
            AdLogger.logMessage("empty lovin");
            return;
        }
        sdk.initializeSdk();

        for (final AdConfig adConfig : shellConfig.getAdConfigsById().values()) {
            final Placement placement = adConfig.getPlacements().get("7");
            // Priority 0 switches a placement off; configs of a type other than 2 or 4 still
            // create an interstitial object here but load nothing.
            if (placement != null && placement.getPriority() != 0) {
                AdLogger.logMessage("placementId:"+adConfig.getIdStr() + "---type:" + adConfig.getType());
                AppLovinIncentivizedInterstitial interstitial = AppLovinIncentivizedInterstitial.create(placement.getType(), sdk);
                // type 2: rewarded video
                if (adConfig.getType() == 2) {
                    // The rewarded ad is not added to adQueues; continue skips the type-4 branch.
                    interstitial.preload(null);
                    AdLogger.logMessage("applovin preload video");
                    continue;
                }
                // type 4: interstitial
                if (adConfig.getType() == 4) {
                    AdLogger.logMessage("applovin preload INTERSTITIAL");
                    sdk.getAdService().loadNextAdForZoneId(placement.getType(), new AppLovinAdLoadListener() {
                        public void adReceived(final AppLovinAd appLovinAd) {
                            // Each received ad goes to the tail of its zone's queue, behind any
                            // ads already waiting.
                            enqueueAd(appLovinAd, placement.getType());
                        }

                        public void failedToReceiveAd(final int code) {
                            AdLogger.logMessage("applovin Interstitial failed to load with error: " + code);
                        }
                    });
                }
            }
        }
    }

    /**
     * Creates the zone's queue on its first ad, so zones that never loaded have no entry in the
     * map.
     */
    private synchronized static void enqueueAd(AppLovinAd ad, String key) {
        Queue<AppLovinAd> adQueue = adQueues.get(key);
        if (adQueue == null) {
            adQueue = new LinkedList<>();
            adQueues.put(key, adQueue);
        }
        adQueue.offer(ad);
    }

    public synchronized static AppLovinAd pollAd(String key) {
        Queue<AppLovinAd> adQueue = adQueues.get(key);
        // Null means no ad is ready; each ad is handed out at most once, oldest first.
        if (adQueue == null || adQueue.isEmpty()) {
            return null;
        }
        return adQueue.poll();
    }
}
