/*
 * Fetches ad campaigns for placements from a configured host, keeps them fresh in the inherited
 * cache, and reports video outcomes and tracking events. Callers use one shared instance. The
 * public requestCampaign checks, in this order, the shell config, the network, an unexpired cached
 * campaign and the host. It then passes the blocking HTTP work to the package-private
 * requestCampaign through LoadExecutor. That worker posts an encoded JSON body and hands one
 * parsed campaign to the callback. preload calls the same worker directly for each configured
 * placement of type 5 or 2, saves the raw response through saveCampaigns, then preloads that
 * campaign's media URLs; reportEvent and addVideoEvent send fire-and-forget requests through
 * NetworkExecutor.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.ad.videoad.VideoAdListener;
import com.norlanex.mdt.sdk.common.network.NetCallback;
import com.norlanex.mdt.sdk.common.network.NetworkExecutor;
import com.norlanex.mdt.sdk.common.network.NetworkInfo;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.norlanex.mdt.sdk.shell.LoadExecutor;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCachedCampaign, saveCampaigns, parseCampaigns and getCidsByPid are not defined here, so they
 * come from CampaignCache; the cache is keyed by placement id.
 */
public class VideoService extends CampaignCache {

    private static final VideoService INSTANCE;

    static {
        // The instance is built in the static initializer when the class loads, so getInstance
        // never returns null and needs no locking.
        INSTANCE = new VideoService();

    }

    public static VideoService getInstance() {
        return INSTANCE;
    }

