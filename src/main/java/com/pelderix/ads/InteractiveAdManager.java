/*
 * Keeps one table from id string to InteractiveAdListener, reached through the single eagerly
 * built instance; callers register a listener under an id, fetch it later by that id, and remove
 * it when finished.
 */
package com.pelderix.ads;

import com.norlanex.mdt.sdk.ad.interactivead.InteractiveAdListener;

import java.util.HashMap;
import java.util.Map;

public class InteractiveAdManager {
    private static final InteractiveAdManager instance = new InteractiveAdManager();
    /**
     * The table is static, so it belongs to the class, not to the instance.
     */
    private static Map<String, InteractiveAdListener> listeners = new HashMap<>();

    public static InteractiveAdManager getInstance() {
        return instance;
    }

    public void registerListener(String idStr, InteractiveAdListener interactiveAdListener) {
        // A second registration under the same id replaces the earlier listener.
        listeners.put(idStr, interactiveAdListener);
    }

    public InteractiveAdListener getListener(String idStr) {
        // Gives null for an id never registered or already removed.
        return listeners.get(idStr);
    }

    public void removeListener(String idStr) {
        listeners.remove(idStr);
    }
}
