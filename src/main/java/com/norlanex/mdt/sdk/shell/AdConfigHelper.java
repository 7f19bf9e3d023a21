package com.norlanex.mdt.sdk.shell;

import android.content.Context;

import com.pelderix.ads.AdConfig;
import com.pelderix.ads.ConfigKeys;
import com.pelderix.ads.PageCache;
import com.pelderix.ads.Placement;

/** Holds the shell config: the placements, their network units and the SDK hosts. */
public final class AdConfigHelper {

    private static volatile PageCache shellConfig;

    public static PageCache getShellConfig(Context context) {
        return shellConfig;
    }

    /** The placement with this id, or the one owning the network unit with this id. */
    public static AdConfig getPById(String id) {
        PageCache config = shellConfig;
        if (config == null || id == null) {
            return null;
        }
        AdConfig found = config.findPageById(id);
        if (found != null) {
            return found;
        }
        for (AdConfig adConfig : config.getPagesById().values()) {
            for (Placement placement : adConfig.getPlacements().values()) {
                if (id.equals(placement.getAdUnitId())) {
                    return adConfig;
                }
            }
        }
        return null;
    }

    public static String getHost(Context context, ConfigKeys key) {
        PageCache config = shellConfig;
        return config == null ? null : config.getLabel(key);
    }
}
