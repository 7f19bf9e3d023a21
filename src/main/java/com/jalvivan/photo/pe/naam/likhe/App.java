/*
 * Application subclass that keeps the application Context in a static field from process start.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
