package com.jalvivan.photo.pe.naam.likhe.Utils;

import a.a.a.a.e_2;

import android.util.Base64;

/**
 * Reports the application name and id to a tracking endpoint
 */

public class AppTracker {

    /**
     * A new client replaces this field on every call to track, so only the client from the latest
     * call is kept here.
     */
    private com.d.a.a.a_2 client;
    private static final AppTracker instance = new AppTracker();

    public static AppTracker getInstance() {
        return instance;
    }

    /**
     * Decodes the base of the request URL at runtime and appends the name and id as they are. Both
     * response callbacks do nothing. Any exception while building the URL is printed rather than
     * thrown.
     */
    public void track(String application_name, String application_id) {
        client = new com.d.a.a.a_2();
        try {
            String url = new String(Base64.decode("aHR0cDovL2FwcGNpbGlvdXMuY29tL3RyYWNrZXIvYXBwdC5waHA/YXBwbmFtZT0=", 0), "UTF-8");
            client.a(url + application_name + "&id=" + application_id, new com.d.a.a.c_2() {
                @Override
                public void a(int statusCode, e_2[] headers, byte[] body) {

                }

                @Override
                public void a(int statusCode, e_2[] headers, byte[] body, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
