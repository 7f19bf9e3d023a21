/*
 * Keeps one table from id string to InterstitialAdListener inside the single eagerly built
 * instance; callers register a listener under an id, fetch it later by that id, and remove it when
 * finished.
 */
package com.pelderix.ads;

import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdManager {
    private static final InterstitialAdManager instance = new InterstitialAdManager();
    /**
     * The table is held by the instance, and only one instance exists.
     */
    private Map<String, InterstitialAdListener> listeners = new HashMap<>();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public void registerListener(String idStr, InterstitialAdListener interstitialAdListener) {
        // A second registration under the same id replaces the earlier listener.
        this.listeners.put(idStr, interstitialAdListener);
    }

    public InterstitialAdListener getListener(String idStr) {
        // Gives null for an id never registered or already removed.
        return this.listeners.get(idStr);
    }

    public void removeListener(String idStr) {
        this.listeners.remove(idStr);
    }
}
