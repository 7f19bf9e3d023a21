// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads;

/** A size token: the stand-in's blank banner has no content to size. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() { }

    public AdSize(int width, int height) { }
}
