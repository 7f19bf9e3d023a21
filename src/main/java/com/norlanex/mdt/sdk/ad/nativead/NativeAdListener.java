/*
 * Callbacks for a native placement: ready and click carry an AdInfo, and fail carries an error
 * code such as "2009".
 */
package com.norlanex.mdt.sdk.ad.nativead;

import com.norlanex.mdt.sdk.bean.AdInfo;

public interface NativeAdListener {
    void onADReady(AdInfo adInfo);

    void onADClick(AdInfo adInfo);

    void onADFail(String error);
}
