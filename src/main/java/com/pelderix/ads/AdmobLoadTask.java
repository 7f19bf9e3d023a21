package com.pelderix.ads;

import com.google.android.gms.ads.AdRequest;

/**
 * Posted to the UI thread by load.
 */
class AdmobLoadTask implements Runnable {

	final AdmobInterstitial adapter;

	AdmobLoadTask(AdmobInterstitial adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		if (adapter.interstitialAd != null) {
			AdLogger.logMessage("AdmobInterstitial start load");
			// An ad already loaded is not requested again. Ready is reported only while expired is
			// clear.
			if (!adapter.isReady()) {
				AdRequest.Builder builder = new AdRequest.Builder();
				adapter.interstitialAd.loadAd(builder.build());
				return;
			} else {
				if (!adapter.expired.get()) {
					adapter.listener.finishUnit(adapter);
				}
				return;
			}
		}
		adapter.listener.onFail(adapter, "2014");
	}
}
