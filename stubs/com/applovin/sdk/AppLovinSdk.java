// Stand-in for the AppLovin SDK.
package com.applovin.sdk;

import android.content.Context;

/** One SDK for every key: each zone answers with the same blank ad. */
public final class AppLovinSdk {
    /** Tests only: when set, every AppLovin load answers no fill. */
    public static boolean noFill;
    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() { }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * Empty in this stub, whereas AppLovin's call starts SDK initialization.
     */
    public void initializeSdk() { }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
