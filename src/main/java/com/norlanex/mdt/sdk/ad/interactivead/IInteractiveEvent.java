/*
 * An interactive ad engine with load, show, readiness and teardown steps.
 */
package com.norlanex.mdt.sdk.ad.interactivead;

import android.content.Context;

public interface IInteractiveEvent {
    void load(Context context);

    void show(Context context);

    boolean isReady();

    void destroy();
}
