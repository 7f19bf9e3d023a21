/*
 * Runs a waterfall of native ad adapters for one placement and turns its outcome into
 * NativeAdListener callbacks. The constructor stores the listener and hands the context and config
 * to init; fetchAds supplies the sorted adapter list. The WaterfallHost hooks route into local
 * methods: prepare goes to loadAdapter, onFinished to notifyReady, and onUnitClicked to
 * handleClick. After an adapter is ready, getNativeViewEvent builds the ad view from the host's
 * current adapter.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.ad.nativead.INativeEvent;
import com.norlanex.mdt.sdk.ad.nativead.INativeViewEvent;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;

import java.util.Iterator;
import java.util.List;

public class NativeAdLoader extends WaterfallHost implements INativeEvent{

    /**
     * Receives every success, click and failure callback. It may be null, so each use is guarded.
     */
    private NativeAdListener listener;

    public NativeAdLoader(final Context context, final AdConfig config, final NativeAdListener listener) {
        this.listener = listener;
        init(context, config, 1);
    }

    @Override
    public void onUnitClicked(BaseAd adapter) {
        handleClick((BaseNativeAdapter) adapter);
    }

    @Override
    protected void onFinished(BaseAd adapter) {
        notifyReady((BaseNativeAdapter) adapter);
    }

    @Override
    protected void prepare(BaseAd adapter) {
        loadAdapter((BaseNativeAdapter) adapter);
    }

    @Override
    protected List<BaseNativeAdapter> fetchAds(Context context, AdConfig config) {
        return AdLoaderManager.getInstance().buildSortedAds(context, config, this);
    }

    @Override
    public void load() {
        // Logs the load request before super.load starts the waterfall, so it is recorded even if
        // no adapter loads.
        AdLog.trackEvent(placementId, sessionId, "0", "3");
        super.load();
    }

    @Override
    public INativeViewEvent getNativeViewEvent(Context context) {
        // A missing context fails with a different code than a missing adapter below. Both paths
        // return null, so callers must check the result.
        if (context == null) {
            if (this.listener != null) {
                this.listener.onADFail("2008");
            }
            return null;
        }
        // current is set by the host. The view-request report is sent before createView, so it is
        // logged even if building the view fails.
        if (current != null) {
            ((BaseNativeAdapter) current).report(context, "getNativeAdview", 5, config.getIdStr(), 1);
            return ((BaseNativeAdapter) current).createView(context);
        }
        if (this.listener != null) {
            this.listener.onADFail("2007");
        }
        return null;
    }

    @Override
    public void destroy() {
        // Only the adapters are released, skipping null entries. The listener and current stay as
        // they are.
        if (items != null) {
            Iterator<BaseNativeAdapter> iterator = items.iterator();
            while (iterator.hasNext()) {
                BaseNativeAdapter adapter = iterator.next();
                if (adapter != null) {
                    adapter.destroy();
                }
            }
        }
    }

    protected void loadAdapter(BaseNativeAdapter adapter) {
        if (adapter != null) {
            // only adapters whose source id is not "0" are reported
            if (!adapter.getAdType().equals("0")) {
                AdLog.trackEvent(placementId, sessionId, adapter.getAdType(), "1");
            }
            adapter.load();
        }
    }

    @Override
    protected void reportError(String msg) {
        if (this.listener != null) {
            this.listener.onADFail(msg);
        }
    }

    /**
     * The ready event is logged before the listener check, so it is recorded even with no
     * listener. A ready adapter without ad info is reported to the listener as failure 2013.
     */
    protected void notifyReady(BaseNativeAdapter adapter) {
        AdLog.trackEvent(placementId, sessionId, "0", "4");
        if (this.listener != null) {
            if (adapter.getAdInfo() != null) {
                this.listener.onADReady(adapter.getAdInfo());
                return;
            }
            this.listener.onADFail("2013");
        }
    }

    /**
     * Uses the same rule as notifyReady: a click on an adapter with no ad info becomes failure
     * 2013.
     */
    public void handleClick(BaseNativeAdapter adapter) {
        if (this.listener != null) {
            if (adapter.getAdInfo() != null) {
                this.listener.onADClick(adapter.getAdInfo());
            } else {
                this.listener.onADFail("2013");
            }
        }
    }
}
