/*
 * Maps a network type code to a marker class, and reports the network's SDK as present when that
 * class can be loaded.
 */
package com.pelderix.ads;

/** Whether a network's SDK is present in the app. */
public class AdEventConfig {
    /**
     * Codes that are not in this table always report unavailable.
     */
    private static final String[][] SDK_CLASSES = {
            {"1", "com.google.android.gms.ads.AdRequest"}, {"2", "com.facebook.ads.Ad"},
            {"3", "com.unity3d.ads.UnityAds"}, {"4", "com.vungle.warren.Vungle"},
            {"6", "com.adcolony.sdk.AdColony"}, {"7", "com.applovin.sdk.AppLovinSdk"},
            {"8", "com.mopub.mobileads.MoPubInterstitial"}, {"11", "com.chartboost.sdk.Chartboost"}};

    /**
     * Returns false for an unknown code or when the class fails to load for any reason.
     * Class.forName also initialises the class it finds.
     */
    public static boolean isAvailable(String networkType) {
        for (String[] entry : SDK_CLASSES) {
            if (entry[0].equals(networkType)) {
                try {
                    Class.forName(entry[1]);
                    return true;
                } catch (Throwable t) {
                    return false;
                }
            }
        }
        return false;
    }
}
