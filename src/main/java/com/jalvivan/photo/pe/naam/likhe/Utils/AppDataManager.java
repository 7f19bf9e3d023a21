/*
 * Keeps one shared promo app list: init stores the application context and starts a load when
 * nothing was loaded or cached, refresh fetches and parses the list on a new thread and posts the
 * result to the main thread, and getApps falls back to the SharedPreferences cache. Fields are
 * written on the main thread only; the worker just builds a local list. The first-launch flag
 * lives in the app_data preferences, which need init to have run first because context is null
 * until then.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalvivan.photo.pe.naam.likhe.apps.AppListLoader;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.AppItem;

import java.util.ArrayList;

/**
 * Loads the promo app list from AppConstants.appListUrl on a background thread and keeps it in
 * AppConstants.appList and the AppListLoader cache; also keeps the first-launch flag.
 */
public class AppDataManager {

    private static final AppDataManager instance = new AppDataManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private ArrayList<AppItem> apps;
    private boolean loading, loaded, enabled = true;

    public static AppDataManager getInstance() {
        return instance;
    }

    /** Keeps the application context and loads the list unless one was loaded or cached already. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // getApps also fills apps from the cache, so a non-empty cached list skips the network
        // load.
        if (!loaded && getApps().isEmpty()) {
            refresh();
        }
    }

    /** Loads the list again unless a load is running or loading was disabled. */
    public void refresh() {
        if (!enabled || loading) {
            return;
        }
        // Set here and cleared only in the posted runnable, this flag stops a second thread from
        // starting while one runs.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppItem> list = null;
                String body = ConnectionUtils.fetchUrl(AppConstants.appListUrl);
                try {
                    if (body != null) {
                        list = AppListLoader.parse(body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<AppItem> result = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch or parse leaves result null, so the previous list, the
                        // cache and loaded stay as they were; only loading is reset.
                        if (result != null) {
                            // The same list object becomes both apps and AppConstants.appList, and
                            // is cached for the next start.
                            apps = AppConstants.appList = result;
                            AppListLoader.getInstance().save(AppConstants.appListKey, result);
                            loaded = true;
                        }
                        loading = false;
                    }
                });
            }
        }).start();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The current list: the last one loaded, else the cached one; never null. */
    public ArrayList<AppItem> getApps() {
        if (apps == null) {
            apps = AppListLoader.getInstance().load(AppConstants.appListKey);
        }
        return apps;
    }

    public boolean isFirstLaunch() {
        return prefs().getBoolean("firstLaunch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs().edit().putBoolean("firstLaunch", firstLaunch).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }
}
