/*
 * Sends an application name and id as query parameters in a single HTTP GET through one shared
 * instance, without waiting for or acting on the reply.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import cz.msebera.android.httpclient.Header;

import android.util.Base64;

/**
 * Reports the application name and id to a tracking endpoint
 */

public class AppTracker {

    private com.loopj.android.http.AsyncHttpClient client;
    /**
     * Created when the class loads, so every caller of getInstance gets this same object.
     */
    private static final AppTracker instance = new AppTracker();

    public static AppTracker getInstance() {
        return instance;
    }

    public void track(String application_name, String application_id) {
        // A new client is built on every call and replaces the field, so each request keeps its
        // own client.
        client = new com.loopj.android.http.AsyncHttpClient();
        try {
            // Decodes a Base64 string as UTF-8 to get the base address, then appends the name and
            // the id without URL encoding.
            String url = new String(Base64.decode("aHR0cDovL2FwcGNpbGlvdXMuY29tL3RyYWNrZXIvYXBwdC5waHA/YXBwbmFtZT0=", 0), "UTF-8");
            client.get(url + application_name + "&id=" + application_id, new com.loopj.android.http.AsyncHttpResponseHandler() {
                // Both callbacks are empty, so the outcome of the request is discarded.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {

                }
            });
        } catch (Exception e) {
            // Only errors raised while building or starting the request reach this block; a failed
            // network call goes to onFailure instead.
            e.printStackTrace();
        }
    }
}
