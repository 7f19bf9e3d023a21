/*
 * Fetches ad campaigns for placements and hands them to a callback or to the campaign cache. The
 * public requestCampaign checks preconditions, serves an unexpired cached campaign directly, and
 * otherwise posts placement and device fields as JSON to the ad host. That JSON is gzipped and
 * encrypted, the request runs on LoadExecutor, and the first parsed campaign or an error string
 * reaches the callback. preloadAds walks the type-3 AdConfigs on the calling thread and fills the
 * cache through the private requestCampaign and saveCampaigns. It then preloads each campaign's
 * web resources. One shared instance comes from Holder.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCachedCampaign, saveCampaigns, parseCampaigns, getCidsByPid and the CampaignCallback type are
 * not declared here, so they come from CampaignCache.
 */
public class InteractiveAdService extends CampaignCache {
    /**
     * Private, so Holder's static initializer is the only place an instance is created.
     */
    private InteractiveAdService() {
    }

    // Call-sequence counters, updated on every path; some paths fail on their parity.
    static int counterB = 1;
    static int counterA = 0;

    /**
     * Gzip-compresses the request body before requestCampaign encrypts it. The work is done by
     * gzipCompress, so its error behaviour applies here too.
     */
    static byte[] compressPayload(byte[] data) {
        int i = counterA + 0x6d;
        counterB = i % 128;
        byte[] compressed = gzipCompress(data);
        if (i % 2 == 0) {
            int i1 = 44 / 0;
        }
        return compressed;
    }

