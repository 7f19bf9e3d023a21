/*
 * Lets the user pick a background image from a grid built from category packs stored as folders
 * under a backgrounds folder on external storage. By default it calls selectCategory for
 * "gradients". That call checks storage permission, then either lists the pack folder if it exists
 * or prompts to download it. Accepting the prompt runs downloadPack, and DownloadTask saves a zip
 * at basePath and starts UnzipTask, which lists the extracted folder into a LocalImageAdapter. The
 * static fields carry the category, the pending download and basePath between these asynchronous
 * steps. Tapping a cell finishes with result code -11 and the cell's image tag under PATH_KEY.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.adapters.LocalImageAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    public static boolean confirmDownload = false;
    /**
     * Category whose images are shown or fetched; UnzipTask reads it after extraction to find the
     * folder to list, so it must be set before a download starts.
     */
    public static String category = "gradients";
    /**
     * Saved on every selectCategory call so that onRequestPermissionsResult can run the same
     * selection again once permission is granted.
     */
    public static String lastCategory = "";
    /**
     * External storage root plus the backgrounds folder, with a trailing slash; set only in
     * downloadPack, and both tasks append file names to it, so they rely on downloadPack having
     * run first.
     */
    public static String basePath;
    ImageView backButton;
    GridView gridView;
    Random random;
    ArrayList imageNames;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Category handed to downloadPack when the user confirms the download prompt (dialog id 2).
     */
    public static String pendingDownload;
    /**
     * Kept as fields so the tasks can update progress on them and dismiss them from onPostExecute.
     */
    private SweetAlertDialog downloadDialog;
    private SweetAlertDialog extractDialog;
    private SweetAlertDialog promptDialog;
    /**
     * Stays null until a pack listing succeeds, which is why loadGradients checks it before
     * notifying.
     */
    LocalImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        random = new Random();
        initViews();
        setupHook();
    }



    private void setupHook() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ad request is made on every resume, and the view is made visible only once an ad
        // has loaded.
        final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridView);

        try {
            // A missing extra reads as 0, so any caller that does not pass 1 gets the gradients
            // path.
            int type = getIntent().getIntExtra(AppConstants.TYPE_KEY, 0);
            if (type == 1) {
                // In this branch the names in the "bg" asset folder are only counted and logged;
                // no adapter is set on the grid.
                String dir = "bg";
                String[] imageList = getAssets().list(dir);
                Log.e("Size", "" + imageList.length);

            } else {
                loadGradients();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void loadGradients() {
        // When the pack is already on disk, selectCategory sets adapter synchronously. When a
        // download is needed, adapter keeps its earlier value (possibly null) until UnzipTask
        // replaces it.
        selectCategory("gradients");
        gridView.setAdapter(adapter);
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // The path comes from the tag on the cell's ImageView, so every cell needs a tag; a null
        // tag makes toString throw a NullPointerException.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                Intent intent = new Intent();
                intent.putExtra(AppConstants.PATH_KEY, imageView.getTag().toString());
                // Uses the custom result code -11 instead of RESULT_OK, so the calling activity
                // must test for -11.
                setResult(-11, intent);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_back == v.getId()) {
            finish();
            return;
        }
    }

    public void selectCategory(String cat) {
        category = cat;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Write your message here.");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BackgroundActivity.confirmDownload = true;
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BackgroundActivity.confirmDownload = false;
                        dialog.cancel();
                    }
                });

        builder.create();


        // Saved before the permission check so that a grant arriving later through
        // onRequestPermissionsResult can repeat this call.
        lastCategory = cat;
        // Without permission, hasStoragePermission starts a request and returns false, so nothing
        // is shown until the user answers.
        if (hasStoragePermission()) {
            try {
                // A missing pack is not downloaded at once: the category is parked in
                // pendingDownload and the prompt's Download button starts the work.
                if (!FileUtils.isDownloaded(category)) {
                    pendingDownload = cat;
                    showSweetDialog(2);
                } else {
                    // Same layout downloadPack and UnzipTask use, e.g. root + "/" +
                    // backgroundsFolder + "/gradients".
                    imageNames = FileUtils.listFiles(new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.backgroundsFolder + "/" + cat));

                    // An empty folder still falls through to build an adapter over the empty list
                    // after the error dialog is shown.
                    if(imageNames.isEmpty())
                    {
                        SweetAlertDialog errorDialog = new SweetAlertDialog(BackgroundActivity.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Storage Error");
                        errorDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at help@studio.example with details and I will help you to solve it.");
                        errorDialog.show();
                    }

                    for(int i=0;i<imageNames.size();i++) Log.e("FONTNAME ", ""+imageNames.get(i));

                    // Passes an empty base path, whereas UnzipTask passes basePath for the same
                    // kind of listing.
                    adapter = new LocalImageAdapter(this, R.layout.item_list_bg_images, imageNames, "");
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {

                // imageNames still holds any earlier list, so if a previous category had loaded,
                // this error dialog is not shown and only the stack trace is printed.
                if(imageNames == null || imageNames.isEmpty())
                {
                    SweetAlertDialog errorDialog = new SweetAlertDialog(BackgroundActivity.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Storage Error");
                    errorDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at help@studio.example with details and I will help you to solve it.");
                    errorDialog.show();
                }
                e.printStackTrace();
            }
        }
    }

    public void downloadPack(String cat) {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.backgroundsFolder + "/");
        // The .nomedia marker tells the media scanner to skip the folder; it is created only when
        // the folder itself is first made.
        if (!folder.exists()) {
            folder.mkdirs();
            try {
                File nomedia = new File(folder, ".nomedia");
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Ends with a slash because the tasks append "downloadedfile.zip" and the category name
        // directly.
        basePath = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.backgroundsFolder + "/";
        // The URL is gradientsUrl + cat + ".zip"; for cat "gradients" that is gradientsUrl +
        // "gradients.zip".
        new DownloadTask().execute(AppConstants.gradientsUrl + cat + ".zip");
    }

    /**
     * Streams the zip at the given URL into basePath. doInBackground returns null on success or
     * the exception text on failure, and onPostExecute chains to UnzipTask only on null.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSweetDialog(0);
        }

        @Override
        protected String doInBackground(String... url) {
            InputStream in = null;
            OutputStream out = null;
            try {
                URL myFileUrl = new URL(url[0]);
                URLConnection connection = myFileUrl.openConnection();
                connection.connect();
                // This is -1 when the server sends no length, which the percentage step below
                // handles.
                int length = connection.getContentLength();
                in = new BufferedInputStream(myFileUrl.openStream(), 8192);
                // Always the same file name, so each download overwrites the previous zip.
                out = new FileOutputStream(basePath + "downloadedfile.zip");

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                publishProgress("0");
                while ((count = in.read(data)) != -1) {
                    total += count;
                    // For example, length 200000 and total 50000 give 5000000 / 200000 = 25. An
                    // unknown length reports 0 throughout. total is a long so total * 100 does not
                    // overflow int on large files.
                    int val = length > 0 ? (int) ((total * 100) / length) : 0;
                    // Published once per chunk of up to 1024 bytes, so large files produce many UI
                    // updates.
                    publishProgress("" + val);
                    out.write(data, 0, count);
                }
                //close streams
                out.flush();
                out.close();
                in.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e);
                return "" + e;
            } finally {
                // After a successful run the streams were already closed above; closing them again
                // here is caught and ignored.
                try { if (out != null) out.close(); } catch (Exception ignored) { }
                try { if (in != null) in.close(); } catch (Exception ignored) { }
            }

            return null;
        }


        protected void onProgressUpdate(String... progress) {
            // Maps the 0–100 percentage to the 0–1 fraction the progress helper takes; 25 becomes
            // 0.25.
            downloadDialog.getProgressHelper().setProgress(Integer.parseInt(progress[0]) / 100f);
            downloadDialog.setTitleText("Downloading gradients - " + Integer.parseInt(progress[0]) + "%");
        }


        protected void onPostExecute(String error) {
            //Close the progress dialog
            if (downloadDialog != null)
                downloadDialog.dismissWithAnimation();
            // A failed download stops the chain here, so unzipping only ever follows a complete
            // download.
            if (error != null) {
                new SweetAlertDialog(BackgroundActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Download Error")
                        .setContentText("The gradients could not be downloaded. Please check your internet connection and try again.")
                        .show();
                return;
            }
            // Only the file name is passed; UnzipTask prefixes basePath.
            new UnzipTask().execute("downloadedfile.zip");

        }
    }

    /**
     * Extracts the downloaded zip into basePath, then lists basePath + category and replaces the
     * grid's adapter and click handler with ones for the new files.
     */
    class UnzipTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSweetDialog(1);
        }

        @Override
        protected String doInBackground(String... zipFile) {
            try {
                File zippedFile = new File(basePath + zipFile[0]);
                // onPostExecute lists basePath + category, so the archive must extract into a
                // folder named after the category.
                FileUtils.unzip(zippedFile, new File(basePath));
            } catch (Exception e) {
                e.printStackTrace();
                return "" + e;
            }
            return null;
        }

        protected void onPostExecute(String error) {
            if (error != null) {
                if (extractDialog != null)
                    extractDialog.dismissWithAnimation();
                new SweetAlertDialog(BackgroundActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Extraction Error")
                        .setContentText("The downloaded gradients could not be extracted. Please try again.")
                        .show();
                return;
            }
            // Uses the static category, which selectCategory set before the prompt was shown.
            imageNames = FileUtils.listFiles(new File(basePath + category));

            adapter = new LocalImageAdapter(BackgroundActivity.this, R.layout.item_list_bg_images, imageNames, basePath);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // When an interstitial is loaded, the result is returned only after the ad
                    // closes; otherwise it is returned at once. view is final so the ad callback
                    // can read its tag later.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                                Intent intent = new Intent();
                                intent.putExtra(AppConstants.PATH_KEY, imageView.getTag().toString());
                                setResult(-11, intent);
                                finish();

                            }
                        });
                    } else {
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                        Intent intent = new Intent();
                        intent.putExtra(AppConstants.PATH_KEY, imageView.getTag().toString());
                        setResult(-11, intent);
                        finish();
                    }
                }
            });

            // Dismissed only after the new adapter is in place, so the grid is already filled when
            // the dialog goes.
            if (extractDialog != null)
                extractDialog.dismissWithAnimation();

        }
    }


    /**
     * id 0 builds the download progress dialog, 1 the extraction dialog and 2 the download prompt.
     * Each is stored in its field and returned, and any other id returns null.
     */
    public SweetAlertDialog showSweetDialog(int id) {
        switch (id) {
            case 0:
                downloadDialog = new SweetAlertDialog(BackgroundActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                downloadDialog.setTitleText("Downloading gradients...");
                downloadDialog.getProgressHelper().stopSpinning();
                // Not cancelable, so the user cannot close it while a task is still writing into
                // it.
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                return downloadDialog;
            case 1:
                extractDialog = new SweetAlertDialog(BackgroundActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                extractDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                extractDialog.setTitleText("Extracting..");
                extractDialog.setContentText("Extracting files. Please wait...");
                extractDialog.setCancelable(false);
                extractDialog.show();
                return extractDialog;

            case 2: {
                promptDialog = new SweetAlertDialog(BackgroundActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Gradients Download")
                        .setContentText("Do you want to download the fonts ?")
                        .setConfirmText("Download")
                        .setCancelText("Cancel")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // Reads the static pendingDownload rather than a captured value,
                                // so it downloads whatever category was parked last.
                                downloadPack(pendingDownload);
                                sDialog.dismissWithAnimation();
                            }
                        });
                promptDialog.show();
                return promptDialog;
            }
        }
        return null;
    }

    /**
     * Returns whether writing to external storage is allowed. As a side effect, on API 23 and up
     * it requests the permission when missing, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean hasStoragePermission() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request code 777 must match the check in onRequestPermissionsResult.
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 777);
                return false;
            }
            return true;
        } else {
            // Below API 23 the permission is granted at install time, so no runtime check is
            // needed.
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 777) {
            // An empty result array, as from an interrupted request, is treated as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();
                // Repeats the selection that was blocked by the missing permission.
                selectCategory(lastCategory);
            }
        }
    }
}
