// Stand-in for the Facebook Audience Network SDK.
package com.facebook.ads;

/** A size token: the stand-in's blank banner has no content to size. */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() { }
}
