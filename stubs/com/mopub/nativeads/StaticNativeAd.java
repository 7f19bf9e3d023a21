// Stand-in for the MoPub SDK.
package com.mopub.nativeads;

/** A blank native ad: empty texts, no images. */
public class StaticNativeAd {
    StaticNativeAd() { }

    public String getTitle() {
        // MoPub returns the title the adapter set, or null if unset.
        return "";
    }

    public String getText() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }
}
