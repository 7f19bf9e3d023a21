/*
 * Coordinates video ads for each placement id across several adapter units. load builds and caches
 * a priority-ordered list of units, resets and loads each one on the UI thread, then schedules a
 * delayed re-check. handleReady and handleFail mark a unit and promote the first loaded unit into
 * readyUnits, either when the top unit loads or when every unit has settled; the listener is told
 * of readiness only on the first promotion. show plays the promoted unit and drops both the cached
 * list and the ready entry, so the next load builds a fresh list. A single instance holds all
 * state in plain maps, and only the settle check and promotion are synchronized.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.ad.videoad.VideoAdListener;
import com.norlanex.mdt.sdk.ad.videoad.event.IVideoEvent;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.norlanex.mdt.sdk.shell.LoadExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VideoAdManager implements IVideoEvent {

    private static final String TAG = VideoAdManager.class.getSimpleName();
    /**
     * Eagerly created single instance; AdReadyRunnable reaches the maps through it.
     */
    private static final VideoAdManager INSTANCE = new VideoAdManager();

    /**
     * Cached units per placement id. An entry exists only after a non-empty list was built, and
     * show or destroyAll removes it.
     */
    HashMap<String, List<BaseVideoAdapter>> unitsByPlacement = new HashMap<>();
    /**
     * Name given to load; while one is stored, handleFinish sends the finish event through
     * VideoService instead of straight to the listener.
     */
    HashMap<String, String> placementNames = new HashMap<>();
    /**
     * At most one promoted unit per placement; while present, handleReady, handleFail and the
     * delayed runnable return early and isReady can be true.
     */
    private Map<String, BaseVideoAdapter> readyUnits = new HashMap<>();
    /**
     * Listener per placement id; every notification checks for null first, so a placement without
     * a listener gets no callbacks.
     */
    private Map<String, VideoAdListener> listeners = new HashMap<>();

    private VideoAdManager() {
    }

    public static VideoAdManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void setListener(String placementId, VideoAdListener listener) {
        listeners.put(placementId, listener);
    }

    @Override
    public void onADFail(String placementId, String failMessage) {
        if (listeners.get(placementId) != null) {
            listeners.get(placementId).onADFail(failMessage);
        }
    }

    @Override
    public VideoAdListener getListener(String placementId) {
        return listeners.get(placementId);
    }

    @Override
    public void load(final Activity activity, final String placementId, final String placementName) {
        // An already promoted unit is reported ready again without reloading anything.
        if (isReady(placementId)) {
            if (listeners.get(placementId) != null) {
                listeners.get(placementId).onADReady(placementId);
            }
            return;
        }

        // Loading runs on LoadExecutor, off the caller's thread; any Throwable is caught and
        // logged, so nothing propagates to the caller.
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On a missing config or empty unit list, fetchUnits notifies the listener
                    // itself and caches nothing.
                    fetchUnits(activity, placementId);

                    PlacementInfo placementInfo = new PlacementInfo();
                    placementInfo.setType(0);
                    placementInfo.setIndex(0);
                    placementInfo.setPlacementId(placementId);
                    AdLog.report(activity, placementInfo, "0", "3");
                    // The stored name is always dropped first, so an empty placementName clears a
                    // name set by an earlier load.
                    if (placementNames.containsKey(placementId)) {
                        placementNames.remove(placementId);
                    }

                    if (!TextUtils.isEmpty(placementName)) {
                        placementNames.put(placementId, placementName);
                    }

                    // One id stamps every unit of this round, so AdReadyRunnable can tell this
                    // round's loaded units apart.
                    String id = UUID.randomUUID().toString();
                    for (BaseVideoAdapter ad : unitsByPlacement.get(placementId)) {
                        if (ad != null) {
                            ad.reset();
                            ad.setStartTime(System.currentTimeMillis());
                            ad.setLoadId(id);

                            if (!TextUtils.equals(ad.getAdType(), "0")) {
                                AdLog.report(activity, placementInfo, ad.getAdType(), "1");
                            }

                            // Each unit's load is posted to the UI thread, so this loop does not
                            // wait for any unit to finish.
                            AdtAds.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ad.load(activity);
                                }
                            });
                        }
                    }

                    ShellConfig config = AdConfigHelper.getShellConfig(activity);

                    // Re-check delay in seconds; with no config it falls back to 20, so the check
                    // runs 20 seconds after the loads were posted.
                    int ttl;
                    if (config != null) {
                        ttl = config.getTtl();
                    } else {
                        ttl = 20;
                    }

                    // Re-check the placement after the configured delay, in seconds
                    if (ttl != 0) {
                        LoadExecutor.schedule(new AdReadyRunnable(activity, placementId, id), ttl, TimeUnit.SECONDS);
                    }
                } catch (Throwable throwable) {
                    AdLogger.logThrowable("load error", throwable);
                }
            }
        });
    }

    /**
     * Reuses a cached list when present. Otherwise it reports "1001" when there is no config and
     * "2009" when the builder returns null or empty, and a later load retries in both cases.
     */
    private void fetchUnits(Activity context, String placementId) {
        if (unitsByPlacement.containsKey(placementId)) {
            return;
        }

        ShellConfig config = AdConfigHelper.getShellConfig(context);
        if (config == null) {
            reportFailure(placementId, "1001");
        } else {
            List<BaseVideoAdapter> units = AdLoaderManager.getInstance().buildAdsById(context, placementId, this);

            if (units == null || units.isEmpty()) {
                reportFailure(placementId, "2009");
            } else {
                for (int i = 0; i < units.size(); i++) {
                    AdLogger.logTagged(TAG, "unit index : " + units.get(i).getAdType());
                }
                unitsByPlacement.put(placementId, units);
            }
        }
    }

    /**
     * Failures are dropped silently when the placement has no listener.
     */
    private void reportFailure(String placementId, String msg) {
        if (listeners.get(placementId) == null) {
            return;
        }

        listeners.get(placementId).onADFail(msg);
    }

    // True once every unit of the placement has either loaded or failed
    private synchronized boolean allUnitsSettled(String placementId) {
        if (!unitsByPlacement.containsKey(placementId)) {
            return false;
        }

        List<BaseVideoAdapter> units = unitsByPlacement.get(placementId);
        // Counts units that have loaded or failed. For example, with three units where one loaded,
        // one failed and one is pending, 2 is not 3, so the result is false.
        int adCount = 0;
        for (BaseVideoAdapter ad : units) {
            if (!ad.hasLoaded()) {
                if (!ad.isFailed()) {
                    continue;
                }
            }

            adCount += 1;
        }

        return adCount == units.size();
    }

    /**
     * Returns the first loaded unit in list order, so a lower index wins even if a later unit
     * loaded first; null when none has loaded or the placement has no list.
     */
    private BaseVideoAdapter pickReadyUnit(String placementId) {
        if (unitsByPlacement.containsKey(placementId)) {
            List<BaseVideoAdapter> units = unitsByPlacement.get(placementId);
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).hasLoaded()) {
                    return units.get(i);
                }
            }
        }

        return null;
    }

    @Override
    public void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            // Showing an unready placement reports "2007" instead of throwing.
            reportFailure(placementId, "2007");
            return;
        }

        AdLogger.logTagged(TAG, "show ads : " + placementId);
        final BaseVideoAdapter unit = readyUnits.get(placementId);

        if (unit != null) {
            AdLogger.logTagged(TAG, "show ad : " + unit.getAdType());
            unit.show(activity);
            unit.report(activity, "show", 5, placementId, 2);

            // Removing both entries makes isReady false and makes the next load rebuild the unit
            // list.
            unitsByPlacement.remove(placementId);
            readyUnits.remove(placementId);
        } else {
            reportFailure(placementId, "2007");
        }
    }

    @Override
    public boolean isReady(String placementId) {
        if (readyUnits == null) {
            return false;
        }

        if (!readyUnits.containsKey(placementId)) {
            return false;
        }

        // Readiness also needs the promoted unit's own checkPlacement to accept this placement id.
        return readyUnits.get(placementId).checkPlacement(placementId);
    }

    /**
     * Destroys every non-null unit of every placement, then clears the units, the ready entries
     * and the listeners, so listeners must be set again; placement names are kept.
     */
    @Override
    public void destroyAll(Context context) {
        if (unitsByPlacement == null) {
            return;
        }

        for (Iterator<List<BaseVideoAdapter>> iterator = unitsByPlacement.values().iterator(); iterator.hasNext(); ) {
            for (BaseVideoAdapter unit : iterator.next()) {
                if (unit == null) {
                    continue;
                }

                unit.destroy(context);
            }
        }

        readyUnits.clear();
        listeners.clear();
        unitsByPlacement.clear();
    }

    /**
     * Unknown placements are logged and ignored. Otherwise the click goes to AdHandler with a
     * ClickHandler flag, and the listener receives the config's id string rather than the raw
     * placementId.
     */
    public void handleClick(final Context context, final BaseVideoAdapter unit, final String placementId) {
        final AdConfig adConfig = AdConfigHelper.getPById(placementId);
        if (adConfig == null) {
            AdLogger.logMessage("mPId " + placementId + " match erro");
            return;
        }

        AdHandler.getInstance().onAdClick(context, unit.getAdType(), placementId, ClickHandler.isAvailable(adConfig, 3));
        AdLogger.logMessage("video ad " + unit.getAdType() + " click ");
        if (listeners.get(placementId) == null) {
            return;
        }

        listeners.get(placementId).onADClick(adConfig.getIdStr());
    }

    public void handleReady(final Context context, final BaseVideoAdapter unit, final String placementId) {
        // Once a unit is promoted for this placement, later ready callbacks are ignored.
        if (!readyUnits.isEmpty()) {
            if (readyUnits.get(placementId) != null) {
                return;
            }
        }

        final AdConfig adConfig = AdConfigHelper.getPById(placementId);
        if (adConfig == null) {
            AdLogger.logTagged(TAG, "PId " + placementId + " match erro");
            return;
        }

        final PlacementInfo placementInfo = new PlacementInfo();
        placementInfo.setPlacementId(adConfig.getIdStr());

        AdLogger.logTagged(TAG, "video ad " + unit.getAdType() + " is ready");

        if (!TextUtils.equals(unit.getAdType(), "0")) {
            AdLog.report(context, placementInfo, unit.getAdType(), "2");
        }

        AdHandler.getInstance().onADReady(context, unit.getAdType(), placementId);
        // Lists are looked up by the config's id string; if it differs from the key load used, the
        // callback is logged and dropped.
        if (!unitsByPlacement.containsKey(adConfig.getIdStr())) {
            AdLogger.logTagged(TAG, "PId " + placementId + " match erro");
            return;
        }

        AdLogger.logTagged(TAG, "pld " + placementId + " ready ads name " + unit.getAdType() + " ready ads weight " + " ready ads index " + unit.getIndex());

        // List order is priority. The unit is marked loaded before the settle check counts it.
        // The unit at index 0 is promoted at once, because no other unit can outrank it.
        unit.markLoaded();
        // For example, with units A, B and C, if B loads while C is pending, nothing happens yet.
        // When A and C later fail, the settle check passes and B is promoted. If A loads, it is
        // promoted at once.
        if (unitsByPlacement.get(adConfig.getIdStr()).indexOf(unit) == 0) {
            promoteReadyUnit(context, adConfig.getIdStr());
        } else if (allUnitsSettled(adConfig.getIdStr())) {
            promoteReadyUnit(context, adConfig.getIdStr());
        }
    }

    /**
     * Synchronized with allUnitsSettled on the instance. Only the first promotion stores the unit,
     * reports "4" and notifies the listener; later calls only repeat the success report.
     */
    private synchronized void promoteReadyUnit(Context context, String placementId) {
        AdConfig adConfig = AdConfigHelper.getPById(placementId);
        if (adConfig == null) {
            AdLogger.logTagged(TAG, "PId " + placementId + " match error");
            return;
        }

        BaseVideoAdapter ad = pickReadyUnit(adConfig.getIdStr());
        if (ad == null) {
            return;
        }

        PlacementInfo placementInfo = new PlacementInfo();
        placementInfo.setPlacementId(adConfig.getIdStr());

        if (!readyUnits.containsKey(adConfig.getIdStr())) {
            AdLog.report(context, placementInfo, "0", "4");
            if (listeners.get(adConfig.getIdStr()) != null) {
                listeners.get(adConfig.getIdStr()).onADReady(adConfig.getIdStr());
            }

            readyUnits.put(adConfig.getIdStr(), ad);
        }
        ad.report(context, "success", 0, placementInfo.getPlacementId(), 2);
    }

    public void handleFail(final Context context, final BaseVideoAdapter unit, String errorMessage, final String placementId) {
        // Failures that arrive after a unit was promoted are ignored.
        if (!readyUnits.isEmpty()) {
            if (readyUnits.get(placementId) != null) {
                return;
            }
        }

        final AdConfig adConfig = AdConfigHelper.getPById(placementId);

        if (adConfig == null) {
            AdLogger.logTagged(TAG, "PId " + placementId + " match erro");
            return;
        }

        if (!unitsByPlacement.containsKey(adConfig.getIdStr())) {
            AdLogger.logTagged(TAG, "PId " + placementId + " match erro unit name : " + unit.getAdType());
            return;
        }

        // The unit is marked failed before the settle check counts it.
        unit.markFailed();
        // A failure can complete the settled set, which promotes an already loaded lower-priority
        // unit.
        if (allUnitsSettled(adConfig.getIdStr())) {
            promoteReadyUnit(context, adConfig.getIdStr());
        }

        AdLogger.logTagged(TAG, "ad fail msg:" + errorMessage);
        AdLogger.logTagged(TAG, "pld " + adConfig.getIdStr() + " failed ads name " + unit.getAdType() + " failed ads weight " + adConfig.getWeights() + " failed ads index " + unit.getIndex());
        unit.report(context, "fail", 1, adConfig.getIdStr(), 2);

        // The listener gets the raw error message only when the unit accepts this placement. With
        // a single-unit list it also gets "2001", so one failure can produce two callbacks.
        if (unit.checkPlacement(adConfig.getIdStr())) {
            reportFailure(placementId, errorMessage);
        }
        if (unitsByPlacement.get(adConfig.getIdStr()).size() == 1) {
            reportFailure(adConfig.getIdStr(), "2001");
        }
    }

    /**
     * Finish events for unknown placements are dropped; a stored placement name sends the event
     * through VideoService together with the listener.
     */
    public void handleFinish(final Context context, String placementId, boolean isComplete) {
        AdConfig adConfig = AdConfigHelper.getPById(placementId);
        if (adConfig == null) {
            return;
        }

        AdLogger.logTagged(TAG, "ad Placement:" + adConfig.getIdStr() + " finish");

        if (placementNames.containsKey(adConfig.getIdStr())) {
            VideoService.getInstance().reportEvent(context, adConfig.getIdStr(), placementNames.get(adConfig.getIdStr()), listeners.get(adConfig.getIdStr()), isComplete);
        } else if (listeners.get(adConfig.getIdStr()) != null) {
            listeners.get(adConfig.getIdStr()).onAdFinish(adConfig.getIdStr(), isComplete);
        }
    }

    /**
     * Delayed check scheduled by load. Unlike the callbacks, it promotes as soon as any unit from
     * the same load round has loaded, without waiting for higher-priority units to settle.
     */
    static final class AdReadyRunnable implements Runnable {
        private Context context;
        private String placementId;
        /**
         * Id of the load round that scheduled this check; compared with each unit's load id.
         */
        private String loadId;

        AdReadyRunnable(Context context, String placementId, String loadId) {
            this.context = context;
            this.placementId = placementId;
            this.loadId = loadId;
        }

        @Override
        public void run() {
            try {
                // Nothing to do once a unit is already promoted.
                if (!VideoAdManager.getInstance().readyUnits.isEmpty()
                        && VideoAdManager.getInstance().readyUnits.get(placementId) != null) {
                    return;
                }

                if (VideoAdManager.getInstance().unitsByPlacement == null) {
                    return;
                }

                // No list means the fetch failed or show already consumed the placement.
                List<BaseVideoAdapter> units = VideoAdManager.getInstance().unitsByPlacement.get(placementId);
                if (units == null) {
                    return;
                }

                if (units.isEmpty()) {
                    return;
                }

                // Promote only if a unit from this same load round has loaded
                for (int i = 0, len = units.size(); i < len; i++) {
                    if (units.get(i).hasLoaded() && TextUtils.equals(loadId, units.get(i).getLoadId())) {
                        // promoteReadyUnit still picks the first loaded unit in list order, not
                        // necessarily the one matched here.
                        VideoAdManager.getInstance().promoteReadyUnit(context, placementId);
                        return;
                    }
                }
            } catch (Exception e) {
                AdLogger.logThrowable("AdReadyRunnable error", e);
            }
        }
    }

}
