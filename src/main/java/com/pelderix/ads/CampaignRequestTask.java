/*
 * Sends one campaign request and turns the reply into a callback. run serialises the JSON body,
 * gzips it through AdRequestLoader and passes it through Codec. It posts the bytes to the given
 * URL and hands a 200 body to AdRequestLoader.parseCampaigns. Each exit path reports through
 * onCampaign or onError when a callback is given. The connection is closed in finally, whichever
 * path was taken.
 */
package com.pelderix.ads;

import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.Constants;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts the "/cl" request on a worker thread and reports the outcome through the callback. A null
 * callback is tolerated everywhere.
 */
class CampaignRequestTask implements Runnable {
    /**
     * All inputs are final and set once in the constructor; the task holds no other state, so one
     * instance describes one request.
     */
    final AdRequestLoader adRequestLoader;
    final CampaignCache.CampaignCallback callback;
    final JSONObject data;
    final String url;
    final String userAgent;

    CampaignRequestTask(AdRequestLoader adRequestLoader, JSONObject data, CampaignCache.CampaignCallback callback, String url, String userAgent) {
        this.adRequestLoader = adRequestLoader;
        this.data = data;
        this.callback = callback;
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // Encoding happens before connecting. A null result reports "build req data error"
            // without opening a connection.
            byte[] content = Codec.encode(AdRequestLoader.gzipCompress(data.toString().getBytes(Constants.UTF_8)));
            // The JSON is logged before the null check, so it is logged even when encoding fails.
            AdLogger.logMessage(data.toString());
            if (content == null) {
                if (this.callback != null) {
                    this.callback.onError("build req data error");
                }
                return;
            }
            // The cast needs an http or https URL; any other scheme fails it and ends in the catch
            // below.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Connection: close asks the server not to keep the socket open, and the body is
            // declared as raw bytes.
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("User-Agent", userAgent);
            // Allows up to 30 s to connect and 60 s for each read.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            // The body is written and the stream closed before getResponseCode, which waits for
            // the reply.
            OutputStream os = conn.getOutputStream();
            os.write(content);
            os.flush();
            os.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // The whole body is buffered in memory; 1024 is only the starting capacity, and
                // the buffer grows as needed.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                IOUtil.copy(is, bos);
                is.close();
                conn.disconnect();
                // Unlike the request, no Codec or gzip step is applied here, so the text goes to
                // parseCampaigns as received.
                String cmpst = bos.toString("UTF-8");
                if (TextUtils.isEmpty(cmpst)) {
                    if (this.callback != null) {
                        this.callback.onError("empty body");
                    }
                    return;
                }
                // Only one campaign is delivered: the one pop() returns. Any other campaigns in
                // the parsed config are not passed on.
                CampaignResponse response = adRequestLoader.parseCampaigns(cmpst);
                if (response != null && response.getCampaigns().size() > 0) {
                    // pop takes the head of the LinkedList and removes it from the response's
                    // list.
                    Campaign ad = response.getCampaigns().pop();
                    if (ad != null) {
                        AdLogger.logMessage("campaign:" + ad.getCampaignId());
                        if (this.callback != null) {
                            this.callback.onCampaign(ad);
                        }
                        return;
                    }
                }
                // A null config, an empty campaign list and a null popped entry all end here with
                // "empty campaign".
                if (this.callback != null) {
                    this.callback.onError("empty campaign");
                }
                return;
            }
            // Non-200 statuses and thrown errors also report "empty campaign", so the message
            // alone does not tell them apart from an empty result.
            AdLogger.logMessage("cl : " + (conn.getResponseCode() + " " + conn.getResponseMessage()));
            if (this.callback != null) {
                this.callback.onError("empty campaign");
            }
        } catch (Throwable e2) {
            AdLogger.logThrowable("cl error:", e2);
            if (this.callback != null) {
                this.callback.onError("empty campaign");
            }
        } finally {
            // This runs on every exit path, including the early returns above.
            if (conn != null) {
                try {
                    // For a non-200 reply, getInputStream can throw an IOException; it is printed,
                    // and the close below still runs.
                    conn.getInputStream().close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            IOUtil.close(conn);
        }
    }
}
