/*
 * Registered as a SensorEventListener, it copies each event's values and timestamp under its own
 * lock. recordFinal and recordForced then put a map of type, ts and values into a caller's map,
 * keyed by the tracker. Equality and hash use only the sensor type, so trackers for the same type
 * share one key and the later record replaces the earlier one.
 */
package com.pelderix.ads;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.HashMap;
import java.util.Map;

/** Keeps the latest values of one sensor type; equal per type. */
public class SensorTracker implements SensorEventListener {
    private final int type;
    private float[] values;
    private long timestamp;

    private SensorTracker(int type) {
        this.type = type;
    }

    public static SensorTracker fromSensor(Sensor sensor) {
        return new SensorTracker(sensor.getType());
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // The array is cloned so that later changes to the event's array cannot alter the stored
        // values.
        values = event.values.clone();
        timestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Stores the last values, if any arrived. */
    public synchronized void recordFinal(Map<SensorTracker, Map<String, Object>> data) {
        if (values != null) {
            recordForced(data);
        }
    }

    /** Stores the current state, even without values. */
    public synchronized void recordForced(Map<SensorTracker, Map<String, Object>> data) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("type", type);
        // ts stays 0 until the first event arrives.
        entry.put("ts", timestamp);
        if (values != null) {
            // A second clone keeps later events from changing an entry that has already been
            // recorded.
            entry.put("values", values.clone());
        }
        data.put(this, entry);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SensorTracker && ((SensorTracker) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
