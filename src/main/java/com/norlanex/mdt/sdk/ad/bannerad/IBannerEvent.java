/*
 * A banner engine that loads and shows at a given size, then is destroyed.
 */
package com.norlanex.mdt.sdk.ad.bannerad;

import android.content.Context;

public interface IBannerEvent {
    void loadAndShow(Context context, int width, int height);

    void destroy();
}
