/*
 * Results of a NetworkExecutor request; onFail also receives the error that was thrown.
 */
package com.norlanex.mdt.sdk.common.network;

public interface NetCallback {
    void onResp(NetworkInfo info);

    void onFail(NetworkInfo info, Throwable throwable);
}
