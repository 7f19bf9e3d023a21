/*
 * Main menu screen. On creation it shows a native ad: it reuses the ad object and info cached in
 * AppConstants when both exist, and otherwise starts a fresh load whose callback renders the ad.
 * It also fills a grid with the promoted-apps list held in AppConstants. Its buttons open the
 * editor, open the store page for this app, or open the saved-images screen after a storage
 * permission check. That last path runs either directly or later from onRequestPermissionsResult
 * under request code 777. Back clears the cached ad info and opens AppWall for a result; only
 * result code -15 for request 15000 finishes this screen.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;

import java.io.File;

public class StartActivity extends Activity {
	
	ImageView createArtButton, rateUsButton, myArtButton;
	private NativeAdView nativeAdView;
    private AdInfo adInfo;
    private RelativeLayout adContainer;
    private View adLayout;
	GridView gridView;
	AppAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mainmenu_layout);

		// Rendering from cache needs both the cached ad object and its info; in every other case
		// loadNativeAd creates a new ad and replaces AppConstants.nativeAd.
		if(AppConstants.nativeAd != null)
        {
        	if(AppConstants.nativeAdInfo != null)
            	showNativeAd(true);
        	else
        		loadNativeAd();
        }
		else
		{
			loadNativeAd();
		}
		
		
		try
		{
			// A list that is already filled makes AppDataManager get init, refresh and
			// setEnabled(false) called on it; the list itself is kept as it is.
			if(AppConstants.appList.size() > 0)
			{
				AppDataManager.getInstance().init(this);
				AppDataManager.getInstance().refresh();
				AppDataManager.getInstance().setEnabled(false);
			}
			
			// An empty list is replaced by whatever AppDataManager returns; a failure there is
			// swallowed, so the grid is then built from the unchanged empty list.
			if(AppConstants.appList.size() <= 0)
			{
				try
				{
					AppConstants.appList = AppDataManager.getInstance().getApps();
				}
				catch(Exception e)
				{
					
				}
				
			}
			
			// Everything in this block sits inside the outer try, so a failure while loading the
			// list or building the grid only prints a stack trace and the buttons below are still
			// wired.
			adapter = new AppAdapter(StartActivity.this, AppConstants.appList, 6);
			gridView = (GridView) findViewById(R.id.adView);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The package name is read back from the tapped item's appURL text view, so
					// the adapter must put a bare package name there.
					TextView appURL = (TextView) view.findViewById(R.id.appURL);
					String packageName = appURL.getText().toString();
					
					// The market: scheme is tried first; if no installed app handles it,
					// ActivityNotFoundException falls through to the web store URL for the same
					// package.
					Intent appIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName));
					try {
						startActivity(appIntent);
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		createArtButton = (ImageView) findViewById(R.id.createArt);
		myArtButton = (ImageView) findViewById(R.id.myArt);
		myArtButton.setVisibility(View.GONE);
		rateUsButton = (ImageView) findViewById(R.id.rateUs);

		createArtButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen finishes right after starting MainActivity, so back from the editor
				// does not return here; the transition call after finish sets the slide animation
				// for this switch.
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				StartActivity.this.finish();
			    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			}
		});
		
		rateUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String packageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			}
		});
		
		myArtButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A false result means the permission request has just been started, so nothing
				// opens now and onRequestPermissionsResult does the same folder creation and
				// navigation once the user answers.
				if (checkStoragePermission()) {
					File folder = new File(Environment.getExternalStorageDirectory().toString() + "/"
							+ AppConstants.myImagesDir);
					// mkdirs also creates any missing parent folders under external storage.
					if(!folder.exists())
			          folder.mkdirs();
					startActivity(new Intent(StartActivity.this, MyImagesActivity.class));
					StartActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				}
			}
		});
		
		initAds();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initAds() {
		
	}
	
	/**
	 * Below API 23 permissions are granted at install, so this returns true at once; from 23 on, a
	 * missing grant starts an asynchronous request with code 777 and returns false.
	 */
	private boolean checkStoragePermission() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						777);
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 777: {
			// An empty grantResults array means the request was cancelled, and it is handled the
			// same as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				File folder = new File(Environment.getExternalStorageDirectory().toString() + "/"
						+ AppConstants.myImagesDir);
				if(!folder.exists())
		          folder.mkdirs();
				startActivity(new Intent(StartActivity.this, MyImagesActivity.class));
				StartActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
			} else {
				Toast.makeText(StartActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair set up by the back-key handler, request 15000 with result code -15, closes
		// this screen; any other result leaves it open.
		if(resultCode ==  -15 && requestCode == 15000)
		{
			finish();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	{
        		// Clearing the cached info makes the next onCreate load a fresh ad instead of
        		// rendering the old one from cache.
        		if(AppConstants.nativeAdInfo != null) {
        			AppConstants.nativeAdInfo = null;
        		}
        		
        		Intent intent = new Intent(this, AppWall.class);
				startActivityForResult(intent, 15000);
        		// Returning true consumes back, so the default handling never finishes this
        		// activity directly; closing depends on onActivityResult.
        		return true;
        	}
        default:
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	private void loadNativeAd() {
	     // The new ad is stored in AppConstants before loading because showNativeAd binds
	     // AppConstants.nativeAd, so that call must see this same instance.
	     NativeAd nativeAd = new NativeAd(this, "4421");
	     AppConstants.nativeAd = nativeAd;
	     nativeAd.setListener(new NativeAdListener() {

	         @Override
	         public void onADReady(AdInfo adInfo) {
	             // The received info is kept only on this activity, and showNativeAd(false)
	             // renders from this field.
	             StartActivity.this.adInfo = adInfo;
	             Log.e("LOG", "AD LOADED");
	             showNativeAd(false);
	         }

	         @Override
	         public void onADClick(AdInfo adInfo) {
	         }

	         @Override
	         public void onADFail(String errorMsg) {
	             Log.e("LOG", "AD LOAD FAILED");
	         }
	     });
	     nativeAd.loadAd(this);
	 }

	/* Show the native ad in our UI. */
	public void showNativeAd(boolean loadFromCache) {
		// With loadFromCache the info comes from AppConstants.nativeAdInfo, and otherwise the
		// field set by onADReady is used; either way adInfo must be non-null or the text setters
		// below throw.
		if(loadFromCache)
			adInfo = AppConstants.nativeAdInfo;
		
	     this.adContainer = (RelativeLayout)findViewById(R.id.native_ad_container);

	     /* Generate Native Ad View */
	     nativeAdView = new NativeAdView(this);

	     this.adLayout = View.inflate(this, R.layout.custom_native_ad, null);

	     TextView title = (TextView)adLayout.findViewById(R.id.ad_title);
	     TextView desc = (TextView)adLayout.findViewById(R.id.ad_description);
	     title.setText(adInfo.getTitle());
	     desc.setText(adInfo.getDesc());
	     Button calltoaction = (Button)adLayout.findViewById(R.id.ad_btn);
	     calltoaction.setText(adInfo.getCallToActionText());

	     MediaView adMedia = (MediaView)adLayout.findViewById(R.id.ad_media);
	     AdIconView adIconView = (AdIconView) adLayout.findViewById(R.id.ad_icon_media);

	     // Clearing the container first means repeated calls leave exactly one ad view in it.
	     this.adContainer.removeAllViews();

	     nativeAdView.addView(adLayout);
	     /* Register the ad's clickable views with the native ad view. */
	     nativeAdView.setTitleView(title);
	     nativeAdView.setMediaView(adMedia);
	     nativeAdView.setAdIconView(adIconView);
	     nativeAdView.setCallToActionView(calltoaction);
	     nativeAdView.setDescView(desc);
	     nativeAdView.setNativeAd(AppConstants.nativeAd);

	     // The inflated layout has no layout params until addView into nativeAdView gives it
	     // defaults, so these two lines must stay after that addView.
	     adLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	     adLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

	     RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     adLayoutParams.addRule(RelativeLayout.END_OF);

	     adContainer.addView(nativeAdView, adLayoutParams);
	 }
}
