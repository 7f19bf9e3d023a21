/*
 * Stores campaign responses for ad requests as files named "P-<requestId>" under the root
 * directory from FileUtil, and turns their JSON into Campaign objects. saveCampaigns writes the
 * raw response bytes, getCachedCampaign reads the same file back through parseCampaigns and
 * returns its first campaign, and deleteCampaigns removes it. The three share only this
 * file-naming rule. Subclasses supply requestCampaign and report results through CampaignCallback.
 * Separately, getCidsByPid reads per-day impression records from the "c_cache" SharedPreferences
 * store to collect capped cids and prunes records from other days.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used for save or get campaign info
 */

public abstract class CampaignCache {


    /**
     * Implemented by subclasses; the outcome arrives through the callback rather than a return
     * value.
     */
    public abstract void requestCampaign(Context context, PlacementInfo placementInfo, CampaignCallback callback);

    /**
     * Carries the outcome of requestCampaign: a campaign through onCampaign or a message through
     * onError.
     */
    public interface CampaignCallback {
        void onCampaign(Campaign campaign);

        void onError(String errorMsg);
    }

    /**
     * save campaigns to local cache file
     */
    void saveCampaigns(Context context, String requestId,
                              ByteArrayOutputStream bytes) {
        AdLogger.logMessage("save campaigns");
        // Nothing is written when the request id is empty or the bytes are null. An existing file
        // with the same name is truncated and replaced, because FileOutputStream opens without
        // append.
        if (!TextUtils.isEmpty(requestId)) {
            if (bytes != null) {
                FileOutputStream fos = null;
                try {
                    File file = new File(FileUtil.getRootFile(context), String.format("P-%s", requestId));
                    fos = new FileOutputStream(file);
                    bytes.writeTo(fos);
                } catch (IOException e) {
                    // A write failure is only logged, so the caller cannot tell whether the cache
                    // file exists or is complete.
                    AdLogger.logThrowable("write bytes error", e);
                } finally {
                    // Closing happens in finally so the stream is released even when the write
                    // throws.
                    IOUtil.close(fos);
                }

            }
        }
    }


    /**
     * delete cached campaign file
     */

    public void deleteCampaigns(Context context, String requestId) {
        AdLogger.logMessage("delete campaigns");
        // A null context or empty id does nothing. The name must match the one built in
        // saveCampaigns, so id "abc" maps to "P-abc".
        if (context != null && !TextUtils.isEmpty(requestId)) {
            File file = new File(FileUtil.getRootFile(context), String.format("P-%s", requestId));
            if (file.exists()) {
                // The result of delete is only logged and never returned.
                AdLogger.logMessage(String.format("delete cache campaigns %s", file.delete()));
            }
        }
    }

    /**
     * get campaign info from local cache file
     */

    Campaign getCachedCampaign(Context context, String requestId) {
        CampaignResponse placementConfig;
        AdLogger.logMessage("get cached campaigns");
        File file = new File(FileUtil.getRootFile(context), String.format("P-%s", requestId));
        String content = IOUtil.toString(file, "UTF-8");
        // A null read result ends the lookup with no campaign.
        if (null == content) {
            return null;
        }
        try {
            placementConfig = parseCampaigns(content);
        } catch (Exception e) {
            // Any parse failure is treated the same as having no cached campaign.
            AdLogger.logThrowable("convertCampaignList error ", e);
            placementConfig = null;
        }
        Campaign temp = null;
        if (placementConfig != null && placementConfig.getCampaigns().size() > 0) {
            // pop removes and returns the head of the list, which is the first campaign in JSON
            // array order. The other campaigns are dropped from the result, and the file itself is
            // left unchanged.
            temp = placementConfig.getCampaigns().pop();
            if (temp != null) {
                AdLogger.logMessage("cached campaign:" + temp.getCampaignId());
            }
        }
        return temp;
    }


