/*
 * Reads and writes the promo app list as one JSON string in the app_list SharedPreferences, under
 * the caller's key. save writes the same shape that parse reads, so a saved list loads back as
 * equal items.
 */
package com.jalvivan.photo.pe.naam.likhe.apps;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvivan.photo.pe.naam.likhe.App;
import com.jalvivan.photo.pe.naam.likhe.model.AppItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Caches the promo app list in SharedPreferences as JSON of the server's shape. */
public class AppListLoader {

    private static final AppListLoader instance = new AppListLoader();

    public static AppListLoader getInstance() {
        return instance;
    }

    /** The list cached under key; empty when nothing readable is cached. */
    public ArrayList<AppItem> load(String key) {
        String json = prefs().getString(key, null);
        if (json != null) {
            try {
                return parse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public void save(String key, ArrayList<AppItem> apps) {
        try {
            JSONArray array = new JSONArray();
            for (AppItem app : apps) {
                array.put(new JSONObject().put("name", app.getName())
                        .put("package", app.getPackageName()).put("icon", app.getIconUrl()));
            }
            // The array is wrapped in an apps object so parse accepts it; apply writes in the
            // background.
            prefs().edit().putString(key, new JSONObject().put("apps", array).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Reads {"apps":[{"name":..,"package":..,"icon":..}]}. */
    public static ArrayList<AppItem> parse(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("apps");
        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            // package is required, since getString throws on a missing entry and the whole parse
            // fails, while a missing name or icon becomes an empty string.
            apps.add(new AppItem(app.optString("name"), app.getString("package"), app.optString("icon")));
        }
        return apps;
    }

    private SharedPreferences prefs() {
        // Uses App.appContext, so it works without an activity but needs that field set first.
        return App.appContext.getSharedPreferences("app_list", Context.MODE_PRIVATE);
    }
}
