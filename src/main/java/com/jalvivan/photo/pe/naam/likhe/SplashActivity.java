/*
 * Runs the launch screen. It starts the ad SDK, and only after a successful start loads two native
 * ads: one shown here and one left in AppConstants for the saved-image screen, while an
 * interstitial loads in parallel. It also fills AppConstants.appList from AppListLoader, shows
 * promoted apps from AppDataManager when it is not loading, and reports device details through
 * AppTracker. ProgressTask steps a progress bar from 0 to 100 over about ten seconds, then reveals
 * the start button, whose handler leads to StartActivity directly or through the interstitial's
 * close callback.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.Callback;
import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd;
import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppTracker;
import com.jalvivan.photo.pe.naam.likhe.Utils.DeviceInfo;
import com.jalvivan.photo.pe.naam.likhe.apps.AppListLoader;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;

public class SplashActivity extends Activity {

    private static int splashDelayMillis = 3000;
    public InterstitialAd interstitialAd;
    RoundCornerProgressBar progressBar;
    ImageView startButtonImage;
    GridView adGridView;
    com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter adapter;
    boolean isRunning = true;
    private NativeAdView nativeAdView;
    private AdInfo adInfo;
    private View nativeAdLayout;
    private RelativeLayout nativeAdContainer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only onSuccess leads to loadAds, so if SDK start fails this screen requests no native
        // ads and shows none.
        AdtAds.init(this, "YOUR_ADT_APP_KEY", new Callback() {
            @Override public void onSuccess() {
                Log.e("LOG", "Success ADT");
                loadAds();
            }
            @Override public void onError(String s) {
                Log.e("LOG", "FAILURE ADT - " + s);
            }
        });

        setContentView(R.layout.activity_splash);

        // The interstitial uses the application context, and loading starts only after the
        // listener is set, so the listener is in place for every callback.
        interstitialAd = new InterstitialAd(getApplicationContext(), "4427");

        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onADReady() {}

            @Override
            public void onADClick() {}

            @Override
            public void onADFail(String error) {}

            // Once the interstitial is shown, closing it is the only way forward, so this handler
            // repeats the navigation of the not-ready branch in onContinueButtonClick.
            @Override
            public void onADClose() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, StartActivity.class));
                SplashActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                SplashActivity.this.finish();
            }
        });

        interstitialAd.loadAd(getApplicationContext());

        progressBar = (RoundCornerProgressBar) findViewById(R.id.processProgressBar);
        startButtonImage = (ImageView) findViewById(R.id.iv_start);
        startButtonImage.setVisibility(View.GONE);
        try{
            // Both static fields point at the same loaded list. splashAppList is reassigned below,
            // while appList keeps the loaded list.
            AppConstants.splashAppList = AppConstants.appList = AppListLoader.getInstance().load(AppConstants.appListKey);
            // The grid is filled from the manager, which starts with the cached list, if it is not
            // loading at that moment. Otherwise the grid stays empty on this launch.
            {
                AppDataManager.getInstance().init(this);

                try {
                    if (!AppDataManager.getInstance().isLoading()) {
                        // start the adapter
                        AppConstants.splashAppList = AppDataManager.getInstance().getApps();
                        // An empty list skips the grid setup, and exceptions in this block are
                        // swallowed silently, so any failure simply leaves no grid on the splash.
                        if (AppConstants.splashAppList.size() > 0) {
                            adapter = new com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter(this, AppConstants.splashAppList, 6);
                            adGridView = (GridView) findViewById(R.id.adView);
                            adGridView.setAdapter(adapter);
                            adGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The tapped cell's appURL text is used as the store package
                                    // id. The market: link is tried first and the web store URL is
                                    // the fallback.
                                    String url = ((TextView) (view.findViewById(R.id.appURL))).getText().toString();

                                    // start google play store with this url
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                                    try {
                                        startActivity(i);
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
                                    }

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Started after the layout and fields are set, because its UI-thread callbacks touch
        // progressBar and startButtonImage.
        new ProgressTask().execute();

        // report the app name with device details
        DeviceInfo deviceInfo = new DeviceInfo(this);
        // Sends the app name string together with the details string built by DeviceInfo for this
        // device.
        AppTracker.getInstance().track(getString(R.string.appName), deviceInfo.getDetails().toString());
    }

    /**
     * Takes a View, the signature a layout onClick attribute needs. A loaded interstitial is shown
     * and navigation waits for its close callback. Otherwise StartActivity opens at once with the
     * slide animation, and finish removes the splash so Back does not return to it.
     */
    public void onContinueButtonClick(View view){
        if(interstitialAd.isReady()){
            interstitialAd.show(getApplicationContext());
        }else{
            startActivity(new Intent(SplashActivity.this, StartActivity.class));

            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            finish();
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    /**
     * Runs only from the SDK init success callback. splashNativeAd uses the activity context and
     * is rendered here once ready; nativeAd uses the application context, and its info is stored
     * for later screens.
     */
    private void loadAds() {
        AppConstants.splashNativeAd = new NativeAd(this, "4422");
        AppConstants.nativeAd = new NativeAd(getApplicationContext(), "4421");

        AppConstants.nativeAd.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // SavedActivity shows a native ad only when this info and
                // AppConstants.nativeAd are both non-null.
                AppConstants.nativeAdInfo = adInfo;
            }

            @Override
            public void onADClick(AdInfo adInfo) {

            }

            @Override
            public void onADFail(String code) {

            }
        });
        AppConstants.nativeAd.loadAd(getApplicationContext());

        AppConstants.splashNativeAd.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // ad loaded
                SplashActivity.this.adInfo = adInfo;
                Log.e("LOG", "AD LOADED");
                showNativeAd();
            }

            @Override
            public void onADClick(AdInfo adInfo) {
                // Ad was clicked.
            }

            @Override
            public void onADFail(String code) {
                Log.e("LOG", "AD LOAD FAILED");
            }
        });
        AppConstants.splashNativeAd.loadAd(this);
    }

    /**
     * Requires adInfo to be set, which is why it is called from onADReady. It replaces whatever
     * the container holds with a fresh ad view.
     */
    public void showNativeAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        nativeAdView = new NativeAdView(this);
        nativeAdLayout = View.inflate(this, R.layout.custom_native_ad, null);
        TextView ad_title = (TextView) nativeAdLayout.findViewById(R.id.ad_title);
        TextView ad_desc = (TextView) nativeAdLayout.findViewById(R.id.ad_description);
        ad_title.setText(adInfo.getTitle());
        ad_desc.setText(adInfo.getDesc());
        Button ad_btn = (Button) nativeAdLayout.findViewById(R.id.ad_btn);
        ad_btn.setText(adInfo.getCallToActionText());
        MediaView ad_media = (MediaView) nativeAdLayout.findViewById(R.id.ad_media);
        AdIconView adIconView = (AdIconView) nativeAdLayout.findViewById(R.id.ad_icon_media);
        nativeAdContainer.removeAllViews();
        nativeAdView.addView(nativeAdLayout);
        nativeAdView.setTitleView((ad_title));
        nativeAdView.setMediaView(ad_media);
        nativeAdView.setAdIconView(adIconView);
        nativeAdView.setCallToActionView(ad_btn);
        nativeAdView.setDescView(ad_desc);
        nativeAdView.setNativeAd(AppConstants.splashNativeAd);
        // These edits must come after addView. The layout was inflated without a parent, so its
        // layout params are null until addView supplies defaults.
        nativeAdLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        nativeAdLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(RelativeLayout.END_OF);
        nativeAdContainer.addView(nativeAdView, adLayoutParams);

    }

    /**
     * doInBackground runs on a worker thread, and each publishProgress value reaches
     * onProgressUpdate on the UI thread, where the bar is updated.
     */
    private class ProgressTask extends AsyncTask<Integer, Integer, Integer> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override protected Integer doInBackground(Integer... params) {
            return countProgress(params);
        }
        @Override protected void onPostExecute(Integer result) {
            onLoadComplete(result);
        }
        @Override protected void onProgressUpdate(Integer... params) {
            updateProgress(params);
        }
        /**
         * Counts 0 through 100 inclusive: 101 steps of 100 ms, about 10.1 seconds. An interrupted
         * sleep is printed and that step is retried, because i grows only after a successful sleep
         * and publish.
         */
        protected Integer countProgress(Integer... params) {
            int i = 0;
            while (i <= 100) {
                try {
                    Thread.sleep(100);
                    publishProgress(i);
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
        /**
         * Runs on the UI thread after counting ends. It hides the bar and shows the start button,
         * so navigation is available only after the full count.
         */
        protected void onLoadComplete(Integer result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            startButtonImage.setVisibility(View.VISIBLE);
        }
        protected void updateProgress(Integer... params) {
            super.onProgressUpdate(params);
            // params[0] is the single value passed to publishProgress, from 0 to 100.
            progressBar.setProgress(params[0]);
        }
    }
}
