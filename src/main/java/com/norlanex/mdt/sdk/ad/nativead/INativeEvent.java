/*
 * A native ad engine that loads, hands out a view binder, and is destroyed.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;

public interface INativeEvent {
    void load();

    INativeViewEvent getNativeViewEvent(Context context);

    void destroy();
}
