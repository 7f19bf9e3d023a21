/*
 * The tracking host is read from the shell config, and the JSON body gets pkg, type and pid added.
 * The body is then encoded with ConfigEncoder and posted to host plus path with the device's
 * binary headers. The caller's JSONObject is changed in place. A missing host or any exception
 * ends the call after a log line, so callers never see a failure.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.common.network.NetworkExecutor;
import com.norlanex.mdt.sdk.common.network.NetworkInfo;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;

import org.json.JSONObject;

/** Sends a third-party impression to the tracking host's path, when a host is configured. */
public class ImpressionReporter {
    public static void report(Context context, JSONObject body, String path, String pkg, String type, String placementId) {
        String host = AdConfigHelper.getHost(context, ConfigKeys.tk);
        if (TextUtils.isEmpty(host)) {
            AdLogger.logMessage("no tracking host, impression not sent");
            return;
        }
        try {
            body.put("pkg", pkg).put("type", type).put("pid", placementId);
            NetworkInfo info = NetworkInfo.buildPostInfo(host + path, DeviceInfo.getInstance(context).getBinaryHeaders(context), null);
            info.setReqContent(ConfigEncoder.encode(body.toString()));
            NetworkExecutor.getInstance().doNetRequest(context, info, null);
        } catch (Exception e) {
            AdLogger.logThrowable("impression error", e);
        }
    }
}