    /**
     * Each failure path calls onError at most once and returns; the callback may be null, and
     * every call to it is guarded. The network check runs before the cache check, so an offline
     * device gets "network unavailable" even when a fresh cached campaign exists.
     */
    public void requestCampaign(final Context context, final PlacementInfo placementInfo, final CampaignCallback campaignCallback) {
        AdLogger.logMessage(String.format("load placement : %s", placementInfo.toString()));
        final ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if (shellConfig != null) {
            //check network.
            if (IOUtil.isNetworkUnavailable(context)) {
                if (campaignCallback != null) {
                    campaignCallback.onError("network unavailable");
                }
                return;
            }

            //check cache campaigns
            Campaign cacheCampaign = getCachedCampaign(context, placementInfo.getPlacementId());
            if (cacheCampaign != null) {
                //check expire time
                if (System.currentTimeMillis() < cacheCampaign.getExpireAt()) {
                    AdLogger.logMessage("use cache campaign :" + cacheCampaign.getCampaignId());
                    if (campaignCallback != null) {
                        campaignCallback.onCampaign(cacheCampaign);
                    }
                    return;
                }
            }

            final String host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
            if (TextUtils.isEmpty(host)) {
                AdLogger.logMessage("empty host");
                if (campaignCallback != null) {
                    campaignCallback.onError("empty host");
                }
                return;
            }

            try {
                // The HTTP call is wrapped in a Runnable for LoadExecutor; from then on, results
                // reach the callback from inside that Runnable. Only a failure to submit the task
                // is reported here, as "execute error".
                LoadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        requestCampaign(context, placementInfo, host, campaignCallback);
                    }
                });
            } catch (Exception ex) {
                AdLogger.logMessage("load execute error " + ex.toString());
                if (campaignCallback != null) {
                    campaignCallback.onError("execute error");
                }
            }
        } else {
            if (campaignCallback != null) {
                campaignCallback.onError("empty init info");
            }
            AdLogger.logMessage("initinfo is null return");
        }
    }

    /**
     * Unlike requestCampaign, this method reports nothing back: every early exit and failure is
     * only logged.
     */
    public void preload(final Context context) throws Exception {
        AdLogger.logMessage("VideoService start dopreload-----------");
        final ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if (shellConfig != null) {
            //check network.
            if (IOUtil.isNetworkUnavailable(context)) {
                AdLogger.logMessage("dopreload network unavailable");
                return;
            }

            final String host = AdConfigHelper.getHost(context, ConfigKeys.sdk);
            if (TextUtils.isEmpty(host)) {
                AdLogger.logMessage("dopreload empty host");
                return;
            }

            List<String> idList = new ArrayList<>();
            // Only configs whose type is 5 or 2 are preloaded; both branches add the same id, and
            // configs of any other type are skipped.
            for (AdConfig adConfig : shellConfig.getAdConfigsById().values()) {
                if (adConfig.getType() == 5) {
                    idList.add(adConfig.getIdStr());
                } else if (adConfig.getType() == 2) {
                    idList.add(adConfig.getIdStr());
                }
            }
            AdLogger.logMessage("preload idList size:" + idList.size());
            for (String pid : idList) {
                PlacementInfo placementInfo = new PlacementInfo();
                placementInfo.setPlacementId(pid);
                AdLogger.logMessage(String.format("preload placement : %s", placementInfo.toString()));
                Campaign campaign = getCachedCampaign(context, pid);
                // The campaign counts as fresh when now minus expireAt is at most zero. So at now
                // == expireAt preload keeps the cache, while requestCampaign's strict "<" test
                // would refetch.
                if (!(campaign != null && System.currentTimeMillis() - campaign.getExpireAt() <= 0L)) {
                    // A null callback means only the return value matters. It is the raw response
                    // body, and it is non-null only when a campaign was parsed; saving it and then
                    // rereading the cache gives the parsed form.
                    ByteArrayOutputStream out = requestCampaign(context, placementInfo, host, null);
                    if (out != null) {
                        saveCampaigns(context, pid, out);
                        campaign = getCachedCampaign(context, pid);
                    }
                } else {
                    AdLogger.logMessage("preload use cache campaign :" + campaign.getCampaignId());
                }
                // If the refresh failed, campaign still holds the expired cached entry when there
                // was one, so its media are preloaded anyway; "error empty" is logged only when
                // there was no cache entry at all.
                if (campaign != null) {
                    List<String> preloadList = new ArrayList<>();
                    // Only the first entry of getResources is preloaded, and only when the list is
                    // non-empty; the video, main image and icon URLs are always added.
                    if (!campaign.getResources().isEmpty()) {
                        preloadList.add(campaign.getResources().get(0));
                    }
                    preloadList.add(campaign.getVideoUrl());
                    preloadList.add(campaign.getMainImgUrl());
                    preloadList.add(campaign.getIconUrl());
                    WebResourceCache.preloadResources(context, preloadList);
                } else {
                    AdLogger.logMessage("preload loadCampaign error empty for placementId:" + pid);
                }
            }
        } else {
            AdLogger.logMessage("initinfo is null return");
        }
    }

    /**
     * Returns the response bytes only on the success path and null otherwise, and reports through
     * the callback on every path when one is given. It does blocking network I/O, which Android
     * forbids on the main thread, so callers must run it on a background thread.
     */
    final ByteArrayOutputStream requestCampaign(Context context, final PlacementInfo placementInfo, String host, final CampaignCallback campaignCallback) {
        AdLogger.logMessage(String.format("loadCampaign : %s", placementInfo.toString()));
        ByteArrayOutputStream out = null;
        HttpURLConnection con = null;
        InputStream input = null;
        try {
            String url = host + "/cl?v=6&plat=1&mv=127&sdkv=4.8.1";
            HashMap body = new HashMap();
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            String placementId = placementInfo.getPlacementId();
            body.put("pid", placementId);
            body.put("width", Integer.toString(placementInfo.getWidth()));
            body.put("height", Integer.toString(placementInfo.getHeight()));
            // Device fields come from DeviceInfo.getParam under fixed keys; all values, including
            // width and height, are sent as strings.
            body.put("device_id", deviceInfo.getParam("gaid"));
            body.put("con_type", DeviceInfo.getConnectionType(context));
            body.put("maker", deviceInfo.getParam("device_manufacturer"));
            body.put("model", deviceInfo.getParam("model"));
            body.put("brand", deviceInfo.getParam("brand"));
            body.put("osv", deviceInfo.getParam("os_version"));
            JSONObject jsonObject = new JSONObject(body);
            try {
                AdConfig adConfig = AdConfigHelper.getPById(placementId);
                // "cids" is added only when the placement's config exists and its max impressions
                // is nonzero. A JSONException is only logged, and the request goes out without
                // that field.
                if (adConfig != null && adConfig.getMaxImpr() != 0) {
                    jsonObject.put("cids", getCidsByPid(context, adConfig));
                }
            } catch (JSONException e) {
                AdLogger.logMessage("cids error");
            }
            // The JSON is sent as ConfigEncoder output, hence the octet-stream content type. A
            // null encoding result stops the request before any connection is opened.
            byte[] req = ConfigEncoder.encode(jsonObject.toString());
            AdLogger.logMessage(jsonObject.toString());
            if (req != null) {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setInstanceFollowRedirects(true);
                con.setUseCaches(false);
                con.setRequestProperty("Connection", "close");
                con.setRequestProperty("Content-Type", "application/octet-stream");
                con.setRequestProperty("User-Agent", DeviceInfo.getInstance(context).getParam("ua"));
                // The connect timeout is 30 seconds and the read timeout 60 seconds; a timeout
                // lands in the Throwable catch as "cl error".
                con.setConnectTimeout(30000);
                con.setReadTimeout(60000);
                con.connect();
                OutputStream os = con.getOutputStream();
                os.write(req);
                os.flush();
                os.close();
                // Only status 200 is read. Any other status becomes an error string of code and
                // message, such as "404 Not Found".
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = con.getInputStream();
                    out = new ByteArrayOutputStream(1024);
                    IOUtil.copy(input, out);
                    input.close();
                    con.disconnect();

                    // The buffered bytes are decoded as UTF-8 for parsing, but the undecoded
                    // stream is what gets returned and cached.
                    String content = out.toString("UTF-8");
                    if (!TextUtils.isEmpty(content)) {
                        CampaignResponse campaigns = parseCampaigns(content);
                        Campaign campaign = null;
                        if (campaigns != null && campaigns.getCampaigns().size() > 0) {
                            // pop() takes a single campaign off the parsed collection; only that
                            // one reaches the callback, even when the response holds several.
                            campaign = campaigns.getCampaigns().pop();
                        }
                        if (campaign == null) {
                            if (campaignCallback != null) {
                                campaignCallback.onError("empty campaign");
                            }
                            AdLogger.logMessage("empty campaign");
                        } else {
                            AdLogger.logMessage("campaign:" + campaign.toString());
                            if (campaignCallback != null) {
                                campaignCallback.onCampaign(campaign);
                            }
                            return out;
                        }
                    } else {
                        //empty body
                        if (campaignCallback != null) {
                            campaignCallback.onError("empty body");
                        }
                        AdLogger.logMessage("empty body");
                    }
                } else {
                    String error = con.getResponseCode() + " " + con.getResponseMessage();
                    AdLogger.logMessage("cl : " + error);
                    if (campaignCallback != null) {
                        campaignCallback.onError(error);
                    }
                }
            } else {
                if (campaignCallback != null) {
                    campaignCallback.onError("build req data error");
                }
                AdLogger.logMessage("build req data error");
            }
        } catch (Throwable e) {
            AdLogger.logThrowable("cl error:", e);
            if (campaignCallback != null) {
                campaignCallback.onError("cl error");
            }
        } finally {
            // This cleanup runs on every path, including the early return that hands back a
            // campaign.
            if (con != null) {
                try {
                    con.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            IOUtil.close(con);
        }
        return null;
    }


    /**
     * Every failure, whether validation, URL building, a non-200 reply or a network error, is
     * reported with the same code "2016". Success reports onAdFinish with the placement id and the
     * completed flag the caller passed in.
     */
    public void reportEvent(Context context, final String placementId, String placementName, final VideoAdListener listener, final boolean completed) {
        if (TextUtils.isEmpty(placementId)) {
            AdLogger.logMessage("placementId is empty");
            if (listener != null) {
                listener.onADFail("2016");
            }
            return;
        }
        if (TextUtils.isEmpty(placementName)) {
            AdLogger.logMessage("extId is empty");
            if (listener != null) {
                listener.onADFail("2016");
            }
            return;
        }

        Map<String, String> body = new HashMap<>();
        // The body carries the current time in milliseconds as "t", the placement id as "p", and
        // placementName as "content".
        body.put("t", Long.toString(System.currentTimeMillis()));
        body.put("p", placementId);
        body.put("content", placementName);
        try {
            String vpcUrl = buildVpcUrl(context);
            if (TextUtils.isEmpty(vpcUrl)) {
                AdLogger.logMessage("empty url");
                if (listener != null) {
                    listener.onADFail("2016");
                }
            } else {
                // Headers come from DeviceInfo's binary headers, and the body is encoded the same
                // way as the campaign request.
                final NetworkInfo postInfo = NetworkInfo.buildPostInfo(vpcUrl, DeviceInfo.getInstance(context).getBinaryHeaders(context), null);
                byte[] req = ConfigEncoder.encode(new JSONObject(body).toString());
                postInfo.setReqContent(req);
                NetworkExecutor.getInstance().doNetRequest(context, postInfo, new NetCallback() {
                    @Override
                    public void onResp(NetworkInfo info) {
                        // Any status other than 200 counts as a failure; the response message is
                        // only logged.
                        if (info.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            AdLogger.logMessage(info.getRespMsg());
                            if (listener != null) {
                                listener.onADFail("2016");
                            }
                        } else {
                            if (listener != null) {
                                listener.onAdFinish(placementId, completed);
                            }
                        }
                    }

                    @Override
                    public void onFail(NetworkInfo info, Throwable tr) {
                        AdLogger.logMessage(info.getRespMsg());
                        if (listener != null) {
                            listener.onADFail("2016");
                        }
                    }
                });
            }
        } catch (Throwable t) {
            AdLogger.logThrowable("networkInfo build error", t);
            if (listener != null) {
                listener.onADFail("2016");
            }
        }

    }

    /**
     * Returns an empty string when no host is configured, which reportEvent treats as a failure.
     * The app key from AdtAds goes into the query string.
     */
    private String buildVpcUrl(Context context) {
        String host;
        String vpcUrl = "";
        if (!TextUtils.isEmpty((host = AdConfigHelper.getHost(context, ConfigKeys.sdk)))) {
            vpcUrl = host + "/vpc?v=4&plat=1&sdkv=4.8.1&k=" + AdtAds.getAppKey(context) + "&mv=127";
        }
        return vpcUrl;
    }

    /**
     * Reports a video event to the tracking host, reusing the query string of the given url.
     */
    public void addVideoEvent(Context context, String event, String url) {
        // The query string is reused from the first '?' on, inclusive. For example, url
        // "v.mp4?a=1&b=2" with event "start" gives tkHost + "/videotr?a=1&b=2&event=start". A url
        // without '?' or an empty tracking host sends nothing.
        try {
            String tkHost = AdConfigHelper.getHost(context, ConfigKeys.tk);
            if (!TextUtils.isEmpty(tkHost) && !TextUtils.isEmpty(url)) {
                if (url.contains("?")) {
                    String params = url.substring(url.indexOf("?"));
                    String eventUrl = tkHost + "/videotr" + params + "&event=" + event;
                    AdLogger.logMessage(String.format("video event url %s", eventUrl));
                    NetworkInfo networkInfo = NetworkInfo.buildGetInfo(eventUrl, null, null);
                    // There is no callback, so the response is ignored; only exceptions thrown
                    // while building or dispatching the request are logged.
                    NetworkExecutor.getInstance().doNetRequest(context, networkInfo, null);
                }
            }
        } catch (Exception ex) {
            AdLogger.logThrowable("addVideoEvent error", ex);
        }
    }
}
