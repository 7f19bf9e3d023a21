/*
 * Reads the placement config once, from an assets JSON file, into a ShellConfig held in a static
 * field, together with a map from alias names to placement ids. Callers go through getShellConfig,
 * which loads lazily. getPById and getHost only read the cached config and return null until a
 * load has succeeded. A lookup turns an alias into its id, searches by id, and then falls back to
 * scanning every placement's units for a matching unit id.
 */
package com.norlanex.mdt.sdk.shell;

import android.content.Context;

import com.norlanex.mdt.sdk.util.IOUtil;

import com.pelderix.ads.AdConfig;
import com.pelderix.ads.ConfigKeys;
import com.pelderix.ads.ShellConfig;
import com.pelderix.ads.Placement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the shell config: the placements, their network units and the SDK hosts. It is read from
 * the app's assets file {@value #FILE} (no ad server here), in the keys of AdConfig.toString.
 */
public final class AdConfigHelper {

    static final String FILE = "adt_config.json";
    /**
     * Declared volatile so a config set on one thread is seen by lookups on others. It is assigned
     * only after the whole parse has succeeded.
     */
    private static volatile ShellConfig shellConfig;
    /**
     * Never cleared between loads, so a reload adds or overwrites names but never removes one.
     */
    private static final Map<String, String> aliases = new HashMap<>();

    /** Parses the assets config; throws with the reason when it is missing or malformed. */
    public static void load(Context context) throws Exception {
        // A missing file, text that is not JSON, or a missing required key throws out of load and
        // leaves shellConfig as it was.
        JSONObject root = new JSONObject(new String(IOUtil.readInputStream(context.getAssets().open(FILE)), "UTF-8"));
        ShellConfig config = new ShellConfig();
        // ttl defaults to 20 when the key is absent.
        config.setTtl(root.optInt("ttl", 20));
        Map<String, String> properties = new HashMap<>();
        JSONObject props = root.optJSONObject("properties");
        // When properties is missing, the iterator is null and the loop ends at once; the unit and
        // alias loops below work the same way.
        for (Iterator<String> it = props == null ? null : props.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            properties.put(key, props.getString(key));
        }
        config.setProperties(properties);
        Map<ConfigKeys, String> hosts = new HashMap<>();
        JSONObject hostJson = root.optJSONObject("hosts");
        // Only hosts whose key matches a ConfigKeys name are kept; any other entries under hosts
        // are ignored.
        for (ConfigKeys key : ConfigKeys.values()) {
            if (hostJson != null && hostJson.has(key.name())) {
                hosts.put(key, hostJson.getString(key.name()));
            }
        }
        config.setHosts(hosts);
        Map<Integer, AdConfig> pages = new HashMap<>();
        // placements is required, and each entry needs an integer id. The other fields default to
        // 0 or false, except ad_mark, which defaults to 1.
        JSONArray list = root.getJSONArray("placements");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            AdConfig ad = new AdConfig();
            ad.setId(p.getInt("id"));
            ad.setType(p.optInt("type"));
            // The key in the file is spelled admuing.
            ad.setAdMuting(p.optBoolean("admuing"));
            ad.setWeights(p.optInt("weights"));
            ad.setMaxImpr(p.optInt("max_impr"));
            ad.setImpressionInterval(p.optInt("impr_interval"));
            ad.setAdMark(p.optInt("ad_mark", 1));
            Map<String, Placement> units = new HashMap<>();
            JSONObject m = p.optJSONObject("mplacements");
            for (Iterator<String> it = m == null ? null : m.keys(); it != null && it.hasNext(); ) {
                String network = it.next();
                JSONObject u = m.getJSONObject(network);
                Placement unit = new Placement();
                unit.setLabel(network);
                unit.setType(u.getString("type"));
                // ad_id falls back to the unit's type when it is absent.
                unit.setAdId(u.optString("ad_id", unit.getType()));
                unit.setPriority(u.optInt("priority"));
                units.put(network, unit);
            }
            ad.setPlacements(units);
            // A later placement with the same id replaces the earlier one.
            pages.put(ad.getId(), ad);
        }
        config.setAdConfigsById(pages);
        JSONObject names = root.optJSONObject("aliases");
        for (Iterator<String> it = names == null ? null : names.keys(); it != null && it.hasNext(); ) {
            String name = it.next();
            aliases.put(name, names.getString(name));
        }
        // The config is published last, so readers never see a half-built one.
        shellConfig = config;
    }

    /** The config, read from the assets on first use when init has not read it yet. */
    public static ShellConfig getShellConfig(Context context) {
        // A failed load is swallowed and retried on the next call; with a null context, nothing is
        // read.
        if (shellConfig == null && context != null) {
            try {
                load(context);
            } catch (Exception ignored) {
            }
        }
        return shellConfig;
    }

    /** The placement with this id or alias, or the one owning the network unit with this id. */
    public static AdConfig getPById(String id) {
        ShellConfig config = shellConfig;
        if (config == null || id == null) {
            return null;
        }
        // An alias is followed one step only; its target is not looked up as an alias again.
        AdConfig found = config.findAdConfigById(aliases.containsKey(id) ? aliases.get(id) : id);
        if (found != null) {
            return found;
        }
        // The scan compares against getAdUnitId and returns the first placement that owns the
        // unit, in HashMap order when several share it.
        for (AdConfig adConfig : config.getAdConfigsById().values()) {
            for (Placement placement : adConfig.getPlacements().values()) {
                if (id.equals(placement.getAdUnitId())) {
                    return adConfig;
                }
            }
        }
        return null;
    }

    /**
     * The context is unused, and the result is null before any load has succeeded.
     */
    public static String getHost(Context context, ConfigKeys key) {
        ShellConfig config = shellConfig;
        return config == null ? null : config.getHost(key);
    }
}
