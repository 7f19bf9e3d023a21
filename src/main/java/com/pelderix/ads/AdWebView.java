/*
 * A WebView with JavaScript, DOM storage and autoplay turned on once, in the constructor.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The WebView that shows the SDK's own ads. */
public class AdWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets media start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
