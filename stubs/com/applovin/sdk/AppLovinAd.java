// Stand-in for the AppLovin SDK.
package com.applovin.sdk;

/** A blank ad; it plays as an empty video. */
public class AppLovinAd {
    private final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    /**
     * Always true here, unlike AppLovin, where it depends on the ad.
     */
    public boolean isVideoAd() {
        return true;
    }
}
