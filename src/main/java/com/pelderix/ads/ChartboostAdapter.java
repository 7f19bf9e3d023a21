/*
 * Wraps Chartboost SDK interstitials behind the AdAdapter interface. load binds the SDK to an
 * Activity, installs the inner delegate, and then either reports an already cached ad at once or
 * asks the SDK to cache one. The delegate passes SDK callbacks on to the InterstitialAdAdapter
 * listener. It also records a tracking id when the SDK reports a cached ad, and click and
 * impression reporting later send that id. Danmaku is shown on display and hidden in destroy only
 * when the config enables it.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.admuing.danmaku.Danmaku;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.json.JSONObject;

public class ChartboostAdapter extends AdAdapter {
    private InterstitialAdAdapter listener;
    private AdConfig settings;
    private String location;
    private String trackingId;
    private boolean danmakuEnabled;

    public ChartboostAdapter(AdConfig settings, String location, InterstitialAdAdapter listener) {
        super(listener);
        this.listener = listener;
        this.settings = settings;
        // An empty or null location falls back to "Default", so every SDK call below gets a
        // non-empty location.
        this.location = TextUtils.isEmpty(location) ? "Default" : location;
        this.danmakuEnabled = settings.isAdMuting();
    }

    @Override
    public void load(Context context) {
        // Clears the expired flag inherited from AdAdapter so each reload starts unexpired.
        this.expired.set(false);
        if (context instanceof Activity) {
            Chartboost.onCreate((Activity) context);
            Chartboost.onStart((Activity) context);
            // The delegate keeps the application context, so it holds no reference to the
            // Activity.
            Chartboost.setDelegate(new ChartboostListener(context
                    .getApplicationContext()));
            // A cached ad reports success right away. Otherwise caching is requested, and
            // didCacheInterstitial reports success later.
            if (Chartboost.hasInterstitial(location)) {
                listener.finishUnit(this);
            } else {
                Chartboost.cacheInterstitial(location);
            }
        } else {
            // Chartboost needs an Activity to start
            listener.onFail(this, "2018");
        }
    }

    @Override
    public String getAdType() {
        return "11";
    }

    @Override
    public void show(Context context) {
        // A non-null context shows the cached ad, or reports "2007" when none is cached. A null
        // context reports "2008". The context itself is never passed to the SDK.
        if (context != null) {
            if (Chartboost.hasInterstitial(location)) {
                Chartboost.showInterstitial(location);
            } else if (listener != null) {
                listener.onFail(this, "2007");
            }
            return;
        }
        if (listener != null) {
            listener.onFail(this, "2008");
        }
    }

    @Override
    public boolean isReady() {
        // Readiness is asked of the SDK on each call rather than stored.
        return Chartboost.hasInterstitial(location);
    }

    @Override
    public void destroy() {
        if (danmakuEnabled) {
            Danmaku.hide();
        }
    }

    private class ChartboostListener extends ChartboostDelegate {
        private Context appContext;

        ChartboostListener(Context context) {
            appContext = context;
        }

        /**
         * This hook and the next both return true, so the SDK is never told to skip a request or a
         * display.
         */
        @Override
        public boolean shouldRequestInterstitial(String locStr) {
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String locStr) {
            return true;
        }

        @Override
        public void didCacheInterstitial(String locStr) {
            if (listener != null) {
                listener.finishUnit(ChartboostAdapter.this);
            }
            // Derived from the configured location rather than the locStr the SDK passes, and set
            // only after the listener hears of success.
            trackingId = ReferrerExtractor.extractReferrerParam(location);
        }

        @Override
        public void didFailToLoadInterstitial(String locStr,
                                              CBError.CBImpressionError error) {
            if (listener != null) {
                // The failure reason is the name of the SDK error's enum constant.
                listener.onFail(ChartboostAdapter.this, error
                        .name());
            }
        }

        @Override
        public void didDismissInterstitial(String locStr) {
        }

        @Override
        public void didClickInterstitial(String locStr) {
            if (listener != null) {
                listener.onClicked(ChartboostAdapter.this);
            }
            // Click reporting runs even when listener is null.
            AdHandler.getInstance().onAdClick(
                    appContext,
                    getAdType(),
                    location,
                    ClickHandler.isAvailable(settings, 3),
                    trackingId);
        }

        @Override
        public void didCloseInterstitial(String locStr) {
            if (listener != null) {
                listener.notifyClose();
            }
        }

        @Override
        public void didDisplayInterstitial(String locStr) {
            // Sends an empty JSON body on every display. trackingId is still unset here if load
            // found an ad already cached.
            ImpressionReporter.report(appContext,
                    new JSONObject(), "/at/impr", trackingId, Integer.toString(8), settings.getIdStr());
            if (danmakuEnabled) {
                Danmaku.show(appContext, settings.getIdStr(), "11", trackingId);
            }
        }
    }
}
