/*
 * Wraps a Google Mobile Ads interstitial as an AdAdapter and routes its SDK callbacks through an
 * AdmobListener to the listener given at construction. load clears expired and posts an
 * AdmobLoadTask to the UI thread, and show only displays an ad that isReady reports as loaded.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.AdtAds;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial extends AdAdapter{

	InterstitialAd interstitialAd;
	public AdmobInterstitial(Context context, AdConfig config, String adUnitId,
                             InterstitialAdAdapter listener) {
		super(listener);
		interstitialAd = new InterstitialAd(context.getApplicationContext());
		interstitialAd.setAdUnitId(adUnitId);
		interstitialAd.setAdListener(new AdmobListener(this));
	}

	@Override
	public String getAdType() {
		return "1";
	}

	@Override
	public void load(Context context) {
		// Clearing expired first lets either the already-loaded path or onAdLoaded report ready for
		// this load.
		expired.set(false);
		AdtAds.runOnUiThread(new AdmobLoadTask(this));
	}

	@Override
	public void show(Context context) {
		if (!isReady()) {
			listener.onFail(this, "2007");
		} else {
			// Any Throwable from the SDK's show is reported to the listener instead of propagating
			// to the caller.
			try {
				interstitialAd.show();
			} catch (Throwable e) {
				listener.onFail(this, "2005");
			}
		}
	}

	@Override
	public boolean isReady() {
		boolean loaded = false;
		// Gives false when no interstitial exists, otherwise the SDK's own loaded flag.
		do {
			{
				if (interstitialAd == null) {
					break;
				}
			}
			loaded = interstitialAd.isLoaded();
		} while (false);
		return loaded;
	}

	@Override
	public void destroy() {
		//do nothing
	}
}
