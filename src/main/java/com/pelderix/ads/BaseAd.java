/*
 * Holds the load state shared by ad units: a lifecycle state, an expiry flag, a load id, an error
 * code, a start time and an index. markLoaded, markFailed and reset set the state that hasLoaded
 * and isFailed read. report sends an event through ClickHandler.uploadAdReport with the time since
 * setStartTime, the error code and the load id.
 */
package com.pelderix.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAd {
    /**
     * expire sets only this flag and not state, so an expired ad can still report hasLoaded; reset
     * clears both.
     */
    protected AtomicBoolean expired = new AtomicBoolean(false);
    // 0 after reset, 1 after markLoaded, 2 after markFailed
    protected int state = 0;
    private String loadId;
    /**
     * Stays -1 until setErrorCode is called.
     */
    private int errorCode = -1;
    /**
     * If setStartTime is never called, report sends the whole current epoch time as the duration.
     */
    private long startTime = 0L;
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public String getLoadId() {
        return loadId;
    }

    private long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void expire() {
        AdLogger.logMessage("set ad unit : " + getAdType() + " out of time");
        expired.set(true);
    }

    public void reset() {
        expired.set(false);
        state = 0;
    }

    public abstract String getAdType();

    public void markLoaded() {
        state = 1;
    }

    public void markFailed() {
        state = 2;
    }

    /**
     * True only while state is 1, i.e. after markLoaded and before markFailed or reset.
     */
    public boolean hasLoaded() {
        return state == 1;
    }

    public boolean isFailed() {
        return state == 2;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The duration is now minus start time, e.g. a start of 1000 and a current time of 4500 report
     * 3500 ms.
     */
    public void report(Context context, String event, int code, String placementId, int format) {
        ClickHandler.uploadAdReport(
                context,
                getAdType(),
                event,
                code,
                placementId,
                format,
                System.currentTimeMillis() - getStartTime(), getErrorCode(), loadId);
    }
}
