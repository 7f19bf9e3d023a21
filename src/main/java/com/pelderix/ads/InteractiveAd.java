/*
 * Runs an interactive ad placement on top of a waterfall host. fetchAds builds the units through
 * AdLoaderManager, and the host's prepare step hands each unit to loadAd to start loading it. When
 * a unit finishes, the listener gets onADReady, and errors reach it as onADFail. show plays the
 * unit held in current, reports a "show" event and then drops that unit, so another load is needed
 * before the next show.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.ad.interactivead.IInteractiveEvent;
import com.norlanex.mdt.sdk.ad.interactivead.InteractiveAdListener;

import java.util.Iterator;
import java.util.List;

public class InteractiveAd extends WaterfallHost implements IInteractiveEvent {
    private InteractiveAdListener adListener;

    public InteractiveAd(Context context, AdConfig adConfig, InteractiveAdListener interactiveAdListener) {
        this.adListener = interactiveAdListener;
        init(context, adConfig, 3);
    }

    @Override
    protected void onUnitClicked(BaseAd adUnit) {
        notifyClick((BaseInteractiveAdapter) adUnit);
    }

    @Override
    protected void onFinished(BaseAd adUnit) {
        notifyReady((BaseInteractiveAdapter) adUnit);
    }

    @Override
    protected void prepare(BaseAd adUnit) {
        loadAd((BaseInteractiveAdapter) adUnit);
    }

    @Override
    protected List<BaseInteractiveAdapter> fetchAds(Context context, AdConfig adConfig) {
        return AdLoaderManager.getInstance().buildSingleAd(context, adConfig, this);
    }

    @Override
    public void load(Context context) {
        // When nothing is ready, the host's own load() starts the waterfall and the passed context
        // is not used on this path.
        if (!isReady()) {
            load();
            return;
        }
        // An ad is already loaded: report it as ready right away
        if (this.adListener != null) {
            this.adListener.onADReady();
        }
    }

    @Override
    public void show(Context context) {
        // A show call without a loaded unit does nothing and raises no error to the listener.
        if (!isReady()) {
            return;
        }
        ((BaseInteractiveAdapter) this.current).show(context);
        ((BaseInteractiveAdapter) this.current).report(context, "show", 5, config.getIdStr(), 3);
        // Clearing current makes isReady false, so a second show without a new load is ignored.
        this.current = null;
    }

    @Override
    public boolean isReady() {
        // Ready needs both a selected unit and that unit reporting itself loaded; a chosen unit
        // that is still loading is not ready.
        return this.current != null && ((BaseInteractiveAdapter) this.current).isLoaded();
    }

    @Override
    public void destroy() {
        // Nothing to release when no unit list exists.
        if (this.items == null) {
            return;
        }
        // Destroys every unit but leaves current and items in place.
        Iterator<BaseInteractiveAdapter> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            iterator.next().release();
        }
    }

    protected void loadAd(BaseInteractiveAdapter adBase) {
        // A null unit is skipped rather than started.
        if (adBase == null) {
            return;
        }
        adBase.startLoad(this.context);
    }

    @Override
    protected void reportError(String error) {
        // Without a listener the error is dropped.
        if (this.adListener != null) {
            this.adListener.onADFail(error);
        }
    }

    protected void notifyReady(BaseInteractiveAdapter adBase) {
        if (this.adListener == null) {
            return;
        }
        this.adListener.onADReady();
    }

    public InteractiveAdListener getAdListener() {
        return this.adListener;
    }

    protected void notifyClick(BaseInteractiveAdapter adBase) {
    }
}
