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
		// Ready is reported only while guard is clear.
		if (!adapter.guard.get()) {
			adapter.listener.onAdReady(adapter);
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		AdtLogger.logMessage("admob errorStatus:" + errorCode);
		// The ad error code is only logged. The listener always gets the same failure code.
		adapter.listener.onAdFailed(adapter, "2001");
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		adapter.listener.onAdClicked(adapter);
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		adapter.listener.onAdClosed();
	}
}
