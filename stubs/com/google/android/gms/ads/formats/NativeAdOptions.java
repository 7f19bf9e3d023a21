// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads.formats;

/** Options are taken and not used: the blank ad has no images. */
public final class NativeAdOptions {
    private NativeAdOptions() { }

    public static final class Builder {
        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
