/*
 * Small Android helpers: an instance holding a Context reports the screen width, and static
 * methods check for an active connection and read a URL's body in one blocking call.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Screen width, network state and a blocking HTTP GET. */
public class ConnectionUtils {

    private final Context context;

    public ConnectionUtils(Context context) {
        this.context = context;
    }

    /** Screen width in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null and no active network gives null info; both report
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The body of a GET on address as UTF-8, or null on any failure. Call off the main thread. */
    public static String fetchUrl(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Connecting and reading each give up after 15 seconds, ending in the IOException
            // branch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any final status other than 200, 204 included, yields null rather than a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // All bytes are gathered before decoding, so a multibyte character split across two
            // reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return path, including the early null.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
