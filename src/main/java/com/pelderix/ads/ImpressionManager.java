/*
 * Records an ad impression and fires its tracker URLs. display rejects a null or already-shown
 * campaign, bumps a per-day counter in SharedPreferences, then submits each impression tracker as
 * a fire-and-forget HTTP request on LoadExecutor. shownCampaigns is a plain HashSet shared by all
 * callers with no locking, and a campaign is added only after every tracker task was submitted.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.shell.LoadExecutor;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Process-wide singleton. A campaign is displayed at most once per process once all its trackers
 * have been handed off, matched by Campaign equals/hashCode.
 */
public class ImpressionManager {

    private static final class InstanceHolder {
        private static final ImpressionManager instance = new ImpressionManager();
    }

    /**
     * Holds campaigns whose trackers were all submitted; nothing removes entries, so it grows for
     * the life of the process.
     */
    private final Set<Campaign> shownCampaigns = new HashSet<Campaign>();

    public static ImpressionManager getInstance() {
        return InstanceHolder.instance;
    }

    private ImpressionManager() {
    }

    public void display(final Context context, final Campaign campaign, final String placementId) {
        AdLogger.logMessage(String.format("disp placement : %s", placementId));
        if (campaign == null) {
            AdLogger.logMessage("campaign not exist in click param");
        } else if (shownCampaigns.contains(campaign)) {
            AdLogger.logMessage("campaign has show");
        } else {
            // The counter is saved before any tracker is sent, so a campaign whose submission
            // fails partway is still counted, and counted again on the next display call.
            saveImpression(context, campaign, placementId);
            Iterator<String> it = campaign.getImpTrackers().iterator();
            while (it.hasNext()) {
                final String url = it.next();
                try {
                    // Network failures are caught inside the task, so this catch only sees an
                    // exception thrown while handing the task to the executor.
                    sendImpression(url);
                } catch (Exception ex) {
                    // a failed submission stops the remaining trackers and leaves the campaign unmarked
                    AdLogger.logThrowable("dispUrls error", ex);
                    return;
                }
            }
            shownCampaigns.add(campaign);
        }
    }

    // Keeps a per-day, per-placement impression counter for the campaign
    private void saveImpression(final Context context, final Campaign campaign, final String placementId) {
        try {
            SharedPreferences sharedPreferences;
            String key;
            JSONObject jo;

            sharedPreferences = context.getSharedPreferences("c_cache", Context.MODE_PRIVATE);
            // With placement "p1" and campaign id 42, the key is the yyyyMMdd date, "_p1_", then
            // "42", so each new day starts a fresh counter; Locale.US keeps the date digits ASCII.
            key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_" + placementId + "_" +
                    campaign.getCampaignId();
            String string = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(string)) {
                jo = new JSONObject(string);
            } else {
                jo = new JSONObject();
            }
            jo.put("cid", campaign.getCampaignId());

            // optInt yields 0 when the key is missing, so the first impression of the day stores 1
            // and later ones add 1 each.
            jo.put("impr_count", jo.optInt("impr_count") + 1);
            jo.put("last_impr", System.currentTimeMillis());
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, jo.toString());
            // apply writes asynchronously, so the updated count may not be on disk yet when this
            // method returns.
            edit.apply();
        } catch (Throwable th) {
            AdLogger.logThrowable("saveClInfo error :", th);
        }
    }

    private void sendImpression(final String url) {
        LoadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    // trim drops whitespace around the tracker URL; redirects are followed and
                    // both timeouts are 30 seconds.
                    httpURLConnection = (HttpURLConnection) new URL(url.trim()).openConnection();
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    httpURLConnection.connect();
                    // getResponseCode sends the request and reads the status line; the response
                    // body itself is never read.
                    AdLogger.logMessage("impr success :" + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage());
                } catch (Throwable th) {
                    AdLogger.logThrowable("impr error :", th);
                } finally {
                    if (httpURLConnection != null) {
                        try {
                            // Getting the input stream of a failed request can throw, which is
                            // only logged; IOUtil then closes the connection regardless.
                            httpURLConnection.getInputStream().close();
                        } catch (IOException ex) {
                            AdLogger.logThrowable("imprRequest error", ex);
                        }
                    }
                    IOUtil.close(httpURLConnection);
                }
            }
        });
    }
}
