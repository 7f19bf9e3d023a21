/*
 * Sticker picker. Each category button calls loadCategory, which first checks the storage
 * permission. It then lists that category's files from the sticker folder on external storage into
 * the grid, or, when the folder is missing, asks whether to download it. A confirmed download runs
 * DownloadTask, which saves a zip from AppConstants.stickersUrl into storageDir, and on success
 * chains ExtractTask, which unzips it and fills the grid; each step shows its own dialog, held in
 * a field so it can be dismissed later. Tapping a sticker returns its file path to the caller
 * under AppConstants.IMAGE_PATH_KEY. The static category and directory fields carry state between
 * these steps and across the permission callback.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.adapters.LocalFileAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * This activity is for selecting stickers for users
 * 
 */

public class SymbolActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * storageDir is set by downloadStickers before either task reads it; currentCategory picks the
     * folder that extraction lists and that redownload targets; lastCategory is reloaded after a
     * permission grant; downloadCategory is what the confirm dialog downloads.
     */
    public static String storageDir, currentCategory, lastCategory = "", downloadCategory;
    ArrayList symbols;
    GridView gridView;
    LocalFileAdapter adapter;
    private SweetAlertDialog downloadDialog, extractDialog, confirmDialog;
    /**
     * Set only by the Yes/No buttons of the dialog that loadCategory builds.
     */
    public static boolean addMessage = false;

    /**
     * loadCategory shows this only when it is non-null and already loaded.
     */
    InterstitialAd interstitialAd;

    //Buttons
    ImageView backButton, coolButton, coupleButton, extraButton, heartButton, featherButton, strokeButton,
            splashButton, speechButton, foodButton, ganeshaButton, hanumanButton, doodleButton,
            krishnaButton, bharatButton, shivaButton, mataButton, birdsButton, butterfliesButton, flowersButton,
            wishesButton, redownloadButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_symbol);

        /* binding buttons */
        bindButtons();

        setupGrid();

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

        // Each resume sends a new ad request, and the view is made visible only once an ad has
        // loaded.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupGrid() {

        gridView = (GridView) findViewById(R.id.gridView);

        /* Load category and set listeners. */
        loadCategory("birds");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	Log.e("NO ADMOB", "In here " + AppConstants.adCounter);

                // Picking a sticker resets the interstitial counter that loadCategory increments.
                AppConstants.adCounter = 0;

                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                // The file path is carried in the tag of the item's image view, so the adapter
                // must set that tag for every cell.
                String filePath = imageView.getTag().toString();

                Intent returnIntent = new Intent();
                returnIntent.putExtra(AppConstants.IMAGE_PATH_KEY, filePath);
                // RESULT_OK plus the path is what the calling activity receives once this screen
                // finishes.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    private void bindButtons() {

        //Buttons
        backButton = (ImageView) findViewById(R.id.iv_back);
        coolButton = (ImageView) findViewById(R.id.iv_cool);
        coupleButton = (ImageView) findViewById(R.id.iv_couple);
        extraButton = (ImageView) findViewById(R.id.iv_extra);
        heartButton = (ImageView) findViewById(R.id.iv_heart);
        featherButton  = (ImageView) findViewById(R.id.iv_feather);
        strokeButton  = (ImageView) findViewById(R.id.iv_stroke);
        splashButton  = (ImageView) findViewById(R.id.iv_splash);
        speechButton  = (ImageView) findViewById(R.id.iv_speech);
        foodButton = (ImageView) findViewById(R.id.iv_food);
        ganeshaButton = (ImageView) findViewById(R.id.iv_ganesha);
        hanumanButton = (ImageView) findViewById(R.id.iv_hanuman);
        doodleButton = (ImageView) findViewById(R.id.iv_doodle);
        krishnaButton = (ImageView) findViewById(R.id.iv_krishna);
        bharatButton = (ImageView) findViewById(R.id.iv_bharat);
        shivaButton = (ImageView) findViewById(R.id.iv_shiva);
        mataButton = (ImageView) findViewById(R.id.iv_mata);
        birdsButton = (ImageView) findViewById(R.id.iv_birds);
        butterfliesButton = (ImageView) findViewById(R.id.iv_butterflies);
        flowersButton = (ImageView) findViewById(R.id.iv_flowers);
        wishesButton = (ImageView) findViewById(R.id.iv_wishes);
        redownloadButton = (ImageView) findViewById(R.id.iv_redownload);

        coolButton.setOnClickListener(this);
        coupleButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        heartButton.setOnClickListener(this);
        featherButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        splashButton.setOnClickListener(this);
        foodButton.setOnClickListener(this);
        speechButton.setOnClickListener(this);
        ganeshaButton.setOnClickListener(this);
        hanumanButton.setOnClickListener(this);
        doodleButton.setOnClickListener(this);
        bharatButton.setOnClickListener(this);
        krishnaButton.setOnClickListener(this);
        shivaButton.setOnClickListener(this);
        mataButton.setOnClickListener(this);
        redownloadButton.setOnClickListener(this);
        birdsButton.setOnClickListener(this);
        butterfliesButton.setOnClickListener(this);
        wishesButton.setOnClickListener(this);
        flowersButton.setOnClickListener(this);

    }

    /**
     * currentCategory and lastCategory are set before the permission check, so a grant that
     * arrives later can rerun this method with the same category.
     */
    public void loadCategory(String category) {

        currentCategory = category;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Write your message here.");
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addMessage = true;
                dialog.cancel();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addMessage = false;
                dialog.cancel();
            }
        });

        builder.create();

        /* Store the latest selected category */
        lastCategory = category;

        // When this returns false, the permission request has just been started and nothing loads
        // now; onRequestPermissionsResult later calls loadCategory(lastCategory).
        if(checkStoragePermission()){

            try {
                /* If the category is not present in the local storage then download it, else load it. */
                if(FileUtils.categoryExists(category)==false){
                    downloadCategory = category;
                    createDialog(2);
                }else{
                    // The counter counts local category loads. For example, starting from 0, the
                    // first two loads raise it to 2, the third shows the interstitial if one is
                    // loaded and resets it to 0, and the increment below then makes it 1.
                    if(AppConstants.adCounter >= 2) {
                        if(interstitialAd != null) {
                            if(interstitialAd.isLoaded()) {
                                AppConstants.adCounter = 0;
                                interstitialAd.show();
                            }
                        }
                    }

                    AppConstants.adCounter = AppConstants.adCounter + 1;
                    symbols = FileUtils.listFiles(
                            new File(Environment.getExternalStorageDirectory().toString() + "/"
                                    + AppConstants.stickersDir + "/" + category));
                    // An empty folder shows the storage error dialog, but the grid still gets an
                    // adapter for the empty list.
                    if(symbols.isEmpty()){
                    	SweetAlertDialog errorDialog = new SweetAlertDialog(SymbolActivity.this, SweetAlertDialog.ERROR_TYPE);
        				errorDialog.setTitleText("Storage Error");
        				errorDialog.setContentText("You may have moved the app to a SD card or there is no " +
        									"space on your phone. This is a problem with the OS or " +
        									"the hardware, the app is running without error. Email" +
        									" me at support@example.com with details and I will " +
        									"help you to solve it.");
        				errorDialog.show();
                    }
                    // An empty string is passed as the last adapter argument here, while
                    // loadSymbols passes storageDir for freshly extracted files.
                    adapter = new LocalFileAdapter(this, R.layout.item_list_symbols, symbols, "");
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch(Exception e){
            	// In the failure path the error dialog appears only when symbols is still null or
            	// empty; if it holds an earlier category's list, only the stack trace is printed.
            	if(symbols==null || symbols.isEmpty()){
            		SweetAlertDialog errorDialog = new SweetAlertDialog(SymbolActivity.this, SweetAlertDialog.ERROR_TYPE);
    				errorDialog.setTitleText("Storage Error");
    				errorDialog.setContentText("You may have moved the app to a SD card or there is no " +
    									"space on your phone. This is a problem with the OS or " +
    									"the hardware, the app is running without error. Email" +
    									" me at support@example.com with details and I will " +
    									"help you to solve it.");
    				errorDialog.show();
            	}
                e.printStackTrace();
            }

        }

    }

    /**
     * The sticker root and its .nomedia file are created only when the folder does not exist yet;
     * by the Android convention, .nomedia keeps media scanners from indexing the folder.
     */
    public void downloadStickers(String category){
        File docsFolder = new File(Environment.getExternalStorageDirectory().toString() + "/"
                + AppConstants.stickersDir +"/");
        if (!docsFolder.exists()) {
            docsFolder.mkdirs();
            try {
                File nomedia = new File(docsFolder, ".nomedia");
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // storageDir ends with "/" so that file and folder names can be appended directly, as in
        // storageDir + "downloadedfile.zip".
        storageDir = Environment.getExternalStorageDirectory().toString() + "/"
                + AppConstants.stickersDir + "/";

        /* Initiate the download*/
        new DownloadTask().execute(AppConstants.stickersUrl + category + ".zip");
    }


    /* AsyncTask for downloading the zip file; its result is null, or the error when the download failed */
    class DownloadTask extends AsyncTask<String,String,String> {

        /**
         * Runs on a background thread; onPreExecute, onProgressUpdate and onPostExecute run on the
         * main thread, which is why the dialog calls stay in those.
         */
        @Override
        protected String doInBackground(String... url) {
            return downloadFile(url);
        }

        @Override
        protected void onPostExecute(String res) {
            onDownloadFinished(res);
        }

        @Override
        protected void onProgressUpdate(String... progress){
            updateProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createDialog(0);
        }

        protected String downloadFile(String... url){
            InputStream in = null;
            OutputStream out = null;
            try{
                URL fileUrl = new URL(url[0]);
                URLConnection ucon  = fileUrl.openConnection();
                ucon.connect();

                // getContentLength returns -1 when the server does not report a size, and the
                // progress formula below guards against that.
                int length = ucon.getContentLength();

                in = new BufferedInputStream(fileUrl.openStream(), 8192);
                // The same file name is used for every category, so each download overwrites the
                // previous zip.
                out = new FileOutputStream(storageDir+"downloadedfile.zip");

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                /* Update progress. */
                publishProgress("0");
                while ((count = in.read(data)) != -1) {
                    total += count;
                    /* Update progress. */
                    publishProgress(""+(length > 0 ? (int)((total*100)/length) : 0));
                    out.write(data, 0, count);
                }
                out.flush();
                out.close();
                in.close();
            }catch(Exception e){
                Log.e("Error: ", "" + e);
                // A non-null string result signals failure to onDownloadFinished, which then shows
                // the error instead of extracting.
                return "" + e;
            }finally{
                try { if (out != null) out.close(); } catch (Exception ignored) { }
                try { if (in != null) in.close(); } catch (Exception ignored) { }
            }
            return null;
        }

        protected void updateProgress(String... progress){
            // The percent text is parsed back to an int and scaled to the 0..1 range, so "25"
            // becomes 0.25 on the progress wheel and 25% in the title.
            downloadDialog.getProgressHelper().setProgress(Integer.parseInt(progress[0]) / 100f);
            downloadDialog.setTitleText("Downloading stickers - "+Integer.parseInt(progress[0])+"%");
        }

        /**
         * On success extraction is chained here, on the main thread, with the zip name relative to
         * storageDir.
         */
        protected void onDownloadFinished(String res){
            if(downloadDialog != null){
                downloadDialog.dismissWithAnimation();
            }
            if(res != null){
                new SweetAlertDialog(SymbolActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Download Error")
                        .setContentText("The stickers could not be downloaded. Please check your internet connection and try again.")
                        .show();
                return;
            }
            /* Extract the downloaded file */
            new ExtractTask().execute("downloadedfile.zip");
        }

    }


    /* AsyncTask for extracting the downloaded zip file; its result is null, or the error when the extraction failed */
    class ExtractTask extends AsyncTask<String,Object,String> {

        @Override
        protected String doInBackground(String... url) {
            return extractZip(url);
        }

        @Override
        protected void onPostExecute(String res) {
            loadSymbols(res);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createDialog(1);
        }

        /**
         * loadSymbols afterwards lists storageDir + currentCategory, so the archive's entries must
         * unpack into a folder with exactly the category name.
         */
        protected String extractZip(String... url){
            try {
                FileUtils.unzip(new File(storageDir + url[0]),
                        new File(storageDir));
            } catch (Exception e) {
                e.printStackTrace();
                return "" + e;
            }
            return null;
        }

        /**
         * On failure the extract dialog is dismissed before the error is shown; on success the
         * grid is rebuilt from currentCategory and the dialog is dismissed only after that
         * attempt.
         */
        protected void loadSymbols(String res){
            if(res != null){
                if(extractDialog != null){
                    extractDialog.dismissWithAnimation();
                }
                new SweetAlertDialog(SymbolActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Extraction Error")
                        .setContentText("The downloaded stickers could not be extracted. Please try again.")
                        .show();
                return;
            }
            try {
                symbols = FileUtils.listFiles(
                        new File(storageDir + currentCategory));
                adapter = new LocalFileAdapter(SymbolActivity.this, R.layout.item_list_symbols, symbols, storageDir);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(extractDialog != null){
                extractDialog.dismissWithAnimation();
            }
        }
    }

    /**
     * Type 0 builds the download progress dialog, type 1 the extraction dialog and type 2 the
     * download confirmation; each is stored in its field for later dismissal, and any other type
     * returns null.
     */
    public SweetAlertDialog createDialog(int type) {

        SweetAlertDialog dialog = null;

        switch(type){
            case 0:
                downloadDialog = new SweetAlertDialog(SymbolActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                // Stopping the spin lets the percentages that updateProgress sets drive the wheel
                // as determinate progress.
                downloadDialog.getProgressHelper().stopSpinning();
                downloadDialog.setTitleText("Downloading stickers...");
                // Not cancelable, so the dialog cannot be dismissed while the task behind it is
                // still running.
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                dialog = downloadDialog;
                break;
            case 1:
                extractDialog = new SweetAlertDialog(SymbolActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                extractDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                extractDialog.setTitleText("Extracting..");
                extractDialog.setContentText("Extracting files. Please wait...");
                extractDialog.setCancelable(false);
                extractDialog.show();
                dialog = extractDialog;
                break;
            case 2:
            	confirmDialog = new SweetAlertDialog(SymbolActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Sticker Download")
                        .setContentText("Do you want to download the stickers ?")
                        .setConfirmText("Download")
                        .setCancelText("Cancel")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismissWithAnimation();
							}
						})
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // downloadCategory is read when Download is tapped, so it holds
                                // whichever category last opened this dialog.
                                downloadStickers(downloadCategory);
                                sDialog.dismissWithAnimation();
                            }
                        });
            	confirmDialog.show();
            	dialog = confirmDialog;
                break;
        }

        return dialog;
    }

    @Override
    public void onClick(View view) {

        // Each button maps to a category name that must match both the local folder name and the
        // zip name on the server; some differ from the button's name, for example the cool button
        // loads "various".
        if(R.id.iv_cool == view.getId()) {
            loadCategory("various");
        } else if(R.id.iv_couple == view.getId()) {
            loadCategory("lovers");
        } else if(R.id.iv_extra == view.getId()) {
            loadCategory("emojis");
        } else if(R.id.iv_feather == view.getId()) {
            loadCategory("feathers");
        } else if(R.id.iv_heart == view.getId()) {
            loadCategory("heart");
        } else if(R.id.iv_stroke == view.getId()) {
            loadCategory("strokes");
        } else if(R.id.iv_splash == view.getId()) {
            loadCategory("splash");
        } else if(R.id.iv_food == view.getId()) {
            loadCategory("food");
        } else if(R.id.iv_speech == view.getId()) {
            loadCategory("speechbubbles");
        } else if(R.id.iv_doodle == view.getId()) {
            loadCategory("doodles");
        } else if(R.id.iv_ganesha == view.getId()) {
            loadCategory("ganesha");
        } else if(R.id.iv_hanuman == view.getId()) {
            loadCategory("hanuman");
        } else if(R.id.iv_bharat == view.getId()) {
            loadCategory("india");
        } else if(R.id.iv_krishna == view.getId()) {
            loadCategory("krishna");
        } else if(R.id.iv_mata == view.getId()) {
            loadCategory("mata");
        } else if(R.id.iv_shiva == view.getId()) {
            loadCategory("shiva");
        } else if(R.id.iv_redownload == view.getId()) {
            // Redownload opens the confirm dialog for the current category even when its files
            // already exist locally.
            downloadCategory = currentCategory;
            createDialog(2);
        } else if(R.id.iv_birds == view.getId()) {
            loadCategory("birds");
        } else if(R.id.iv_flowers == view.getId()) {
            loadCategory("flowers");
        } else if(R.id.iv_wishes == view.getId()) {
            loadCategory("wish");
        } else if(R.id.iv_butterflies == view.getId()) {
            loadCategory("butterflies");
        } else if(R.id.iv_back == view.getId()) {
            finish();
        }

    }


    /**
     * Below API 23 this always returns true; from 23 on, a missing grant starts the request with
     * code 777 and returns false, and onRequestPermissionsResult continues from there.
     */
    private boolean checkStoragePermission(){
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
            case 777: { // Storage permission

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(SymbolActivity.this, "Permission Access Success", Toast.LENGTH_SHORT).show();
                    // After a grant, the category the user asked for before the prompt is loaded
                    // again from lastCategory.
                    loadCategory(lastCategory);

                } else {

                    Toast.makeText(SymbolActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();

                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
