/*
 * Runs a waterfall of ad adapters for one interstitial placement and forwards their events to a
 * single InterstitialAdListener. The constructor stores the listener and calls init with type 4,
 * and fetchAds supplies the candidate adapters from AdLoaderManager. The prepare, onFinished and
 * onUnitClicked hooks route adapter events to loadAd, notifyReady and notifyClick. load reports
 * ready at once when the current adapter is already ready, and otherwise starts the inherited
 * load. show plays the current adapter and then clears it, so a second show without a new ready ad
 * does nothing.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.ad.interstitialAd.IInterstitialEvent;
import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener;

import java.util.Iterator;
import java.util.List;

// 插屏广告适配器
public class InterstitialAdAdapter extends WaterfallHost implements IInterstitialEvent {

    private InterstitialAdListener listener;

    public InterstitialAdAdapter(Context context, AdConfig adConfig, InterstitialAdListener listener) {
        // Assigned before init, so any callback raised from within init already sees the listener.
        this.listener = listener;
        init(context, adConfig, 4);
    }

    @Override
    protected List<AdAdapter> fetchAds(Context context, AdConfig adConfig) {
        return AdLoaderManager.getInstance().buildAds(context, adConfig, this);
    }

    /**
     * 加载广告
     */
    @Override
    public void load(Context context) {
        // Tracked before the readiness check, so the request is logged even when a ready ad is
        // reused.
        AdLog.track(context, this.placementId, "0", "3");
        // A ready current adapter is reused without reloading, and the listener gets onADReady
        // straight away.
        if (isReady()) {
            if (this.listener != null) {
                this.listener.onADReady();
            }
            return;
        }
        load();
    }

    /**
     * 显示广告，由 isReady 的返回值决定
     */
    @Override
    public void show(Context context) {
        if (!isReady()) {
            return;
        }
        ((AdAdapter) this.current).show(context);
        ((AdAdapter) this.current).report(context, "show", 5, config.getIdStr(), 4);
        // Clearing current makes isReady false until another adapter becomes current, so one
        // loaded ad is shown only once.
        this.current = null;
    }

    /**
     * 广告是否加载完成
     */
    @Override
    public boolean isReady() {
        // current is null before any adapter has been set and after each show.
        if (this.current == null) {
            return false;
        }
        return ((AdAdapter) this.current).isReady();
    }

    /**
     * 删除广告
     */
    @Override
    public void destroy() {
        if (this.items == null) {
            return;
        }
        Iterator<AdAdapter> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            AdAdapter adAdapter = iterator.next();
            // Null entries in items are skipped; the list itself is left in place after
            // destroying.
            if (adAdapter != null) {
                adAdapter.destroy();
            }
        }
    }

    /**
     * Only raises the click callback.
     */
    @Override
    protected void onUnitClicked(BaseAd adUnit) {
        notifyClick((AdAdapter) adUnit);
    }

    /**
     * Raises the ready callback.
     */
    @Override
    protected void onFinished(BaseAd adUnit) {
        notifyReady((AdAdapter) adUnit);
    }

    /**
     * Starts loading the given adapter.
     */
    @Override
    protected void prepare(BaseAd adUnit) {
        loadAd((AdAdapter) adUnit);
    }

    @Override
    protected void reportError(String error) {
        // The error string goes to the listener unchanged; with no listener the failure is
        // dropped.
        if (this.listener != null) {
            this.listener.onADFail(error);
        }
    }

    public void notifyClose() {
        if (this.listener != null) {
            this.listener.onADClose();
        }
    }

    protected void notifyClick(AdAdapter adAdapter) {
        if (this.listener != null) {
            this.listener.onADClick();
        }
    }

    protected void notifyReady(AdAdapter adAdapter) {
        AdLog.track(this.context, this.placementId, "0", "4");
        if (this.listener != null) {
            this.listener.onADReady();
        }
    }

    protected void loadAd(final AdAdapter adAdapter) {
        if (adAdapter == null) {
            return;
        }
        // 非默认渠道时记录加载事件
        if (!adAdapter.getAdType().equals("0")) {
            AdLog.track(this.context, this.placementId, adAdapter.getAdType(), "1");
        }
        // The adapter's load always runs on the UI thread, whatever thread loadAd was called
        // on.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adAdapter.load(InterstitialAdAdapter.this.context);
            }
        });
    }

    public InterstitialAdListener getListener() {
        return this.listener;
    }
}
