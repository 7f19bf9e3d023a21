/*
 * Runs an ad waterfall that tries one unit at a time. load hands the work to LoadExecutor.
 * startLoad asks the subclass's fetchAds for the units and stamps them all with one session id,
 * and each unit in turn goes to prepare with a timer that calls timeoutNext to move on. Units
 * answer through finishUnit and onFail. The first unit to finish becomes current, and finishLoad
 * then cancels the timer, clears loading and passes the unit to onFinished. The fields loading,
 * pending, current, index and timer are shared by load's task, the scheduled timeouts and the unit
 * callbacks, so init must come first and load must not overlap itself.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.shell.LoadExecutor;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Loads units one at a time in list order, each given unitTimeoutSeconds before the next is
 * prepared. The code passed to report is 0 for success, 1 for a failure of the unit being waited
 * on, 2 for a timeout, 3 for a failure of a unit already passed over, 4 for a success after a
 * winner was chosen, and 6 for a low priority success.
 */
public abstract class WaterfallHost<T extends BaseAd> {

    /**
     * The adType given to init. It is passed unchanged as the last argument of every report call.
     */
    private int type;
    /**
     * Set by load and cleared by finishLoad, by a lone unit's failure, and by the 2001 and 2009
     * paths.
     */
    private boolean loading = false;
    protected AdConfig config;
    /**
     * Filled by init with the placement id and a size for each adType. Here it is read only by
     * AdLog.report in finishUnit.
     */
    protected PlacementInfo settings = new PlacementInfo();
    /**
     * The unit being waited on. timeoutNext expires it and moves it on, and onFail compares
     * against it to choose between code 1 and code 3.
     */
    private T pending;
    /**
     * The winner of the current load. It is null from load until the first finishUnit.
     */
    protected T current;
    protected List<T> items;
    protected Context context;
    /**
     * The latest scheduled timeout. Each new unit replaces it, so finishLoad and onFail always
     * cancel the one for the pending unit.
     */
    private ScheduledFuture<?> timer;
    /**
     * Position of the next unit to prepare. With three units, unit 0 starts in load, unit 1 after
     * the first timeout (index becomes 2), unit 2 after the second (index 3), and the third
     * timeout reports 2001.
     */
    private int index;
    protected String placementId;
    protected String sessionId;

    /**
     * Must run before load, because startLoad and every report read context and config.
     * cfg.getIdStr is called here, so a null cfg throws at once.
     */
    protected void init(Context context, AdConfig cfg, int adType) {
        this.context = context;
        this.config = cfg;
        this.type = adType;

        this.placementId = cfg.getIdStr();
        this.settings.setPlacementId(placementId);

        // Any other adType leaves width and height as they were.
        switch (adType) {

            case 0:
                settings.setWidth(640);
                settings.setHeight(100);
                break;
            case 1:
                settings.setWidth(1200);
                settings.setHeight(627);
                break;
            case 2:
            case 3:
                settings.setWidth(0);
                settings.setHeight(0);
                break;
            case 4:
                settings.setWidth(768);
                settings.setHeight(1024);
                break;

        }
    }

    /**
     * Runs on the executor. A null or empty list leaves items null, which load's task checks
     * before doing anything more. loading is cleared before reportError, so a load started from
     * reportError is not rejected with 2006.
     */
    private void startLoad() {

        // One id is shared by every unit of this load, so their reports carry the same id.
        final String loadId = UUID.randomUUID().toString();
        // sessionId is set before fetchAds runs, so the subclass can already read it there.
        sessionId = loadId;

        List<T> ads = fetchAds(context, config);
        if (ads != null && !ads.isEmpty()) {

            for (T t : ads) {
                t.setLoadId(loadId);
            }
            this.items = ads;
        } else {
            this.items = null;
            loading = false;
            reportError("2009");
        }

    }

