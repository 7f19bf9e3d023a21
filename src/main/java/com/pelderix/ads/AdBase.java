package com.pelderix.ads;

import android.content.Context;

/** Base of the interactive unit; it reports to its host placement. */
public abstract class AdBase extends BaseAd {

    protected InteractiveAd host;

    public AdBase(InteractiveAd host) {
        this.host = host;
    }

    public abstract void startLoad(Context context);

    public abstract void show(Context context);

    public abstract boolean isLoaded();

    public abstract void release();
}
