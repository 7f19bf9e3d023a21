/*
 * Sends placement requests to the host that AdConfigHelper returns for ConfigKeys.sdk. All three
 * entry points share the same checks: a shell config must exist, the network must be available and
 * the host must be non-empty. Each then builds a body from the placement size and device fields
 * read from DeviceInfo. requestCampaignIds posts on the calling thread and parses a JSON array of
 * campaign ids, while callLoadReport and requestCampaign hand a prepared body and URL to
 * LoadExecutor as a LoadReportTask or CampaignRequestTask. gzipCompress is package-visible so that
 * LoadReportTask can build its body the same way this class does: JSON bytes, gzip, then
 * Codec.encode.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.norlanex.mdt.sdk.shell.LoadExecutor;
import com.norlanex.mdt.sdk.util.Constants;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton loader. It builds a device and placement request body, gzips it, passes it through
 * Codec.encode and posts it to the host configured for ConfigKeys.sdk.
 */
public class AdRequestLoader extends CampaignCache {

    /**
     * Created once when the class loads, so getInstance never returns null and every caller shares
     * this one loader.
     */
    private static final AdRequestLoader instance = new AdRequestLoader();

    public static AdRequestLoader getInstance() {
        return instance;
    }

    /**
     * Runs the whole HTTP exchange on the calling thread, so the call can block for up to the
     * connect and read timeouts. Every failure path returns null, and an empty array comes back
     * only when the server answers with an empty JSON array; for example, a response of ["a","b"]
     * yields {"a","b"}.
     */
    public String[] requestCampaignIds(Context context, PlacementInfo placementInfo) {
        try {
            AdLogger.logMessage(String.format("load placement : %s", placementInfo.toString()));
            if (AdConfigHelper.getShellConfig(context) == null) {
                AdLogger.logMessage("initinfo is null return");
                return null;
            }
            if (IOUtil.isNetworkUnavailable(context)) {
                return null;
            }
            String host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
            if (TextUtils.isEmpty(host)) {
                AdLogger.logMessage("empty host");
                return null;
            }
            // Unlike the other two entry points, this one targets the /mo path.
            String url = host + "/mo?v=7&plat=1&mv=127&sdkv=4.8.1";
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            Map<String, String> body = new HashMap<>();
            String placementId = placementInfo.getPlacementId();
            body.put("pid", placementId);
            body.put("width", Integer.toString(placementInfo.getWidth()));
            body.put("height", Integer.toString(placementInfo.getHeight()));
            body.put("device_id", deviceInfo.getParam("gaid"));
            body.put("con_type", DeviceInfo.getConnectionType(context));
            body.put("maker", deviceInfo.getParam("device_manufacturer"));
            body.put("model", deviceInfo.getParam("model"));
            body.put("app_id", deviceInfo.getParam("package_name"));
            body.put("lang", deviceInfo.getParam("lang_code"));
            body.put("brand", deviceInfo.getParam("brand"));
            body.put("osv", deviceInfo.getParam("os_version"));
            JSONObject root = new JSONObject(body);
            String ua = deviceInfo.getParam("ua");
            // Declared outside the inner try so the finally block can release it whether or not
            // connecting succeeded.
            HttpURLConnection conn = null;
            try {
                // request body is gzip-compressed, then encoded
                byte[] encrypt = Codec.encode(gzipCompress(root.toString().getBytes(Constants.UTF_8)));
                AdLogger.logMessage(root.toString());
                // A null from Codec.encode aborts before any connection is opened.
                if (encrypt == null) {
                    return null;
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Asks the server to close the connection after this exchange instead of keeping
                // it alive.
                conn.setRequestProperty("Connection", "close");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("User-Agent", ua);
                // Connect is limited to 30000 ms and each read to 60000 ms.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(60000);
                conn.setInstanceFollowRedirects(true);
                conn.connect();
                OutputStream os = conn.getOutputStream();
                os.write(encrypt);
                os.flush();
                os.close();
                // Any status other than 200 skips parsing and falls through to the log line below,
                // returning null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                    IOUtil.copy(is, bos);
                    is.close();
                    // Disconnects as soon as the body is buffered; the finally block still runs
                    // IOUtil.close on the same connection afterwards.
                    conn.disconnect();
                    String content = bos.toString("UTF-8");
                    if (TextUtils.isEmpty(content)) {
                        return null;
                    }
                    // The body must be a JSON array; any other text throws JSONException, which
                    // the catch below turns into null.
                    JSONArray campaignIdArray = new JSONArray(content);
                    String[] cids = new String[campaignIdArray.length()];
                    for (int i = 0; i < cids.length; i++) {
                        cids[i] = campaignIdArray.getString(i);
                    }
                    AdLogger.logMessage("pId:" + placementId + " mo:" + Arrays.toString(cids));
                    return cids;
                }
                AdLogger.logMessage("mo : " + (conn.getResponseCode() + " " + conn.getResponseMessage()));
                return null;
            } catch (Throwable e) {
                AdLogger.logThrowable("cl error:", e);
                return null;
            } finally {
                // Closes the input stream again even after a successful read; an IOException here
                // is only printed and does not change the result.
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                IOUtil.close(conn);
            }
        } catch (Throwable e) {
            AdLogger.logThrowable("load execute error :", e);
            return null;
        }
    }

