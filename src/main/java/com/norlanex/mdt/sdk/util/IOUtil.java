/*
 * Stream, file and connection helpers: quiet close, copying in 8 KB chunks, reading whole streams
 * or files into memory, writing streams or bytes to files, and a connectivity check. The
 * file-reading helpers return null on failure, while the copy, stream-read and write helpers throw
 * IOException to the caller.
 */
package com.norlanex.mdt.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class IOUtil {

    /**
     * Disconnects the connection, and ignores null.
     */
    public static void close(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Swallows only IOException; any other exception from close still propagates.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads until end of stream, then flushes; it closes neither stream.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /**
     * Returns true only when there is no active network or it is not connected. Any exception,
     * such as a missing permission or a null manager, gives false, which treats the network as
     * available.
     */
    public static boolean isNetworkUnavailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Holds the whole stream in memory and does not close it.
     */
    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] toBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readInputStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String toString(File file, String charset) {
        byte[] bytes = toBytes(file);
        try {
            // An unknown charset name also gives null.
            return bytes == null ? null : new String(bytes, charset);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates or truncates the file first, and closes both streams even when the copy fails.
     */
    public static void writeToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * Closes only the stream it opened here.
     */
    public static void writeToFile(byte[] data, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }
}
