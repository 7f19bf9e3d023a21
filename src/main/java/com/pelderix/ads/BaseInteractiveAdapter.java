/*
 * Abstract contract for an interactive unit: load, show, readiness check and release, with the
 * owning InteractiveAd kept for its callbacks.
 */
package com.pelderix.ads;

import android.content.Context;

/** Base of the interactive unit; it reports to its host placement. */
public abstract class BaseInteractiveAdapter extends BaseAd {

    protected InteractiveAd host;

    public BaseInteractiveAdapter(InteractiveAd host) {
        this.host = host;
    }

    public abstract void startLoad(Context context);

    public abstract void show(Context context);

    public abstract boolean isLoaded();

    public abstract void release();
}