    /**
     * Fire-and-forget: it returns nothing and only prepares the report. The timestamp goes into
     * the query as t, and the body matches the other requests apart from the optional mapp field.
     */
    public void callLoadReport(Context context, PlacementInfo placementInfo, String mapid, String timestamp) {
        AdLogger.logMessage(String.format("callLR placement : %s", placementInfo.toString()));
        if (AdConfigHelper.getShellConfig(context) == null) {
            AdLogger.logMessage("initinfo is null return");
            return;
        } else if (IOUtil.isNetworkUnavailable(context)) {
            AdLogger.logMessage("network unavailable");
            return;
        }
        String host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
        if (TextUtils.isEmpty(host)) {
            AdLogger.logMessage("empty host");
            return;
        }
        String url = host + "/lr?v=2&plat=1&mv=127&sdkv=4.8.1&t=" + timestamp;
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        Map<String, String> body = new HashMap<>();
        body.put("pid", placementInfo.getPlacementId());
        body.put("width", Integer.toString(placementInfo.getWidth()));
        body.put("height", Integer.toString(placementInfo.getHeight()));
        body.put("device_id", deviceInfo.getParam("gaid"));
        body.put("con_type", DeviceInfo.getConnectionType(context));
        body.put("maker", deviceInfo.getParam("device_manufacturer"));
        body.put("lang", deviceInfo.getParam("lang_code"));
        body.put("model", deviceInfo.getParam("model"));
        body.put("brand", deviceInfo.getParam("brand"));
        body.put("app_id", deviceInfo.getParam("package_name"));
        body.put("osv", deviceInfo.getParam("os_version"));
        // mapp is sent only when mapid is non-empty, so a null or empty mapid leaves the key out.
        if (!TextUtils.isEmpty(mapid)) {
            body.put("mapp", mapid);
        }
        // The task does the JSON, gzip, encode and post steps on LoadExecutor's thread, so this
        // method returns before the report is sent.
        LoadReportTask task = new LoadReportTask(this, body, url, context);
        try {
            LoadExecutor.execute(task);
        } catch (Throwable e) {
            AdLogger.logThrowable("m load execute error :", e);
        }
    }

    /**
     * Asynchronous. Every early failure is reported through callback.onError, and a null callback
     * is allowed and simply drops the outcome. Results of the request itself come from
     * CampaignRequestTask.
     */
    @Override
    public void requestCampaign(Context context, PlacementInfo placementInfo, CampaignCache.CampaignCallback callback) {
        AdLogger.logMessage(String.format("load placement : %s", placementInfo.toString()));
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if (shellConfig == null) {
            if (callback != null) {
                callback.onError("empty init info");
            }
            AdLogger.logMessage("initinfo is null return");
            return;
        } else if (IOUtil.isNetworkUnavailable(context)) {
            if (callback != null) {
                callback.onError("network unavailable");
            }
            return;
        }
        String host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
        if (TextUtils.isEmpty(host)) {
            AdLogger.logMessage("empty host");
            if (callback != null) {
                callback.onError("empty host");
            }
            return;
        }
        String url = host + "/cl?v=7&plat=1&mv=127&sdkv=4.8.1";
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        Map<String, String> body = new HashMap<>();
        String finalPid = placementInfo.getPlacementId();
        body.put("pid", finalPid);
        body.put("width", Integer.toString(placementInfo.getWidth()));
        body.put("height", Integer.toString(placementInfo.getHeight()));
        body.put("device_id", deviceInfo.getParam("gaid"));
        body.put("con_type", DeviceInfo.getConnectionType(context));
        body.put("maker", deviceInfo.getParam("device_manufacturer"));
        body.put("model", deviceInfo.getParam("model"));
        body.put("app_id", deviceInfo.getParam("package_name"));
        body.put("lang", deviceInfo.getParam("lang_code"));
        body.put("brand", deviceInfo.getParam("brand"));
        body.put("osv", deviceInfo.getParam("os_version"));
        JSONObject root = new JSONObject(body);
        try {
            // Campaign ids from getCidsByPid are added as cids only when the placement's config
            // has a non-zero max impression value; a JSONException just logs and the request goes
            // on without cids.
            AdConfig placementConfig = shellConfig.findAdConfigById(finalPid);
            if (placementConfig.getMaxImpr() != 0) {
                root.put("cids", getCidsByPid(context, placementConfig));
            }
        } catch (JSONException e) {
            AdLogger.logMessage("cids error");
        }
        String ua = deviceInfo.getParam("ua");
        // The task receives the finished JSON root rather than the map, and the user agent is read
        // now instead of on the worker thread.
        CampaignRequestTask task = new CampaignRequestTask(this, root, callback, url, ua);
        try {
            LoadExecutor.execute(task);
        } catch (Throwable e2) {
            AdLogger.logThrowable("load execute error :", e2);
            if (callback != null) {
                callback.onError("load execute error");
            }
        }
    }

    /**
     * Gzips raw in memory; even an empty input produces a complete gzip stream with a header and
     * trailer.
     */
    static byte[] gzipCompress(byte[] raw) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gos = new GZIPOutputStream(buf);
            gos.write(raw);
            // close finishes deflation and writes the CRC and length trailer, so buf must be read
            // only after this call.
            gos.close();
        } catch (IOException e) {
            // The exception is only logged, and whatever bytes already reached buf are returned.
            AdLogger.logThrowable("gzip compress error.", e);
        }
        return buf.toByteArray();
    }
}
