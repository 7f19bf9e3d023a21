/*
 * Stores a loaded main image on the adapter and reports it finished, or clears the image and
 * reports failure with the error text.
 */
package com.pelderix.ads;

class MainImageCallback implements ImageLoader.ImageCallback {
    final MoPubNativeAdapter outer;

    MainImageCallback(MoPubNativeAdapter adapter) {
        outer = adapter;
    }

    public void onLoaded(byte[] bArr) {
        outer.mainImage = bArr;
        outer.callback.finishUnit(outer);
    }

    public void onError(String str) {
        // Nulling first means the adapter keeps no earlier image bytes when onFail runs.
        outer.mainImage = null;
        outer.callback.onFail(outer, str);
    }
}
