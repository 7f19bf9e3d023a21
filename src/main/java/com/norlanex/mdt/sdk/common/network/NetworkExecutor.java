/*
 * Runs one HTTP request per call on LoadExecutor's pool. It opens the NetworkInfo's url and
 * applies the method, the headers and an optional body. It then writes the status code and message
 * back into that same NetworkInfo before calling the callback, so the callback runs on the pool
 * thread and reads its results from the object it passed in.
 */
package com.norlanex.mdt.sdk.common.network;

import android.content.Context;

import com.norlanex.mdt.sdk.shell.LoadExecutor;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Sends a NetworkInfo on the SDK's pool and reports its status to the callback, if any. */
public final class NetworkExecutor {

    /**
     * A single shared instance with no state; every call is independent.
     */
    private static final NetworkExecutor INSTANCE = new NetworkExecutor();

    public static NetworkExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once and does not use the context. A bad URL, a timeout, an I/O error or anything
     * else thrown ends in onFail, with respMsg set to the error's string. If onResp itself throws,
     * the catch calls onFail for the same request.
     */
    public void doNetRequest(Context context, final NetworkInfo info, final NetCallback callback) {
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(info.url).openConnection();
                    // Allows 30 seconds to connect and 60 seconds to read; either timeout throws
                    // into the catch below.
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(60000);
                    con.setRequestMethod(info.method);
                    if (info.headers != null) {
                        for (Map.Entry<String, String> e : info.headers.entrySet()) {
                            con.setRequestProperty(e.getKey(), e.getValue());
                        }
                    }
                    // A body is written only when reqContent is set, and setDoOutput has to come
                    // before getOutputStream.
                    if (info.reqContent != null) {
                        con.setDoOutput(true);
                        OutputStream out = con.getOutputStream();
                        out.write(info.reqContent);
                        IOUtil.close(out);
                    }
                    // A 4xx or 5xx status still goes to onResp; only thrown errors reach onFail.
                    info.responseCode = con.getResponseCode();
                    info.respMsg = con.getResponseMessage();
                    if (callback != null) {
                        callback.onResp(info);
                    }
                } catch (Throwable t) {
                    info.respMsg = String.valueOf(t);
                    if (callback != null) {
                        callback.onFail(info, t);
                    }
                } finally {
                    // The connection is disconnected on both paths, and only after the callback
                    // has returned.
                    IOUtil.close(con);
                }
            }
        });
    }
}
