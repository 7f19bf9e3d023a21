/*
 * Forwards Google Mobile Ads callbacks for one AdmobInterstitial to that adapter's listener. A
 * load failure is logged with its error code and reported through onFail, leaving the application
 * is counted as a click, and closing the ad notifies close.
 */
package com.pelderix.ads;

import com.google.android.gms.ads.AdListener;

class AdmobListener extends AdListener {

	final AdmobInterstitial adapter;

	AdmobListener(AdmobInterstitial adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		// Ready is reported only while expired is clear.
		if (!adapter.expired.get()) {
			adapter.listener.finishUnit(adapter);
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		AdLogger.logMessage("admob errorStatus:" + errorCode);
		adapter.listener.onFail(adapter, "2001");
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		adapter.listener.onClicked(adapter);
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		adapter.listener.notifyClose();
	}
}
