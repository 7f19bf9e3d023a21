// Stand-in for the com.admuing.danmaku overlay library.
package com.admuing.danmaku;

import android.content.Context;

/** The overlay over a playing ad: a blank stand-in ad has no comments to show, so nothing is drawn. */
public final class Danmaku {
    private Danmaku() { }

    public static void show(Context context, String placementId, String adType, String packageName) { }

    public static void hide() { }
}
