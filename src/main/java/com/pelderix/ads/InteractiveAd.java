package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.ad.interactivead.IInteractiveEvent;
import com.norlanex.mdt.sdk.ad.interactivead.InteractiveAdListener;

import java.util.Iterator;
import java.util.List;

public class InteractiveAd extends AdBase3 implements IInteractiveEvent {
    private InteractiveAdListener adListener;

    public InteractiveAd(Context context, AdConfig adConfig, InteractiveAdListener interactiveAdListener) {
        this.adListener = interactiveAdListener;
        init(context, adConfig, 3);
    }

    @Override
    protected void dispatchCheck(AdUnit adUnit) {
        checkAd((AdBase) adUnit);
    }

    @Override
    protected void dispatchShow(AdUnit adUnit) {
        // Only tells the listener; the unit itself is not shown here.
        notifyReady((AdBase) adUnit);
    }

    @Override
    protected void dispatchDestroy(AdUnit adUnit) {
        attachAd((AdBase) adUnit);
    }

    @Override
    protected List<AdBase> fetchAds(Context context, AdConfig adConfig) {
        List<AdBase> buildSingleAd = AdLoaderManager.getInstance().buildSingleAd(context, adConfig, this);
        return buildSingleAd;
    }

    @Override
    public void load(Context context) {
        // Loading is skipped while an ad is ready; the listener just hears onADReady again.
        if (!isReady()) {
            loadAds();
            return;
        }
        // An ad is already loaded: report it as ready right away
        if (this.adListener != null) {
            this.adListener.onADReady();
        }
    }

    @Override
    public void show(Context context) {
        if (!isReady()) {
            return;
        }
        ((AdBase) this.readyAd).show(context);
        ((AdBase) this.readyAd).report(context, "show", 5, TaskConfig.getId(), 3);
        // Cleared after each show so one loaded ad is shown only once; isReady stays false until
        // another load produces a new ready ad.
        this.readyAd = null;
    }

    @Override
    public boolean isReady() {
        // Both checks are needed: a stored ad that has since stopped being ready counts as not
        // ready, so show does nothing and load fetches again.
        return this.readyAd != null && ((AdBase) this.readyAd).isReady();
    }

    @Override
    public void destroy() {
        if (this.adList == null) {
            return;
        }
        // Destroys every unit but leaves readyAd and adList in place.
        Iterator<AdBase> it2 = this.adList.iterator();
        while (it2.hasNext()) {
            it2.next().destroy();
        }
    }

    protected void attachAd(AdBase adBase) {
        if (adBase == null) {
            return;
        }
        adBase.attach(this.adInfo);
    }

    @Override
    protected void notifyFail(String str) {
        if (this.adListener != null) {
            this.adListener.onADFail(str);
        }
    }

    protected void notifyReady(AdBase adBase) {
        if (this.adListener == null) {
            return;
        }
        this.adListener.onADReady();
    }

    public InteractiveAdListener getAdListener() {
        InteractiveAdListener interactiveAdListener = this.adListener;
        return interactiveAdListener;
    }

    protected void checkAd(AdBase adBase) {
    }
}
