/*
 * Sends one load report on whatever thread runs it, using the map and URL that
 * AdRequestLoader.callLoadReport prepared. The map becomes JSON, is gzipped through
 * AdRequestLoader.gzipCompress and is passed through Codec.encode before being written as an
 * octet-stream body. The response body is never read, and only a non-200 status is logged.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.util.Constants;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the inputs captured at submission time; run uses context only to look up the user agent.
 */
class LoadReportTask implements Runnable {
    final AdRequestLoader adRequestLoader;
    final Context context;
    final Map reportMap;
    final String reportUrl;

    LoadReportTask(AdRequestLoader adRequestLoader, Map data, String reportUrl, Context context) {
        this.adRequestLoader = adRequestLoader;
        this.reportMap = data;
        this.reportUrl = reportUrl;
        this.context = context;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // Encoding happens inside the try, so a failure in the JSON, gzip or Codec step is
            // logged instead of escaping to the executor thread.
            byte[] postData = Codec.encode(AdRequestLoader.gzipCompress(new JSONObject(this.reportMap).toString().getBytes(Constants.UTF_8)));
            if (postData == null) {
                AdLogger.logMessage("build req data error");
                return;
            }
            conn = (HttpURLConnection) new URL(this.reportUrl).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The user agent is looked up when the task runs, not when it was submitted.
            conn.setRequestProperty("User-Agent", DeviceInfo.getInstance(context).getParam("ua"));
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            OutputStream os = conn.getOutputStream();
            os.write(postData);
            os.flush();
            os.close();
            // Only the status is checked: 200 is silent, anything else logs the code and message,
            // and nothing is retried.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLogger.logMessage("callLR : " + (conn.getResponseCode() + " " + conn.getResponseMessage()));
            }
        } catch (Throwable e) {
            AdLogger.logThrowable("callLR error :", e);
        } finally {
            // Releases the connection the same way the loader does, printing any IOException from
            // closing the input stream.
            if (conn != null) {
                try {
                    conn.getInputStream().close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            IOUtil.close(conn);
        }
    }
}
