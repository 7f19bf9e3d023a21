/*
 * Full-screen page for the SDK's own interstitials. It loads the address from an intent extra into
 * a shared preloaded WebView, serves requests from the resource cache and adds a close button.
 * Link taps open outside the page and are reported through the placement's listener, and
 * destroying the activity reports a close. Subclasses change the extra name and the click and
 * close reports.
 */
package com.norlanex.mdt.sdk.ad.interstitialAd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelderix.ads.AdWebManager;
import com.pelderix.ads.AdWebView;
import com.pelderix.ads.InterstitialAdManager;
import com.pelderix.ads.WebResourceCache;

/** Shows the SDK's own interstitial page from the preloaded cache; a tapped link opens outside. */
public class InterstitialActivity extends Activity {

    protected String placementId;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra("placementId");
        webView = AdWebManager.getInstance().getWebView();
        // A view can have only one parent, so the shared WebView is replaced with a new one when
        // it is missing or still attached elsewhere.
        if (webView == null || webView.getParent() != null) {
            webView = new AdWebView(this);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Each resource request is offered to the cache first; under WebViewClient's
                // contract, a null response lets the WebView fetch the resource itself.
                return WebResourceCache.loadCachedResponse(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onClick(url);
                // Returning true keeps the page from navigating, and the link goes to onClick
                // instead.
                return true;
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextSize(22);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added after the WebView, so it stays on top, in the top-end corner.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra(urlExtra()));
    }

    protected String urlExtra() {
        return "adUrl";
    }

    protected void onClick(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
        InterstitialAdListener listener = InterstitialAdManager.getInstance().getListener(placementId);
        if (listener != null) {
            listener.onADClick();
        }
    }

    protected void onClosed() {
        InterstitialAdListener listener = InterstitialAdManager.getInstance().getListener(placementId);
        if (listener != null) {
            listener.onADClose();
        }
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        // Runs on every destroy, so leaving by the back button also reports a close.
        onClosed();
        super.onDestroy();
    }
}
