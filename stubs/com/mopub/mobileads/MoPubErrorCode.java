// Stand-in for the MoPub SDK.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL;

    /** Tests only: when set, every MoPub load (banner, interstitial, native) answers no fill. */
    public static boolean noFill;
}
