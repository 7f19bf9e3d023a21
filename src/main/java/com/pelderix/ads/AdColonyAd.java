/*
 * Adapts an AdColony interstitial zone to the shared video-adapter contract. load registers this
 * object as AdColony's reward listener and requests an interstitial through an AdColonyListener.
 * That listener stores the filled ad in interstitial and reports ready, fail, click and finish to
 * the VideoAdManager. show plays the stored ad only while checkPlacement finds it present and
 * unexpired. The rewarded flag set by onReward is read and then cleared by the listener when the
 * ad closes.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.admuing.danmaku.Danmaku;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdColonyAd extends BaseVideoAdapter implements AdColonyRewardListener {
    AdConfig config;
    VideoAdManager callback;
    /**
     * Set by AdColonyListener.onRequestFilled; it is null before the first fill and again from the
     * start of each load.
     */
    AdColonyInterstitial interstitial = null;
    boolean danmakuEnabled;
    /**
     * Set by onReward on a successful reward and reset to false in AdColonyListener.onClosed after
     * it is passed to handleFinish, so a reward from one view does not carry into the next.
     */
    boolean rewarded = false;
    private String zoneId;


    public AdColonyAd(AdConfig config, String zoneId, boolean danmakuEnabled, VideoAdManager callback) {
        this.callback = callback;
        this.danmakuEnabled = danmakuEnabled;
        this.config = config;
        this.zoneId = zoneId;
    }

    @Override
    public void load(Activity activity) {
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
            return;
        }
        // Cleared first so checkPlacement stays false until the new request fills.
        this.interstitial = null;
        AdColonyListener mListener = new AdColonyListener(this, activity);
        // Registered on every load, before the request, so onReward reaches this adapter for the
        // ad that this request returns.
        AdColony.setRewardListener(this);
        AdColony.requestInterstitial(this.zoneId, mListener);
    }

    @Override
    public void show(Activity activity) {
        if (activity == null) {
            Log.d("adt_ads", "empty activity");
            return;
        }
        // The placement id argument is ignored by checkPlacement, which looks only at the stored
        // interstitial; a missing or expired ad falls through to the log line.
        if (checkPlacement(this.config.getIdStr())) {
            this.interstitial.show();
            return;
        }
        AdLogger.logMessage("AdColony show but not ready");
    }

    @Override
    public void destroy(Context cx) {
        if (this.interstitial != null) {
            this.interstitial.destroy();
        }
        // Hides the overlay only when danmaku was enabled for this adapter, matching the show in
        // AdColonyListener.onOpened.
        if (this.danmakuEnabled) {
            Danmaku.hide();
        }
    }

    @Override
    public boolean checkPlacement(String placementid) {
        return this.interstitial != null && !this.interstitial.isExpired();
    }

    @Override
    public String getAdType() {
        return "6";
    }

    // Extracts the product id from AdColony's cached data file, trying the JSON,
    // URL-encoded and query-string forms in that order.
    static String readProductId(Context context) {
        String str = "";
        // A missing file, a file without product_id, or any exception while reading or slicing all
        // return the empty string.
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/adc3/data/422de421e0f4e019426b9abfd780746bc40740eb");
            if (file.exists()) {
                StringBuilder sb = new StringBuilder();
                InputStream fIn = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));
                String line = reader.readLine();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                reader.close();
                fIn.close();
                String str2 = sb.toString();
                if (str2.contains("product_id")) {
                    // The offsets 13, 13 and 11 are the lengths of the three key prefixes, so each
                    // slice starts just after its prefix. For text containing "product_id":"123",
                    // rest begins 123" and cutting at the next quote gives 123.
                    int i = str2.indexOf("product_id\":\"");
                    int j = str2.indexOf("product_id%3D");
                    int k = str2.indexOf("product_id=");
                    if (i != -1) {
                        String rest = str2.substring(i + 13, str2.length());
                        str = rest.substring(0, rest.indexOf("\""));
                    } else if (j != -1) {
                        // The URL-encoded form ends at the next percent sign, so
                        // product_id%3D123%26x gives 123.
                        String rest = str2.substring(j + 13, str2.length());
                        str = rest.substring(0, rest.indexOf("%"));
                    } else if (k != -1) {
                        // The query form ends at the next ampersand. If no ampersand follows,
                        // indexOf returns -1, substring throws, and the catch leaves str empty.
                        String rest = str2.substring(k + 11, str2.length());
                        str = rest.substring(0, rest.indexOf("&"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Only a successful reward sets the flag, and a failed one never clears it; only onClosed
     * resets it.
     */
    public void onReward(AdColonyReward reward) {
        if (reward.success()) {
            this.rewarded = true;
        }
    }
}
