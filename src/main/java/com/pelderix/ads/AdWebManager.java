/*
 * Keeps one shared web view for the process, created on the first successful initWebView call and
 * read through getWebView, which returns null until then. The manager registers itself as the
 * view's attach listener, so detaching the view from a window resets it to a blank page.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.norlanex.mdt.sdk.AdtAds;

public class AdWebManager implements View.OnAttachStateChangeListener {

    /**
     * The holder class is not loaded until getInstance first reads it, so the singleton is created
     * lazily.
     */
    private static final class InstanceHolder {
        private static AdWebManager instance = new AdWebManager();
    }
    private AdWebView webView;

    private AdWebManager() {
    }

    public static AdWebManager getInstance() {
        return InstanceHolder.instance;
    }

    public void initWebView(final Context context) {
        // Creation is handed to AdtAds.runOnUiThread, so webView may still be null right after
        // this returns.
        AdtAds.runOnUiThread(runnableInit(context));
    }

    // Reports whether a web view can be created on this device; the probe is destroyed at once.
    public boolean checkWebView(Context context) {
        try {
            new AdWebView(context.getApplicationContext()).destroy();
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    public AdWebView getWebView() {
        return this.webView;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Loading a blank page before clearing history drops the previous content and its back
        // stack.
        webView.loadUrl("about:blank");
        webView.clearHistory();
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    private Runnable runnableInit(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // The null check makes repeated init calls no-ops; a failed creation leaves
                    // webView null, so a later call retries.
                    if (AdWebManager.this.webView == null) {
                        // The application context keeps the shared view from holding onto a
                        // caller's Activity.
                        AdWebManager.this.webView = new AdWebView(context.getApplicationContext());
                        AdWebManager.this.webView.loadUrl("about:blank");
                        AdWebManager.this.webView.addOnAttachStateChangeListener(AdWebManager.this);
                    }
                } catch (Throwable throwable) {
                }
            }
        };
    }


}