    protected void load() {

            // Only one load runs at a time. A second call is rejected with "2006" until finishLoad,
            // a failure, or the "2001" or "2009" path clears the flag.
            if (loading) {

                reportError("2006");
                return;

            } else {

                this.loading = true;
                // Clearing current makes the first finishUnit of this load the winner instead of a
                // code 4 report.
                this.current = null;

                LoadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            startLoad();
                            // startLoad has already reported 2009 and cleared loading.
                            if (items == null) {
                                return;
                            }

                            if (items != null) {
                                if (items.size() > 0) {
                                    // The first unit is prepared at once. setStartTime marks when
                                    // its wait began.
                                    pending = items.get(0);
                                    pending.setStartTime(System.currentTimeMillis());
                                    prepare(pending);
                                    // A single unit gets no timer, so only its own callback can
                                    // end the load. This is why onFail reports the error directly
                                    // when there is one item.
                                    if (items.size() == 1) {
                                        return;
                                    }
                                }
                            }

                            // give the current unit a time limit before trying the next one
                            index = 1;
                            timer = LoadExecutor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    timeoutNext();
                                }
                            }, AdLoaderManager.unitTimeoutSeconds, TimeUnit.SECONDS);

                        } catch (Throwable t) {
                            // Any Throwable from startLoad, prepare or scheduling ends up only in
                            // the log.
                            AdLogger.logThrowable("load error", t);
                        }
                    }
                });

            }
    }

    /**
     * Moves the waterfall on by one unit. The scheduled timer calls it, and so does onFail,
     * through the executor, when the pending unit fails.
     */
    private void timeoutNext() {
        try {
            // Once current is set, a timeout already running is ignored; finishLoad cancels the
            // one still scheduled.
            switch (current != null ? 1 : 0) {
                default:
                    // the pending unit did not finish in time, move on to the next one
                    AdLogger.logMessage(pending.getAdType() + " not ready try others");
                    // This also runs when onFail calls it, so a pending unit that failed is
                    // reported with code 1 there and then with code 2 here.
                    pending.expire();
                    pending.report(context, "timeout", 2, config.getIdStr(), type);
                    // When units remain, the next one is prepared and gets its own timer.
                    // Otherwise the chain ends below.
                    if (index < items.size()) {
                        pending = items.get(index);
                        pending.setStartTime(System.currentTimeMillis());
                        prepare(pending);
                        index = index + 1;
                        timer = LoadExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                timeoutNext();
                            }
                        }, AdLoaderManager.unitTimeoutSeconds, TimeUnit.SECONDS);
                        return;
                    }

                    // Every unit timed out, and clearing loading lets load run again.
                    reportError("2001");
                    loading = false;
                    return;

                case 1:
                    AdLogger.logMessage("has loaded ignore else");
                    return;
            }
        } catch (Exception e) {
            AdLogger.logMessage(e.toString());
        }
    }

    /**
     * loading is cleared before onFinished, so the subclass may start another load from there. The
     * pending timeout is cancelled first, so it cannot move on a later load's units.
     */
    private void finishLoad(T current) {
        if (timer != null) {
            timer.cancel(false);
        }
        loading = false;

        // adType is used only in the log line, and is empty when this.current is null. The
        // parameter shadows the field, but finishUnit passes the field itself, so both name the
        // same unit.
        String adType;
        switch (this.current != null ? 0 : 1) {
            case 0:
                adType = this.current.getAdType();
                break;
            default:
                adType = "";
                break;
        }

        AdLogger.logMessage("finish load use " + adType);

        // The success report with code 0 is made before onFinished hands the unit on.
        current.report(context, "success", 0, config.getIdStr(), type);

        onFinished(current);
    }

    /**
     * Called when a unit fails. Only a failure of the pending unit moves the waterfall on; a unit
     * already passed over is just reported with code 3.
     */
    public void onFail(T unit, String error) {
        unit.markFailed();

        AdLogger.logMessage("onADFail : " + error + " name : " + unit.getAdType());

        switch (pending != unit ? 1 : 0) {
            case 1:
                unit.report(context, error, 3, config.getIdStr(), type);
                break;

            case 0:
                unit.report(context, error, 1, config.getIdStr(), type);
                // With one item there is nothing to move on to. As in startLoad, loading is
                // cleared before reportError.
                if (items.size() == 1) {
                    loading = false;
                    reportError(error);
                    return;
                }

                // stop waiting for the failed unit and try the next one right away
                try {
                    // cancel(false) succeeds only if the timeout has not yet started, so the next
                    // unit is started exactly once, either here or by the timer.
                    if (timer != null && timer.cancel(false)) {
                        // timeoutNext then runs on the executor and not inside the unit's failure
                        // callback.
                        LoadExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                timeoutNext();
                            }

                        });
                    }
                } catch (Exception e) {
                    AdLogger.logMessage(e.toString());
                }
                break;

        }

        // A unit that already won and then fails is also reported as an error.
        if (unit == current) {
            reportError(error);
        }
    }

    /**
     * Forwards the click to the subclass and does nothing else.
     */
    public void onClicked(T unit) {
        onUnitClicked(unit);
    }

    /**
     * Any unit may call this, not only the pending one. A unit passed over by a timeout can still
     * win if nothing has finished yet.
     */
    public void finishUnit(T unit) {
        try {
            unit.markLoaded();
            if (!TextUtils.equals(unit.getAdType(), "0")) {
                AdLog.report(context, settings, unit.getAdType(), "2");
            }
            // The first finish wins. A unit that finishes after current was set is only reported
            // with code 4.
            switch (current != null ? 1 : 0) {
                case 0:
                    // The code 6 report is made on pending, which may be a different unit from the
                    // one finishing here.
                    if (unit.getErrorCode() != 0) {
                        pending.report(context, "low_priority_success", 6, config.getIdStr(), type);
                    }
                    // current is set before finishLoad, whose log line reads this.current.
                    current = unit;
                    finishLoad(current);
                    break;
                case 1:
                    unit.report(context, "timeout success", 4, config.getIdStr(), type);
                    break;
            }

        } catch (Exception e) {
            AdLogger.logThrowable("setFinishUnit error", e);
        }
    }

    protected abstract void onUnitClicked(T unit);

    /**
     * Returns the units in waterfall order. A null or empty list makes the load fail with 2009.
     */
    protected abstract List<T> fetchAds(Context context, AdConfig config);

    /**
     * Receives 2001, 2006, 2009 or a unit's own error string.
     */
    protected abstract void reportError(String error);

    /**
     * Called once per load with the winner, after loading has been cleared.
     */
    protected abstract void onFinished(T current);

    /**
     * The unit is expected to answer through finishUnit or onFail. Without either, only the timer
     * moves the load on, and with a single unit nothing does.
     */
    protected abstract void prepare(T unit);

}
