/*
 * Reuses the interstitial page for interactive ads, reading the address from the imp_url extra. A
 * tapped link only opens outside the page, and closing reports nothing, because both hooks skip
 * the listener.
 */
package com.norlanex.mdt.sdk.ad.interactivead;

import android.content.Intent;
import android.net.Uri;

import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialActivity;

/** Shows the SDK's interactive page; its listener has no click or close events. */
public class InteractiveActivity extends InterstitialActivity {

    @Override
    protected String urlExtra() {
        return "imp_url";
    }

    @Override
    protected void onClick(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onClosed() {
    }
}
