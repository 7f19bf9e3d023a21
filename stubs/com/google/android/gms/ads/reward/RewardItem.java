// Stand-in for the AdMob (Google Mobile Ads) SDK.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