    /**
     * Returns Holder's single instance. Holder is initialized only on first use, and the JVM runs
     * its class initialization once even when several threads call this together.
     */
    public static InteractiveAdService getInstance() {
        int i = counterB + 95;
        counterA = i % 128;
        InteractiveAdService interactiveAdService;
        if (i % 2 != 0) {
            interactiveAdService = Holder.get();
            ((InteractiveAdService) null).hashCode();
        } else {
            interactiveAdService = Holder.get();
        }
        int i2 = counterA + 35;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 92 / 0;
        }
        return interactiveAdService;
    }

    /**
     * The callback may be null, and every outcome checks for that before calling it. A cache hit
     * calls onCampaign on the caller's thread. Network results and network errors arrive later on
     * the LoadExecutor thread. The result is never written to the cache here; only preloadAds
     * saves campaigns.
     */
    public void requestCampaign(Context context, PlacementInfo placementInfo, final CampaignCache.CampaignCallback campaignCallback) {
        ShellConfig shellConfig;
        String host;
        int i = counterA + 69;
        counterB = i % 128;
        if (i % 2 == 0) {
            AdLogger.logMessage(String.format("load placement : %s", placementInfo.toString()));
            shellConfig = AdConfigHelper.getShellConfig(context);
            host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
            // A true result means stop, and checkPreconditions has then already reported the
            // reason to the callback.
            if (checkPreconditions(context, shellConfig, host, campaignCallback)) {
                return;
            }
        } else {
            AdLogger.logMessage(String.format("load placement : %s", placementInfo.toString()));
            shellConfig = AdConfigHelper.getShellConfig(context);
            host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
            if (checkPreconditions(context, shellConfig, host, campaignCallback)) {
                return;
            }
        }
        // A cached campaign is used only while now < expireAt. With expireAt=1000, now=999 returns
        // the cached one and now=1000 goes to the network. An expired entry is left in the cache
        // and is not removed here.
        Campaign cachedCampaign = getCachedCampaign(context, placementInfo.getPlacementId());
        if (cachedCampaign != null) {
            if (System.currentTimeMillis() < cachedCampaign.getExpireAt()) {
                AdLogger.logMessage("use cache campaign :" + cachedCampaign.getCampaignId());
                if (campaignCallback != null) {
                    int i3 = counterB + 0x47;
                    counterA = i3 % 128;
                    campaignCallback.onCampaign(cachedCampaign);
                    int i4 = counterB + 0x69;
                    counterA = i4 % 128;
                }
                return;
            }
        }
        // This request format goes with a gzip-then-encrypt body built in run() below.
        // The other requestCampaign sends to the same path with a different query and a body that is not
        // compressed.
        final String url = host + "/cl?v=7&plat=1&mv=127&sdkv=4.8.1";
        DeviceInfo instance = DeviceInfo.getInstance(context);
        // Every value is put as a String; width and height are converted from int. The same field
        // set is built by the private requestCampaign.
        Map hashMap = new HashMap();
        String placementId = placementInfo.getPlacementId();
        hashMap.put("pid", placementId);
        hashMap.put("width", Integer.toString(placementInfo.getWidth()));
        hashMap.put("height", Integer.toString(placementInfo.getHeight()));
        hashMap.put("device_id", instance.getParam("gaid"));
        hashMap.put("con_type", DeviceInfo.getConnectionType(context));
        hashMap.put("maker", instance.getParam("device_manufacturer"));
        hashMap.put("model", instance.getParam("model"));
        hashMap.put("brand", instance.getParam("brand"));
        hashMap.put("osv", instance.getParam("os_version"));
        final JSONObject jSONObject = new JSONObject(hashMap);
        try {
            AdConfig adConfig;
            // The AdConfig is looked up in the shell config that checkPreconditions has just
            // accepted.
            if (shellConfig != null) {
                int i4 = counterA + 41;
                counterB = i4 % 128;
                adConfig = shellConfig.findAdConfigById(placementId);
            } else {
                adConfig = null;
            }
            // "cids" is sent only when an AdConfig exists for this placement and its maxImpr is
            // non-zero. A JSONException here is only logged, and the request still goes out
            // without "cids".
            if (adConfig != null && adConfig.getMaxImpr() != 0) {
                jSONObject.put("cids", getCidsByPid(context, adConfig));
                int i5 = counterA + 0x4b;
                counterB = i5 % 128;
            }
        } catch (JSONException e) {
            AdLogger.logMessage("cids error");
        }
        // Read on the caller's thread because the Runnable may only capture final locals, as with
        // jSONObject, url and campaignCallback.
        final String userAgent = instance.getParam("ua");
        try {
            // Only the final locals jSONObject, url, userAgent and campaignCallback cross into the
            // worker. The Runnable declares its own counterA and counterB, which hide the outer
            // class's fields inside run().
            LoadExecutor.execute(new Runnable() {
                static int counterA = 0;
                static int counterB = 1;

                @Override
                public void run() {
                    int i = counterA + 0x67;
                    counterB = i % 128;
                    // Stays null until the connection is opened, so the finally block can tell
                    // whether anything needs closing.
                    HttpURLConnection httpURLConnection = null;
                    // set when the request ended without a usable campaign
                    boolean campaignMissing = false;
                    try {
                        // Order is UTF-8 bytes, then gzip through compressPayload, then
                        // encryption. A null result returns before any connection exists, leaving
                        // the finally block only IOUtil.close(null).
                        byte[] encrypt = ConfigEncoder.encrypt(InteractiveAdService.compressPayload(jSONObject.toString().getBytes(Constants.UTF_8)));
                        AdLogger.logMessage(jSONObject.toString());
                        if (encrypt == null) {
                            int i3 = counterB + 107;
                            counterA = i3 % 128;
                            if (campaignCallback != null) {
                                int i4 = counterA + 83;
                                counterB = i4 % 128;
                                campaignCallback.onError("build req data error");
                            }
                            return;
                        }
                        httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setRequestProperty("Connection", "close");
                        httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
                        httpURLConnection.setRequestProperty("User-Agent", userAgent);
                        httpURLConnection.addRequestProperty("Connection", "Keep-Alive");
                        // Thirty seconds to connect and sixty to read. A timeout throws, lands in
                        // the catch below, and is reported as "empty campaign".
                        httpURLConnection.setConnectTimeout(30000);
                        httpURLConnection.setReadTimeout(60000);
                        httpURLConnection.setInstanceFollowRedirects(true);
                        httpURLConnection.connect();
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        outputStream.write(encrypt);
                        outputStream.flush();
                        outputStream.close();
                        // A non-200 status is logged with its code and message, but the callback
                        // only gets the generic "empty campaign".
                        if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            String status = httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage();
                            AdLogger.logMessage("cl : " + status);
                            if (campaignCallback != null) {
                                campaignCallback.onError("empty campaign");
                            }
                            // Set before returning so the finally block, which runs on this early
                            // return too, still closes the stream.
                            campaignMissing = true;
                            return;
                        }
                        // The whole body is buffered in memory, starting at 1024 bytes and growing
                        // as needed. The connection is disconnected before parsing starts.
                        InputStream inputStream = httpURLConnection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                        IOUtil.copy(inputStream, byteArrayOutputStream);
                        inputStream.close();
                        httpURLConnection.disconnect();
                        String body = byteArrayOutputStream.toString("UTF-8");
                        // Covers a zero-length body. The callback gets "empty body" rather than
                        // "empty campaign".
                        if (TextUtils.isEmpty(body)) {
                            int i3 = counterB + 9;
                            counterA = i3 % 128;
                            if (campaignCallback != null) {
                                int i5 = counterB + 117;
                                counterA = i5 % 128;
                                campaignCallback.onError("empty body");
                                if (i5 % 2 != 0) {
                                    ((Runnable) null).hashCode();
                                }
                            }
                            return;
                        }
                        // Only one campaign, the one pop() removes, is delivered. Any others in
                        // the response are dropped because the parsed response is local.
                        CampaignResponse parseCampaigns = InteractiveAdService.this.parseCampaigns(body);
                        if (parseCampaigns != null && parseCampaigns.getCampaigns().size() > 0) {
                            int i3 = counterB + 1;
                            counterA = i3 % 128;
                            Campaign campaign = parseCampaigns.getCampaigns().pop();
                            if (i3 % 2 != 0) {
                                int i4 = 34 / 0;
                            }
                            if (campaign != null) {
                                AdLogger.logMessage("campaign:" + campaign.getCampaignId());
                                if (campaignCallback != null) {
                                    int i5 = counterB + 59;
                                    counterA = i5 % 128;
                                    campaignCallback.onCampaign(campaign);
                                    if (i5 % 2 != 0) {
                                        ((Runnable) null).hashCode();
                                    }
                                    int i7 = counterB + 45;
                                    counterA = i7 % 128;
                                }
                                return;
                            }
                        }
                        // Reached when parsing gave null, an empty list, or a null popped
                        // campaign.
                        if (campaignCallback != null) {
                            int i4 = counterA + 59;
                            counterB = i4 % 128;
                            campaignCallback.onError("empty campaign");
                            int i5 = counterB + 0x5b;
                            counterA = i5 % 128;
                        }
                        int i6 = counterB + 89;
                        counterA = i6 % 128;
                        campaignMissing = true;
                    } catch (Throwable th) {
                        AdLogger.logThrowable("cl error:", th);
                        if (campaignCallback != null) {
                            campaignCallback.onError("empty campaign");
                            int i3 = counterB + 67;
                            counterA = i3 % 128;
                        }
                    } finally {
                        if (httpURLConnection != null) {
                            if (campaignMissing) {
                                int i3 = counterB + 0x61;
                                counterA = i3 % 128;
                                try {
                                    httpURLConnection.getInputStream().close();
                                    if (i3 % 2 != 0) {
                                        int i4 = 27 / 0;
                                    }
                                } catch (IOException e) {
                                    AdLogger.logThrowable(" interactive loadAd: ", e);
                                }
                            } else {
                                try {
                                    httpURLConnection.getInputStream().close();
                                } catch (IOException e) {
                                    AdLogger.logThrowable(" interactive loadAd: ", e);
                                }
                            }
                        }
                        IOUtil.close(httpURLConnection);
                    }
                }
            });
        } catch (Throwable e) {
            AdLogger.logThrowable("load execute error :", e);
            if (campaignCallback != null) {
                campaignCallback.onError("load execute error");
            }
        }
        int i19 = counterB + 0x71;
        counterA = i19 % 128;
    }

    /**
     * For every type-3 AdConfig, makes sure a campaign is cached and its web resources are
     * preloaded. Requests run synchronously on the calling thread, so this must not be called from
     * the main thread.
     */
    public void preloadAds(Context context) throws Exception {
        int i = counterA + 0x79;
        counterB = i % 128;
        AdLogger.logMessage("InterActiveAdService start dopreload-----------");
        // Unlike the public path, there is no network-availability or empty-host check. A null
        // shell config just logs and returns.
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        String host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
        if (shellConfig != null) {
            // Ids are collected first, so the network and cache work in the second loop does not
            // run while the config map is being iterated.
            ArrayList<String> placementIds = new ArrayList<>();
            Iterator<AdConfig> it = shellConfig.getAdConfigsById().values().iterator();
            while (it.hasNext()) {
                int i1 = counterB + 0x57;
                counterA = i1 % 128;
                AdConfig adConfig = it.next();
                if (adConfig.getType() == 3) {
                    placementIds.add(adConfig.getIdStr());
                }
            }
            for (String placementId : placementIds) {
                AdLogger.logMessage("preload appwall : " + placementId);
                // Only the placement id is set. Width and height keep whatever defaults
                // PlacementInfo gives them.
                PlacementInfo placementInfo = new PlacementInfo();
                placementInfo.setPlacementId(placementId);
                AdLogger.logMessage(String.format("preload placement : %s", placementInfo.toString()));
                Campaign cachedCampaign = getCachedCampaign(context, placementId);
                boolean useCache = false;
                if (cachedCampaign != null) {
                    int i2 = counterB + 47;
                    counterA = i2 % 128;
                    // now - expireAt <= 0 counts the exact expiry moment as fresh. For example,
                    // with expireAt=1000 and now=1000 the cache is kept here, while the public
                    // requestCampaign would fetch again.
                    if (System.currentTimeMillis() - cachedCampaign.getExpireAt() <= 0L) {
                        AdLogger.logMessage("preload use cache campaign :" + cachedCampaign.toString());
                        useCache = true;
                    }
                }
                if (!useCache) {
                    // Synchronous, and non-null only when the response held at least one campaign.
                    // The response is saved and then read back, so cachedCampaign reflects what
                    // saveCampaigns actually stored.
                    ByteArrayOutputStream response = requestCampaign(context, placementInfo, host);
                    if (response != null) {
                        saveCampaigns(context, placementId, response);
                        cachedCampaign = getCachedCampaign(context, placementId);
                        int i2 = counterB + 0x35;
                        counterA = i2 % 128;
                    }
                    int i3 = counterA + 39;
                    counterB = i3 % 128;
                }
                // A placement with no campaign is skipped, and the loop moves on to the next id.
                if (cachedCampaign == null) {
                    AdLogger.logMessage("preload loadCampaign error");
                    continue;
                }
                // Null or empty resources return from the whole method, so any remaining
                // placements are not preloaded at all. This includes the case where a failed
                // request left the expired cached campaign in cachedCampaign.
                if (cachedCampaign.getResources() == null) {
                    AdLogger.logMessage("empty resources stop preload");
                    return;
                }
                int i2 = counterB + 23;
                counterA = i2 % 128;
                boolean isEmpty = cachedCampaign.getResources().isEmpty();
                if (i2 % 2 != 0) {
                    int i3 = 22 / 0;
                }
                if (isEmpty) {
                    AdLogger.logMessage("empty resources stop preload");
                    return;
                }
                // Reached only with a non-empty resource collection, and only for campaigns that
                // are fresh or were just saved.
                WebResourceCache.preloadResources(context, cachedCampaign.getResources());
                int i4 = counterB + 0x33;
                counterA = i4 % 128;
            }
            int i5 = counterB + 65;
            counterA = i5 % 128;
            if (i5 % 2 != 0) {
                int i6 = 3 / 0;
            }
            return;
        }
        // Reached only when getShellConfig returned null.
        int i9 = counterA + 0x1d;
        counterB = i9 % 128;
        AdLogger.logMessage("initinfo is null return");
        if (i9 % 2 == 0) {
            int i10 = 65 / 0;
        }
    }

    /**
     * Initialization-on-demand holder. The nested class is loaded, and the instance created, the
     * first time get() is called.
     */
    private static final class Holder {
        private static int counterA = 0;
        private static int counterB;
        private static InteractiveAdService instance;

        static {
            counterB = 1;
            instance = new InteractiveAdService();
            int i = counterA + 91;
            counterB = i % 128;
        }

        static InteractiveAdService get() {
            int i = counterB + 0x47;
            counterA = i % 128;
            InteractiveAdService interactiveAdService = instance;
            int i1 = counterB + 0x41;
            counterA = i1 % 128;
            if (i1 % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return interactiveAdService;
        }
    }

    /**
     * Returns true when the caller must stop. The checks run in order: shell config, network,
     * host. Only the first failing one is reported to the callback, as "empty init info", "network
     * unavailable" or "empty host". The network case writes no log line. False is returned only
     * when all three checks pass.
     */
    private boolean checkPreconditions(Context context, ShellConfig shellConfig, String host, CampaignCache.CampaignCallback campaignCallback) {
        int i = counterA + 107;
        counterB = i % 128;
        boolean stop = true;
        if (shellConfig == null) {
            int i3 = counterB + 51;
            counterA = i3 % 128;
            if (i3 % 2 != 0) {
                ((InteractiveAdService) null).hashCode();
            }
            if (campaignCallback != null) {
                campaignCallback.onError("empty init info");
            }
            AdLogger.logMessage("initinfo is null return");
        } else if (IOUtil.isNetworkUnavailable(context)) {
            int i3 = counterA + 13;
            counterB = i3 % 128;
            if (i3 % 2 == 0) {
                ((InteractiveAdService) null).hashCode();
            }
            if (campaignCallback != null) {
                campaignCallback.onError("network unavailable");
                int i4 = counterB + 0x6b;
                counterA = i4 % 128;
            }
            int i5 = counterB + 0x11;
            counterA = i5 % 128;
            if (i5 % 2 != 0) {
                ((InteractiveAdService) null).hashCode();
            }
        } else if (TextUtils.isEmpty(host)) {
            int i3 = counterA + 0x4f;
            counterB = i3 % 128;
            AdLogger.logMessage("empty host");
            if (i3 % 2 == 0) {
                int i4 = 21 / 0;
            }
            if (campaignCallback != null) {
                int i4 = counterA + 0x41;
                counterB = i4 % 128;
                campaignCallback.onError("empty host");
                if (i4 % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            }
            int i5 = counterB + 117;
            counterA = i5 % 128;
            if (i5 % 2 != 0) {
                int i6 = 39 / 0;
            }
        } else {
            int i7 = counterB + 105;
            counterA = i7 % 128;
            if (i7 % 2 != 0) {
                int i8 = 37 / 0;
            }
            stop = false;
        }
        return stop;
    }

    /**
     * Blocking variant used by preloadAds. It returns the raw response buffer only when the body
     * parsed to a non-null first campaign. Every other outcome returns null: failed encryption,
     * non-200 status, empty body, no campaign, or any Throwable. The buffer holds the whole body,
     * and the caller re-parses it through saveCampaigns.
     */
    private ByteArrayOutputStream requestCampaign(Context context, PlacementInfo placementInfo, String host) {
        HttpURLConnection httpURLConnection = null;
        AdLogger.logMessage(String.format("loadCampaign : %s", placementInfo.toString()));
        String url = host + "/cl?v=6&plat=1&mv=127&sdkv=4.8.1";
        DeviceInfo instance = DeviceInfo.getInstance(context);
        Map hashMap = new HashMap();
        String placementId = placementInfo.getPlacementId();
        hashMap.put("pid", placementId);
        hashMap.put("width", Integer.toString(placementInfo.getWidth()));
        hashMap.put("height", Integer.toString(placementInfo.getHeight()));
        hashMap.put("device_id", instance.getParam("gaid"));
        hashMap.put("con_type", DeviceInfo.getConnectionType(context));
        hashMap.put("maker", instance.getParam("device_manufacturer"));
        hashMap.put("model", instance.getParam("model"));
        hashMap.put("brand", instance.getParam("brand"));
        hashMap.put("osv", instance.getParam("os_version"));
        JSONObject jSONObject = new JSONObject(hashMap);
        try {
            // Unlike requestCampaign above, the AdConfig comes from AdConfigHelper.getPById and not from
            // the shell config passed in by the caller.
            AdConfig adConfig = AdConfigHelper.getPById(placementId);
            if (adConfig != null && adConfig.getMaxImpr() != 0) {
                int i1 = counterB + 17;
                counterA = i1 % 128;
                jSONObject.put("cids", getCidsByPid(context, adConfig));
            }
        } catch (JSONException e) {
            AdLogger.logMessage("cids error");
        }
        // Stays null unless a campaign is found. emptyBody separates the empty-body exit from the
        // other failures so each exit can log and clean up on its own.
        ByteArrayOutputStream byteArrayOutputStream = null;
        boolean emptyBody = false;
        try {
            // Unlike requestCampaign above, the JSON string is encrypted directly, without gzip.
            byte[] encrypt = ConfigEncoder.encrypt(jSONObject.toString());
            AdLogger.logMessage(jSONObject.toString());
            if (encrypt == null) {
                int i1 = counterA + 0x31;
                counterB = i1 % 128;
                AdLogger.logMessage("build req data error");
                int i2 = counterB + 27;
                counterA = i2 % 128;
                IOUtil.close((HttpURLConnection) null);
                return null;
            }
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            // Only "close" is set here. requestCampaign above additionally adds a Keep-Alive value.
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpURLConnection.setRequestProperty("User-Agent", DeviceInfo.getInstance(context).getParam("ua"));
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(encrypt);
            outputStream.flush();
            outputStream.close();
            // Any other status is only logged here, and control falls through to the last cleanup
            // block, which returns null.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream3 = new ByteArrayOutputStream(1024);
                IOUtil.copy(inputStream, byteArrayOutputStream3);
                inputStream.close();
                httpURLConnection.disconnect();
                String body = byteArrayOutputStream3.toString("UTF-8");
                if (TextUtils.isEmpty(body)) {
                    emptyBody = true;
                } else {
                    CampaignResponse parseCampaigns = parseCampaigns(body);
                    if (parseCampaigns != null && parseCampaigns.getCampaigns().size() > 0) {
                        // The campaign is popped only to check that one exists. The popped object
                        // and the parsed response are then discarded, and the raw buffer is what
                        // gets returned.
                        Campaign campaign = parseCampaigns.getCampaigns().pop();
                        if (campaign != null) {
                            AdLogger.logMessage("campaign:" + campaign.getCampaignId());
                            byteArrayOutputStream = byteArrayOutputStream3;
                        }
                    }
                    if (byteArrayOutputStream == null) {
                        AdLogger.logMessage("empty campaign");
                    }
                }
            } else {
                String status = httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage();
                AdLogger.logMessage("cl : " + status);
            }
        } catch (Throwable th) {
            AdLogger.logThrowable("cl error:", th);
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.getInputStream().close();
                } catch (IOException e) {
                    AdLogger.logThrowable(" interactive loadAd: ", e);
                }
            }
            IOUtil.close(httpURLConnection);
            int i1 = counterB + 1;
            counterA = i1 % 128;
            return null;
        }
        // An empty body is logged only after the try block. The stream is closed again and null is
        // returned.
        if (emptyBody) {
            int i1 = counterB + 67;
            counterA = i1 % 128;
            AdLogger.logMessage("empty body");
            if (i1 % 2 != 0) {
                ((InteractiveAdService) null).hashCode();
            }
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.getInputStream().close();
                }
                int i3 = counterA + 0x31;
                counterB = i3 % 128;
            } catch (IOException e) {
                AdLogger.logThrowable(" interactive loadAd: ", e);
            }
            IOUtil.close(httpURLConnection);
            int i4 = counterA + 7;
            counterB = i4 % 128;
            return null;
        }
        // Success path: the connection is released before the buffer goes back to the caller.
        if (byteArrayOutputStream != null) {
            if (httpURLConnection != null) {
                int i1 = counterB + 37;
                counterA = i1 % 128;
                try {
                    httpURLConnection.getInputStream().close();
                } catch (IOException e) {
                    AdLogger.logThrowable(" interactive loadAd: ", e);
                }
            }
            IOUtil.close(httpURLConnection);
            return byteArrayOutputStream;
        }
        // Final exit for a non-200 status or a body without a usable campaign; it cleans up and
        // returns null.
        if (httpURLConnection != null) {
            int i1 = counterB + 123;
            counterA = i1 % 128;
            try {
                httpURLConnection.getInputStream().close();
                if (i1 % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
            } catch (IOException e) {
                AdLogger.logThrowable(" interactive loadAd: ", e);
            }
        }
        IOUtil.close(httpURLConnection);
        return null;
    }

    /**
     * Writes data through a GZIPOutputStream into memory. close() must run before toByteArray
     * because it writes the gzip trailer. On an IOException the error is only logged, and whatever
     * bytes were already written come back, possibly none. The result is never null. A null input
     * throws a NullPointerException, which is not caught here.
     */
    static byte[] gzipCompress(byte[] data) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(data);
            gZIPOutputStream.close();
        } catch (IOException e) {
            AdLogger.logThrowable("gzip compress error.", e);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        int i = counterB + 89;
        counterA = i % 128;
        if (i % 2 != 0) {
            ((InteractiveAdService) null).hashCode();
        }
        return byteArray;
    }
}
