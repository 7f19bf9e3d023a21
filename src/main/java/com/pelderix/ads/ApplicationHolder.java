/*
 * Static holder for the Application; it is null until setApplication runs.
 */
package com.pelderix.ads;

import android.app.Application;

/** Holds the application, set when the SDK is initialised. */
public class ApplicationHolder {
    /**
     * volatile, so a value set on one thread is seen by reads on other threads.
     */
    private static volatile Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
