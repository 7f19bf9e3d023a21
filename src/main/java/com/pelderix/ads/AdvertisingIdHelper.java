/*
 * Looks up the Play services AdvertisingIdClient by reflection, so the app still runs when that
 * library is absent, and returns the id wrapped in AdvertisingId.
 */
package com.pelderix.ads;

import android.content.Context;

import java.lang.reflect.Method;

/** Reads the advertising id through Google Play services when present; blocking, call off the UI thread. */
public class AdvertisingIdHelper {

    public static AdvertisingId getAdvertisingId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            return new AdvertisingId((String) getId.invoke(info));
        } catch (Throwable t) {
            AdLogger.logThrowable("advertising id error", t);
            return null;
        }
    }

    public static class AdvertisingId {
        private final String id;

        AdvertisingId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
