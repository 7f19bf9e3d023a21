/*
 * Full-screen dialog listing other apps in a grid, with yes and no buttons; yes returns result
 * code -15 and no returns nothing, and both finish the activity. The list comes from
 * AppConstants.appList, fetched from AppDataManager only while that list is empty. Tapping a cell
 * opens the store page for the package name shown in that cell's appURL text.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.apps.AppAdapter;

public class AppWall extends Activity {

    AppAdapter appAdapter;

    GridView appGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // The shared list is fetched only once while it is empty; a failed fetch is printed
            // and leaves the grid with whatever the list already holds.
            if (AppConstants.appList.size() <= 0) {
                try {
                    AppConstants.appList = AppDataManager.getInstance().getApps();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            // The activity has no layout of its own; this translucent full-screen dialog is the
            // whole screen, and making it non-cancelable means only its two buttons close it.
            final Dialog adDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            adDialog.setContentView(R.layout.adexit);
            adDialog.setCancelable(false);
            TextView btnYes = (TextView) adDialog.findViewById(R.id.btnYes);
            TextView btnNo = (TextView) adDialog.findViewById(R.id.btnNo);


            appAdapter = new AppAdapter(this, AppConstants.appList);
            appGrid = (GridView) adDialog.findViewById(R.id.adView);
            appGrid.setAdapter(appAdapter);

            // listern to gridview items click
            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    TextView appURL = (TextView) view.findViewById(R.id.appURL);
                    String extApp = appURL.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + extApp));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + extApp)));
                    }

                }
            });


            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent returnIntent = new Intent();
                    // -15 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
                    // spot this choice; the no button sets no result, so the caller gets
                    // RESULT_CANCELED.
                    setResult(-15, returnIntent);
                    adDialog.dismiss();
                    finish();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adDialog.dismiss();
                    finish();
                }
            });

            adDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }
}