    /**
     * parse json
     */
    CampaignResponse parseCampaigns(String content) throws Exception {
        // Malformed content throws here, and the exception propagates to the caller through the
        // throws clause.
        JSONObject placementJson = new JSONObject(content);
        CampaignResponse placementConfig = new CampaignResponse();
        LinkedList<Campaign> campaigns = new LinkedList<>();
        JSONArray campaignsArray = placementJson.optJSONArray("campaigns");
        if (campaignsArray != null) {
            int campaignCount = campaignsArray.length();
            for (int i3 = 0; i3 < campaignCount; i3++) {
                JSONObject campJson = campaignsArray.optJSONObject(i3);
                Campaign campInfo = new Campaign();
                // The whole raw campaign JSON is kept so that fields not mapped below remain
                // available.
                campInfo.setExtraData(campJson.toString());
                // Missing keys fall back to the opt defaults: "" for strings, 0 for ints and
                // longs, NaN for rating, and the given false for booleans.
                campInfo.setCampaignId(campJson.optString("campaign_id"));
                campInfo.setAdId(campJson.optString("ad_id"));
                campInfo.setApkUrl(campJson.optString("apk_url"));
                campInfo.setTitle(campJson.optString("title"));
                campInfo.setDescription(campJson.optString("description"));
                campInfo.setAdUrl(campJson.optString("ad_url"));
                campInfo.setCacheVideo(campJson.optBoolean("cache_video", false));
                campInfo.setIconUrl(campJson.optString("icon_url"));
                campInfo.setCid(campJson.optString("cid"));
                campInfo.setSc(campJson.optInt("sc"));
                campInfo.setVideoUrl(campJson.optString("video_url"));
                campInfo.setPlayUrl(campJson.optString("play_url"));
                // The app_id field is stored as the package name.
                campInfo.setPackageName(campJson.optString("app_id"));
                campInfo.setWebview(campJson.optBoolean("is_webview", false));
                campInfo.setMainImgUrl(campJson.optString("mainimg_url"));
                campInfo.setResourceMd5(campJson.optString("resource_md5"));
                campInfo.setGooglePlayId(campJson.optString("google_store_id"));
                campInfo.setRating(campJson.optDouble("rating"));
                campInfo.setAdType(campJson.optString("ad_type"));
                campInfo.setAction(campJson.optInt("action"));
                campInfo.setExpireAt(campJson.optLong("expire_at"));
                // Empty strings are skipped, so an imptrackers array of ["u1","","u2"] yields [u1,
                // u2]. The same rule applies to click trackers and resources.
                ArrayList<String> impTrackers = new ArrayList<>();
                JSONArray imptrackersArray = campJson.optJSONArray("imptrackers");
                if (imptrackersArray != null) {
                    int length = imptrackersArray.length();
                    for (int i4 = 0; i4 < length; i4++) {
                        String str = imptrackersArray.optString(i4);
                        if (!TextUtils.isEmpty(str)) {
                            impTrackers.add(str);
                        }
                    }
                }
                campInfo.setImpTrackers(impTrackers);
                ArrayList<String> clkTrackers = new ArrayList<>();
                JSONArray clktrackersArray = campJson.optJSONArray("clktrackers");
                if (clktrackersArray != null) {
                    int length = clktrackersArray.length();
                    for (int i5 = 0; i5 < length; i5++) {
                        String str = clktrackersArray.optString(i5);
                        if (!TextUtils.isEmpty(str)) {
                            clkTrackers.add(str);
                        }
                    }
                }
                campInfo.setClkTrackers(clkTrackers);
                ArrayList<String> resources = new ArrayList<>();
                JSONArray resourcesArray = campJson.optJSONArray("resources");
                if (resourcesArray != null) {
                    int length = resourcesArray.length();
                    for (int i6 = 0; i6 < length; i6++) {
                        String str = resourcesArray.optString(i6);
                        if (!TextUtils.isEmpty(str)) {
                            resources.add(str);
                        }
                    }
                }
                campInfo.setResources(resources);
                // Campaigns keep their JSON array order, which getCachedCampaign relies on when it
                // takes the head.
                campaigns.add(campInfo);
            }
        }

        // The list is always set, so it is empty rather than null when "campaigns" is absent.
        placementConfig.setCampaigns(campaigns);
        // An absent skip setting becomes 0.
        placementConfig.setAllowSkipSeconds(placementJson.optInt("placement_conf_allow_skip_seconds"));
        return placementConfig;
    }

    /**
     * Collects the cids of today's entries for this placement that reached the impression
     * limit or were shown within the impression interval, and removes entries of other days.
     */
    JSONArray getCidsByPid(Context context, AdConfig adConfig) {
        JSONArray jsonArray = new JSONArray();
        try {
            // Keys start with a yyyyMMdd day string. Values are JSON strings holding impr_count,
            // last_impr and cid.
            SharedPreferences preferences = context.getSharedPreferences("c_cache", Context.MODE_PRIVATE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // The day comes from the default time zone. Locale.US keeps the digits ASCII so that
            // they match stored keys.
            String today = sdf.format(new Date());
            String keyPrefix = today + "_" + adConfig.getIdStr();
            Map<String, ?> allEntrys = preferences.getAll();
            List<String> needDeletEntrys = new ArrayList<>();
            for (Map.Entry<String, ?> entry : allEntrys.entrySet()) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    // Every key not from today is queued for removal, whatever placement it
                    // belongs to. The removals are applied after the loop through one editor.
                    if (!key.startsWith(today)) {
                        needDeletEntrys.add(key);
                    } else if (key.startsWith(keyPrefix)) {
                        // The value is cast to String. A value of another type throws, and the
                        // catch below handles it.
                        JSONObject jsonObject = new JSONObject((String) entry.getValue());
                        int imprCount = jsonObject.optInt("impr_count");
                        long lastImpr = jsonObject.optLong("last_impr");
                        // The interval is in seconds and last_impr is in milliseconds. For
                        // example, with maxImpr 3 and a 60 s interval: count 2 shown 90 s ago is
                        // skipped as still eligible, count 2 shown 30 s ago is collected, and
                        // count 3 is collected regardless of time.
                        if (imprCount < adConfig.getMaxImpr()
                                && System.currentTimeMillis() - lastImpr >= adConfig.getImpressionInterval() * 1000) {
                            continue;
                        }
                        jsonArray.put(jsonObject.optLong("cid"));
                    }
                }
            }
            SharedPreferences.Editor edit = preferences.edit();
            for (String entryKey : needDeletEntrys) {
                edit.remove(entryKey);
            }
            // apply commits the removals asynchronously.
            edit.apply();
        } catch (Throwable e) {
            // On any failure, the cids gathered so far are returned and none of the queued
            // removals are applied.
            AdLogger.logThrowable("getCidsByPid error", e);
            return jsonArray;
        }
        return jsonArray;
    }
}
