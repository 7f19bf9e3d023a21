/*
 * Previews and shares the cached image images/image.png. A single ACTION_SEND intent is built once
 * in onCreate and reused by every share button, and onClick changes only its target package before
 * starting it. The screen also fills the same promoted-app grid as the saved-image screen, using
 * the shared AppConstants.appList refreshed through AppDataManager.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;

import java.io.File;

public class SharingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView facebookButton,instagramButton,whatsappButton,moreButton,savedImage;
    /**
     * Built once in onCreate and changed by each click. A package set by one click persists into
     * the next, which is why the chooser case clears it.
     */
    Intent shareIntent;
    GridView adGridView;
    com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        setupViews();
        facebookButton = (ImageView) findViewById(R.id.shareFacebook);
        instagramButton = (ImageView) findViewById(R.id.shareInstagram);
        whatsappButton = (ImageView) findViewById(R.id.shareWhatsapp);
        moreButton = (ImageView) findViewById(R.id.shareMore);
        savedImage = (ImageView) findViewById(R.id.savedImage);

        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        shareIntent = new Intent(Intent.ACTION_SEND);
        File imagePath = new File(App.appContext.getCacheDir(), "images");
        Uri sharingUri = FileProvider.getUriForFile(this, "com.jalvivan.photo.pe.naam.likhe.provider", new File(imagePath, "image.png"));
        // The preview and the shared stream use the same content Uri, so what the user sees is
        // exactly what is sent.
        savedImage.setImageURI(sharingUri);
        // The read grant lets the receiving app open the content Uri, which it could not read
        // through the provider without it.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(sharingUri, getContentResolver().getType(sharingUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, sharingUri);

        try {
            // A null appList throws at this first size() call. The outer catch prints it, and the
            // grid is then never looked up or bound.
            if (com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList.size() > 0) {
                AppDataManager.getInstance().init(this);
                AppDataManager.getInstance().refresh();
            }

            // An empty list is replaced by the manager's current apps. A failure there is
            // swallowed, so the grid is still built from the old list.
            if (com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList.size() <= 0) {
                try {
                    com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList = AppDataManager.getInstance().getApps();
                } catch (Exception e) {

                }
            }

            adapter = new com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter(this, com.jalvivan.photo.pe.naam.likhe.config.AppConstants.appList, 6);
            // Here the grid is looked up only inside the try, so an earlier exception leaves
            // adGridView null.
            adGridView = (GridView) findViewById(R.id.adView);
            adGridView.setAdapter(adapter);
            adGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The store package id comes from the tapped cell's appURL text. The market:
                    // link is tried first and the web store URL is the fallback.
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

    private void setupViews() {
    }

    @Override
    public void onClick(View view){
        // Each direct case pins the shared intent to one package. startActivity throws when no
        // activity in that package accepts the intent, and the catch shows a toast.
        switch(view.getId()) {
            case R.id.shareFacebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SharingActivity.this, "Facebook app not found" , Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.shareInstagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(SharingActivity.this, "Instagram app not found", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.shareWhatsapp:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(SharingActivity.this, "Whatsapp not found", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.shareMore:
                try {
                    // Clearing the package undoes an earlier direct-share click; otherwise the
                    // chooser would resolve only within that one pinned package.
                    shareIntent.setPackage(null);
                    startActivity(Intent.createChooser(shareIntent, "Share Your Name Art"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SharingActivity.this, "Could not share file. Try again.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
