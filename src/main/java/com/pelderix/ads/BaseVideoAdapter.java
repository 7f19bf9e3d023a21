/*
 * Abstract contract each video unit implements: load and show on an Activity, report readiness per
 * placement, and release.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

/** Base of the rewarded video units; each reports to VideoAdManager. */
public abstract class BaseVideoAdapter extends BaseAd {

    public abstract void load(Activity activity);

    public abstract void show(Activity activity);

    public abstract boolean checkPlacement(String placementId);

    public abstract void destroy(Context context);
}
