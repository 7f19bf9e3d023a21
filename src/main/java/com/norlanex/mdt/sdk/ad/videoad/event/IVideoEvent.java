/*
 * A video ad engine that keeps one listener per placement id and loads, shows and checks readiness
 * placement by placement. Load needs both the id and a name. destroyAll takes only a context and
 * covers every placement at once.
 */
package com.norlanex.mdt.sdk.ad.videoad.event;

import android.app.Activity;
import android.content.Context;

import com.norlanex.mdt.sdk.ad.videoad.VideoAdListener;

public interface IVideoEvent {
    void setListener(String placementId, VideoAdListener listener);

    void onADFail(String placementId, String error);

    VideoAdListener getListener(String placementId);

    void load(Activity activity, String placementId, String placementName);

    void show(Activity activity, String placementId);

    boolean isReady(String placementId);

    void destroyAll(Context context);
}
