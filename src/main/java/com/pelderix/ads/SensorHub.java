/*
 * Samples the accelerometer, gyroscope and magnetic-field sensors in a repeating cycle driven by a
 * handler. Running startTask registers one tracker per matching sensor and schedules idleTask,
 * which unregisters the trackers (each writes its final record into the shared map) and schedules
 * startTask again. stopTask ends the cycle by cancelling both pending tasks and unregistering.
 * getSensorData returns the stored records and refreshes them first while listeners are
 * registered. All three tasks and getSensorData hold the same lock, which guards the flags and
 * both maps.
 */
package com.pelderix.ads;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SensorHub {
  /**
   * Created lazily by createInstance; volatile so the unlocked first check sees a fully built
   * object.
   */
  private static volatile SensorHub instance = null;

  /**
   * Indexed by Sensor type constant; a set bit marks a type to track, so the accelerometer (type
   * 1) sets bit 1.
   */
  private static final BitSet wantedSensorTypes = new BitSet(6);
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  static {
    // Sensor.TYPE_ACCELEROMETER (int = 1); 3D axis
    wantedSensorTypes.set(Sensor.TYPE_ACCELEROMETER);
    // Sensor.TYPE_GYROSCOPE (int = 4); 3D axis
    wantedSensorTypes.set(Sensor.TYPE_GYROSCOPE);
    // Sensor.TYPE_MAGNETIC_FIELD (int = 2); 3D axis
    wantedSensorTypes.set(Sensor.TYPE_MAGNETIC_FIELD);
  }

  public final Runnable stopTask = new StopTask();
  public final Runnable startTask = new StartTask();
  public final Handler handler;
  private final Object lock = new Object();
  private final SensorManager sensorManager;
  private final Runnable idleTask = new IdleTask();
  private final Map<SensorTracker, Map<String, Object>> sensorData = new HashMap<>(wantedSensorTypes.size());
  /**
   * Each tracker maps to itself, so a later start that builds an equal tracker for the same sensor
   * reuses the stored object.
   */
  private final Map<SensorTracker, SensorTracker> sensorListeners = new HashMap<>(wantedSensorTypes.size());
  private boolean running;
  private boolean listening;

  private SensorHub(final SensorManager sensorManager, final Handler handler) {
    this.sensorManager = sensorManager;
    this.handler = handler;
  }

  public static SensorHub getInstance(final Context context) {
    // Once the instance exists, later calls return it and their sensor service and handler are not
    // used.
    return createInstance((SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE), mainHandler);
  }

  private static SensorHub createInstance(final SensorManager sensorManager, final Handler handler) {
    if (instance == null) {
      synchronized (SensorHub.class) {
        if (instance == null) {
          instance = new SensorHub(sensorManager, handler);
        }
      }
    }
    return instance;
  }

  private void registerSensors() {
    try {
      final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
      for (final Sensor sensor : sensors) {
        final int type = sensor.getType();
        // The sign check keeps BitSet.get from throwing on a negative index.
        if ((type >= 0) && wantedSensorTypes.get(type)) {
          final SensorTracker newTracker = SensorTracker.fromSensor(sensor);
          if (!sensorListeners.containsKey(newTracker)) {
            sensorListeners.put(newTracker, newTracker);
          } // endif()
          // Registers the stored tracker rather than the new one, so each key keeps one listener
          // object.
          sensorManager.registerListener(sensorListeners.get(newTracker), sensor, SensorManager.SENSOR_DELAY_FASTEST);
        } // endif()
      }
    } catch (final Throwable err) {
      AdLogger.logThrowable("mo160 error", err);
    }
    // Set even if registration threw partway through.
    listening = true;
  }

  private void unregisterSensors() {
    try {
      if (!sensorListeners.isEmpty()) {
        final Collection<SensorTracker> trackers = sensorListeners.values();
        for (final SensorTracker tracker : trackers) {
          sensorManager.unregisterListener(tracker);
          // After a tracker is unregistered, it writes its last values into sensorData.
          tracker.recordFinal(sensorData);
        }
      }
    } catch (final Throwable err) {
      AdLogger.logThrowable("mo162 error", err);
    }
    listening = false;
  }

  public final List<Map<String, Object>> getSensorData() {
    synchronized (lock) {
      // While not listening, the records from the last idle or stop are returned unchanged.
      if (!sensorListeners.isEmpty() && listening) {
        for (final SensorTracker sensorListener : sensorListeners.values()) {
          sensorListener.recordForced(sensorData);
        }
      }
      // Builds a new list; the record maps in it are the same objects that are kept in sensorData.
      return sensorData.isEmpty() ? Collections.emptyList() : new ArrayList<>(sensorData.values());
    }
  }

  public class StopTask implements Runnable {
    StopTask() {}

    @Override
    public final void run() {
      synchronized (lock) {
        // Does nothing until a start has run; cancelling the pending start and idle tasks keeps
        // the cycle from resuming.
        if (running) {
          handler.removeCallbacks(startTask);
          handler.removeCallbacks(idleTask);
          unregisterSensors();
          running = false;
        }
      }
    }
  }

  class StartTask implements Runnable {
    @Override
    public final void run() {
      synchronized (lock) {
        registerSensors();
        // sample for half a second, then go idle
        handler.postDelayed(idleTask, 500L);
        running = true;
      }
    }
  }

  public class IdleTask implements Runnable {
    IdleTask() {}

    @Override
    public final void run() {
      synchronized (lock) {
        // Runs without checking running, so it also rearms the cycle after each sample.
        unregisterSensors();
        // sample again in 30 minutes
        handler.postDelayed(startTask, 1800000L);
      }
    }
  }
}
