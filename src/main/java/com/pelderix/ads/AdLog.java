/*
 * Logs placement events through AdLogger and orders a placement's units for loading, either drawn
 * at random by weight or sorted by priority. Both orderings return a list in which the own
 * network's unit is replaced by null, so callers have to treat null entries as the own network.
 */
package com.pelderix.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Placement events (network "0" is the placement or the own network; event "3" placement request,
 * "1" unit request, "2" unit ready, "4" placement filled) and the order of a placement's units.
 */
public class AdLog {

    /**
     * The context is unused, and a null info logs a null placement id.
     */
    public static void report(Context context, PlacementInfo info, String network, String event) {
        trackEvent(info == null ? null : info.getPlacementId(), null, network, event);
    }

    public static void track(Context context, String placementId, String network, String event) {
        trackEvent(placementId, null, network, event);
    }

    /**
     * Only writes a log line; nothing is sent anywhere.
     */
    public static void trackEvent(String placementId, String session, String network, String event) {
        AdLogger.logTagged("AdLog", "pid=" + placementId + " session=" + session + " net=" + network + " event=" + event);
    }

    /** Units in an order drawn by their priorities as weights, when the placement asks for it; else null. */
    public static List<Placement> getSortedPlacements(Context context, AdConfig config, PlacementInfo info) {
        // A weights value of 0 turns random ordering off, and the caller gets null.
        if (config == null || config.getWeights() == 0) {
            return null;
        }
        Map<Placement, Integer> weights = new HashMap<>();
        for (Placement placement : config.getPlacements().values()) {
            // Priorities below 1 are raised to 1 so every unit keeps a chance; for example,
            // priorities 0 and 3 weigh 1 and 3.
            weights.put(placement, Math.max(placement.getPriority(), 1));
        }
        // ownAsNull edits the list that pickWeightedList returns, in place.
        return ownAsNull(DeviceInfo.pickWeightedList(weights));
    }

    /** Units by ascending priority. */
    public static List<Placement> getDefaultPlacements(Context context, AdConfig config) {
        if (config == null) {
            return null;
        }
        List<Placement> list = new ArrayList<>(config.getPlacements().values());
        Collections.sort(list, new Comparator<Placement>() {
            @Override
            public int compare(Placement a, Placement b) {
                // Lower priority comes first, so 1 sorts before 5; ties keep the HashMap iteration
                // order, because the sort is stable.
                return a.getPriority() - b.getPriority();
            }
        });
        return ownAsNull(list);
    }

    // The own network "0" is a null entry in the list.
    private static List<Placement> ownAsNull(List<Placement> list) {
        // Indices are kept, so the null sits exactly where the own unit ranked.
        for (int i = 0; i < list.size(); i++) {
            if ("0".equals(list.get(i).getNetworkType())) {
                list.set(i, null);
            }
        }
        return list;
    }
}
