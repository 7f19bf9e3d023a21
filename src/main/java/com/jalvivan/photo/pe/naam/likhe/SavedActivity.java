/*
 * Shows a saved image whose file path arrives in the "PATH" intent extra, offers four share
 * buttons, and fills a grid of promoted apps whose taps open a store listing. onCreate works in a
 * fixed order: it first tries to show a native ad that an earlier screen stored in AppConstants,
 * and hides the grid when that ad exists. It then loads the image preview, attaches this activity
 * as the click listener and refreshes or reuses the shared AppConstants.appList for the grid. In
 * onClick, the first three buttons share the file at savedPath through the FileProvider authority,
 * while the fourth shares the cached images/image.png through a chooser.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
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
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;

import java.io.File;

public class SavedActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * All four share buttons route to this activity's onClick, while savedImage only displays the
     * file.
     */
    ImageView facebookButton,instagramButton,whatsappButton,moreButton,savedImage;
    /**
     * Set once in onCreate and used only for the preview, because each share case builds its own
     * content Uri from savedPath.
     */
    Uri imageUri;
    File savedFile;
    String savedPath;
    GridView adGridView;
    com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter adapter;
    /**
     * Ad state filled only when showStoredNativeAd finds both AppConstants.nativeAd and
     * AppConstants.nativeAdInfo non-null; otherwise these fields stay null.
     */
    private AdInfo adInfo;
    private NativeAdView nativeAdView;
    private RelativeLayout nativeAdContainer;
    private View nativeAdLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // The grid must be looked up before showStoredNativeAd, which hides it when a stored native
        // ad is shown.
        adGridView = (GridView) findViewById(R.id.adView);

        showStoredNativeAd();

        // If the "PATH" extra is missing, savedPath is null and new File(null) throws a
        // NullPointerException, ending onCreate before the buttons are wired.
        savedPath = getIntent().getStringExtra("PATH");
        savedFile = new File(savedPath);

        facebookButton = (ImageView) findViewById(R.id.shareFacebook);
        instagramButton = (ImageView) findViewById(R.id.shareInstagram);
        whatsappButton = (ImageView) findViewById(R.id.shareWhatsapp);
        moreButton = (ImageView) findViewById(R.id.shareMore);
        savedImage = (ImageView) findViewById(R.id.savedImage);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = Uri.parse(savedFile.toString());
        }else{
            imageUri = Uri.fromFile(savedFile);
        }
        savedImage.setImageURI(imageUri);

        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // The shared list is refreshed through AppDataManager only when it already holds entries,
        // and init must run before refresh. A null list throws at size(), and the exception is
        // printed so the screen still opens.
        try {
            if (com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList.size() > 0) {
                AppDataManager.getInstance().init(this);
                AppDataManager.getInstance().refresh();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        try {
            // When the list is empty but not null, it is replaced by whatever the manager
            // currently holds, so the grid can still show apps after an earlier empty load.
            if (com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList != null &&
                    com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList.size() <= 0) {
                com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList = AppDataManager.getInstance().getApps();
            }

            adapter = new com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter(this, com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList, 6);
            // The adapter is bound even when showStoredNativeAd has set the grid to GONE, so the
            // grid stays populated but invisible.
            adGridView.setAdapter(adapter);
            adGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view){
        switch(view.getId()) {
            // Each direct share turns savedPath into a content Uri through the FileProvider
            // authority and pins the intent to one package. The catch turns a missing app, or
            // getUriForFile rejecting a path outside the provider's roots, into the same toast.
            case R.id.shareFacebook:
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    Uri uri = FileProvider.getUriForFile(this, "com.jalvivan.photo.pe.naam.likhe.provider", new File(savedPath));
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SavedActivity.this, "Facebook app not found" , Toast.LENGTH_SHORT).show();
                }
                break;

            // Same steps as the case above, with a different target package and toast text.
            case R.id.shareInstagram:
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    Uri uri = FileProvider.getUriForFile(this, "com.jalvivan.photo.pe.naam.likhe.provider", new File(savedPath));
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(SavedActivity.this, "Instagram app not found", Toast.LENGTH_SHORT).show();
                }
                break;

            // Same steps again, pinned to a third package.
            case R.id.shareWhatsapp:
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    Uri uri = FileProvider.getUriForFile(this, "com.jalvivan.photo.pe.naam.likhe.provider", new File(savedPath));
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(SavedActivity.this, "Whatsapp not found", Toast.LENGTH_SHORT).show();
                }
                break;

            // Unlike the three cases above, this one shares the fixed cache file images/image.png
            // rather than savedPath. It grants read permission on the Uri and lets the chooser
            // offer every app that accepts the reported type.
            case R.id.shareMore:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File imagePath = new File(App.appContext.getCacheDir(), "images");
                    Uri sharingUri = FileProvider.getUriForFile(this, "com.jalvivan.photo.pe.naam.likhe.provider", new File(imagePath, "image.png"));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The provider's getType derives the MIME type from the file extension, so
                    // image.png is reported as a PNG image.
                    shareIntent.setDataAndType(sharingUri, getContentResolver().getType(sharingUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, sharingUri);
                    startActivity(Intent.createChooser(shareIntent, "Share Your Name Art"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SavedActivity.this, "Could not share file. Try again.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renders the native ad stored by an earlier screen into native_ad_container. When either
     * stored object is null, nothing changes and the promoted-app grid stays visible.
     */
    private void showStoredNativeAd() {

        if (com.jalvivan.photo.pe.naam.likhe.config.AppConstants.nativeAd != null && com.jalvivan.photo.pe.naam.likhe.config.AppConstants.nativeAdInfo != null) {
            adInfo = com.jalvivan.photo.pe.naam.likhe.config.AppConstants.nativeAdInfo;
            adGridView.setVisibility(View.GONE);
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
            // Clearing the container first keeps at most one ad view inside it, even if this
            // method runs again.
            nativeAdContainer.removeAllViews();
            nativeAdView.addView(nativeAdLayout);
            // The title, media, icon, button and description views are registered on the ad view
            // before setNativeAd hands it the stored ad object.
            nativeAdView.setTitleView((ad_title));
            nativeAdView.setMediaView(ad_media);
            nativeAdView.setAdIconView(adIconView);
            nativeAdView.setCallToActionView(ad_btn);
            nativeAdView.setDescView(ad_desc);
            nativeAdView.setNativeAd(com.jalvivan.photo.pe.naam.likhe.config.AppConstants.nativeAd);
            // These edits must come after addView. The layout was inflated without a parent, so
            // its layout params are null until addView supplies defaults, and reading them earlier
            // would throw.
            nativeAdLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            nativeAdLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayoutParams.addRule(RelativeLayout.END_OF);
            nativeAdContainer.addView(nativeAdView, adLayoutParams);
        }
    }
}
