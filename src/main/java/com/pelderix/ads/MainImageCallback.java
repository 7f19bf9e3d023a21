package com.pelderix.ads;

class MainImageCallback implements ImageLoader.ImageCallback {
    final MoPubNativeAdLoader outer;

    MainImageCallback(MoPubNativeAdLoader moPubNativeAdLoader) {
        outer = moPubNativeAdLoader;
    }

    /**
     * Only the main image outcome decides whether the ad counts as loaded or failed.
     */
    public void onLoaded(byte[] bArr) {
        outer.mainImage = bArr;
        outer.callback.finishUnit(outer);
    }

    public void onError(String str) {
        outer.mainImage = null;
        outer.callback.onFail(outer, str);
    }
}
