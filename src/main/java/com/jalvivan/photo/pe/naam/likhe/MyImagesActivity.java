/*
 * Lists the files in the AppConstants.myImagesDir folder of external storage and lets the user
 * share one. The list is rebuilt in onResume, so files saved on other screens appear on return.
 * Tapping a row sends the file through a FileProvider content URI in an ACTION_SEND chooser, and
 * the back button closes the screen.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvivan.photo.pe.naam.likhe.adapters.FileGridAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;

import java.io.File;

public class MyImagesActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView backButton;

    ListView imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_images); //layout xml (content view)

        // Bind all views
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up images added while this screen was in
        // the background.
        loadImages();
    }

    private void loadImages()
    {
        // Get the files in the directory
        String imagesPath = Environment.getExternalStorageDirectory().toString() + "/"+ AppConstants.myImagesDir;
        File folder = new File(imagesPath);
        // listFiles returns null when the folder is missing or unreadable; the early return then
        // keeps any adapter already set.
        final File[] files = folder.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
        }

        // The adapter and the click handler share the same files array, so a row position indexes
        // files directly.
        FileGridAdapter adapter = new FileGridAdapter(this, R.layout.item_my_images, files);
        imageList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        imageList.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                        // The authority must match the FileProvider declared for the app, or
                        // getUriForFile throws.
                        String authority = "com.jalvivan.photo.pe.naam.likhe.provider";
                        Uri contentUri = FileProvider.getUriForFile(MyImagesActivity.this, authority, files[position]);
                        targetShareIntent.setType("image/*");
                        // The read grant lets the receiving app open the content URI without
                        // storage permission.
                        targetShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        targetShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);


                        startActivity(Intent.createChooser(targetShareIntent, "Share Name Art"));
                    }
                }
        );
    }

    private void bindViews() {
        // bind each view part by ID
        backButton = (ImageView)this.findViewById(R.id.iv_back);

        imageList = (ListView)this.findViewById(R.id.listView);


        // bind click listeners to the views
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed to this listener.
        if (R.id.iv_back == v.getId()) {
            finish();
        }
    }
}
