/*
 * Lets the user pick a frame image from one of four categories and returns its path to the calling
 * activity. A category tap runs showFrames, which first checks storage permission. If the category
 * folder is missing, it offers a download, and downloadFrames then chains DownloadTask (fetch the
 * zip to storage) into ExtractTask (check and unzip), whose completion fills the grid. The static
 * fields selectedFrame, pendingFrame, lastFrame and storagePath carry state between these steps
 * and the permission callback, so downloadFrames must set storagePath before either task runs. A
 * grid tap puts the chosen file path into the result intent and finishes.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.Manifest;
import android.app.Activity;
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
import com.jalvivan.photo.pe.naam.likhe.adapters.LocalImageAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FrameActivity extends AppCompatActivity implements View.OnClickListener {
    InterstitialAd interstitialAd;
	private SweetAlertDialog downloadDialog;
	private SweetAlertDialog extractDialog;
	private SweetAlertDialog confirmDialog;
	GridView gridView;
	/**
	 * Category currently shown; ExtractTask lists storagePath plus this name after unzipping, and
	 * the redownload button reuses it.
	 */
	public static String selectedFrame;
	/**
	 * External-storage backgrounds folder with a trailing separator, assigned in downloadFrames;
	 * every download and extraction path is built from it.
	 */
	public static String storagePath;
	
	LocalImageAdapter adapter;
    ArrayList frameFiles;
    ImageView redownloadButton;
    public static boolean messageConfirmed = false;
    /**
     * Category that the confirm dialog downloads when its Download button is pressed.
     */
    public static String pendingFrame;
    /**
     * Last requested category, which onRequestPermissionsResult replays once storage access is
     * granted.
     */
    public static String lastFrame = "";

    ImageView simpleFrameView;
    ImageView flowerFrameView;
    ImageView luxuryFrameView;
    ImageView loveFrameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //define layout
        setContentView(R.layout.activity_frame);

        bindViews();
        setupGrid();


	}

    private void setupGrid() {
        // Found before showFrames runs, because showFrames sets its adapter.
        gridView = (GridView) findViewById(R.id.gridView);

        //show the simple frames first
        showFrames("simpleframe");

        // set item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Grid taps also count toward the interstitial threshold checked in showFrames.
                AppConstants.clickCount++;
                Log.e("NO AD", "In here "+AppConstants.clickCount);

                // Get the ImageView to get the tag
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                Intent returnIntent = new Intent();
                // The path is the tag on the item's ImageView; the caller reads it under
                // AppConstants.PATH_KEY.
                returnIntent.putExtra(AppConstants.PATH_KEY, imageView.getTag().toString());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            }
        });
    }

    private void bindViews() {
        redownloadButton = (ImageView) findViewById(R.id.iv_redownload);
        simpleFrameView = (ImageView) findViewById(R.id.iv_simple_frame);
        flowerFrameView = (ImageView) findViewById(R.id.iv_flower_frame);
        luxuryFrameView = (ImageView) findViewById(R.id.iv_luxury_frame);
        loveFrameView = (ImageView) findViewById(R.id.iv_love_frame);
        simpleFrameView.setOnClickListener(this);
        loveFrameView.setOnClickListener(this);
        luxuryFrameView.setOnClickListener(this);
        flowerFrameView.setOnClickListener(this);
        redownloadButton.setOnClickListener(this);

    }

    /**
     * Records the category, then with permission either opens the download confirmation (category
     * not downloaded) or lists that category's folder under the external backgrounds folder into
     * the grid. Without permission it only requests it and returns; the permission callback
     * re-enters here with lastFrame.
     */
    public void showFrames(String frameName) {
		selectedFrame = frameName;

        // Message
        AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this);
        builder.setMessage("Write your message here.");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        messageConfirmed = true;
                        dialogInterface.cancel();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        messageConfirmed = false;
                        dialogInterface.cancel();
                    }
                });
        builder.create();


        // Saved before the permission check so the permission callback can repeat this call after
        // a grant.
        lastFrame = frameName;
        //permission check
        if (hasStoragePermission()) {
		try {
			
//If frame is not downloaded
            if (!FileUtils.isDownloaded(frameName)) {
                // The confirm dialog's Download button downloads this name.
                pendingFrame = frameName;
                createDialog(2);


            } else {
                // At a count of two or more, a loaded interstitial is shown. The counter resets
                // only when the ad is actually shown, so it keeps rising while none is ready;
                // after a show it goes to 0 and the increment below makes it 1.
                if (AppConstants.clickCount >= 2) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        AppConstants.clickCount = 0;
                        interstitialAd.show();
                    }
                }


                // If frame already exists load frames
                AppConstants.clickCount++;
                frameFiles = FileUtils.listFiles(new File(Environment
                        .getExternalStorageDirectory().toString()
                        + "/"
                        + AppConstants.backgroundsFolder
                        + "/"
                        + frameName));
                // A folder that exists but holds no files gets the error dialog, yet the grid is
                // still given the empty list.
                if (frameFiles.isEmpty()) {
                    SweetAlertDialog errorDialog = new SweetAlertDialog(FrameActivity.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Storage Error");
                    errorDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at support@photoapp.example with details and I will help you to solve it.");
                    errorDialog.show();
                }

                adapter = new LocalImageAdapter(FrameActivity.this,
                        R.layout.item_list_bg_images, frameFiles, "");
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
			

		} catch (Exception e) {
            // frameFiles may still hold an earlier category's list; in that case no dialog appears
            // and only the stack trace is printed.
            if (frameFiles == null || frameFiles.isEmpty()) {
                SweetAlertDialog errorDialog = new SweetAlertDialog(FrameActivity.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Storage Error");
                errorDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at support@photoapp.example with details and I will help you to solve it.");
                errorDialog.show();
            }
			e.printStackTrace();
		}
        }

	}

	/**
	 * Builds the zip address as framesUrl + name + ".zip" (for "loveframe", framesUrl followed by
	 * loveframe.zip) and starts DownloadTask after preparing the target folder.
	 */
	public void downloadFrames(String frameName) {
		// Make folder
		File folder = new File(Environment.getExternalStorageDirectory().toString()
                + "/"
                + AppConstants.backgroundsFolder
                + "/");
		if (!folder.exists()) {
			// The .nomedia marker is written only when the folder is newly created; a failure to
			// create it is printed and ignored.
			folder.mkdirs();
			try {
				new File(folder, ".nomedia").createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Must be set before DownloadTask starts, since both tasks build their file paths from
		// this static field.
		storagePath = Environment.getExternalStorageDirectory().toString()
                + "/"
                + AppConstants.backgroundsFolder
                + "/";
		// Download zip file
		String url = AppConstants.framesUrl + frameName + ".zip";
		new DownloadTask().execute(url);
	}

	// Creates and shows the download, extraction or download confirmation dialog
    public SweetAlertDialog createDialog(int id) {
        // Ids 0 and 1 also keep the dialog in downloadDialog or extractDialog so the tasks can
        // update and dismiss it later; any other id shows nothing and returns null.
        SweetAlertDialog sAlertDialog = null;
        switch (id) {
            case 0:
                downloadDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                downloadDialog.getProgressHelper().stopSpinning();
                downloadDialog.setTitleText("Downloading stickers...");
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                sAlertDialog = downloadDialog;
                break;
            case 1:
                extractDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                extractDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                extractDialog.setTitleText("Extracting..");
                extractDialog.setContentText("Extracting files. Please wait...");
                extractDialog.setCancelable(false);
                extractDialog.show();
                sAlertDialog = extractDialog;
                break;
            case 2:
                confirmDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Sticker Download")
                        .setContentText("Do you want to download the stickers ?")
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
                                // Downloads pendingFrame, which showFrames or the redownload
                                // button set just before this dialog was created.
                                downloadFrames(pendingFrame);
                                sDialog.dismissWithAnimation();
                            }
                        });
                confirmDialog.show();
                sAlertDialog = confirmDialog;
                break;
        }
        return sAlertDialog;

    }

	/**
	 * Shows the progress dialog, streams the zip to storagePath + downloadedfile.zip off the main
	 * thread, and reports percentages. On success it starts ExtractTask; a non-null result carries
	 * the failure text.
	 */
	class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... sUrl) {
			return downloadZip(sUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			startExtraction(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDialog(0);
		}

		// Download zip file; returns null, or the error when the download failed
		protected String downloadZip(String... url) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL zipUrl = new URL(url[0]);

				// This connection is used only to read Content-Length; the bytes come from a
				// second stream opened by openStream below.
				URLConnection conection = zipUrl.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(
						zipUrl.openStream(), 8192);

				// Output stream to write file
				output = new FileOutputStream(storagePath
						+ "downloadedfile.zip");

				// Reads in 1 KB chunks into one fixed file name, so each download overwrites the
				// previous zip, and ExtractTask opens that same name.
				byte data[] = new byte[1024];

				long total = 0;

				publishProgress("0");

				int count;
				while ((count = input.read(data)) != -1) {
					// Percent is total * 100 / length, done in long before the int cast: 524288 of
					// 2097152 bytes gives 25. An unknown length (-1) or 0 always reports 0.
					total += count;

					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", "" + e);
				// Any exception returns its text, so startExtraction shows the download error
				// instead of extracting.
				return "" + e;
			} finally {
				// Closes again in case the try block failed before its own close calls; close
				// errors are ignored.
				try { if (output != null) output.close(); } catch (Exception ignored) { }
				try { if (input != null) input.close(); } catch (Exception ignored) { }
			}

			return null;
		}

		/**
		 * Parses the percent string from publishProgress. setProgress gets a 0 to 1 fraction (25
		 * becomes 0.25) and the title shows the whole number, e.g. "Downloading frames - 25%". It
		 * needs downloadDialog, which onPreExecute creates.
		 */
		protected void updateProgress(String... progress) {

			downloadDialog.getProgressHelper().setProgress(
					Integer.parseInt(progress[0]) / 100f);
			downloadDialog.setTitleText("Downloading frames - "
					+ Integer.parseInt(progress[0]) + "%");
		}

		/**
		 * Runs on the main thread after the download. A non-null result ends the chain with an
		 * error dialog; otherwise extraction starts on the fixed file name.
		 */
		protected void startExtraction(String result) {
			// Dismissing the progress dialog
			if (downloadDialog != null)
				downloadDialog.dismissWithAnimation();
			if (result != null) {
				new SweetAlertDialog(FrameActivity.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Download Error")
						.setContentText("The frames could not be downloaded. Please check your internet connection and try again.")
						.show();
				return;
			}
			// Extract Zip
			new ExtractTask().execute("downloadedfile.zip");

		}

	}

	/**
	 * Shows the extraction dialog, checks and unzips downloadedfile.zip into storagePath in the
	 * background, then lists the selected category's folder into the grid.
	 */
	class ExtractTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... file) {
			return extractZip(file);
		}

		@Override
		protected void onPostExecute(String result) {

			loadExtractedFrames(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDialog(1);
		}

		// Extract zip file; returns null, or the error when the extraction failed
		protected String extractZip(String... file) {
			try {

				// All entries are checked first, so unzip never runs on an archive with an entry
				// that would land outside storagePath.
				checkZipEntries(new File(storagePath + file[0]), new File(
						storagePath));
				FileUtils.unzip(new File(storagePath + file[0]), new File(
						storagePath));
			} catch (Exception e) {
				e.printStackTrace();
				return "" + e;
			}
			return null;

		}

		/**
		 * Lists storagePath + selectedFrame, so the archive must contain a folder named after the
		 * category. selectedFrame is read at this point, so if another category was tapped during
		 * the download, the grid shows that name's folder.
		 */
		protected void loadExtractedFrames(String result) {
			if (result != null) {
				if (extractDialog != null)
					extractDialog.dismissWithAnimation();
				new SweetAlertDialog(FrameActivity.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Extraction Error")
						.setContentText("The downloaded frames could not be extracted. Please try again.")
						.show();
				return;
			}

			// Load all frames
			frameFiles = FileUtils.listFiles(new File(
					storagePath + selectedFrame));
			adapter = new LocalImageAdapter(FrameActivity.this,
					R.layout.item_list_bg_images, frameFiles, storagePath);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// On success the dialog closes only after the grid is filled; on failure it closes
			// before the error dialog.
			if (extractDialog != null)
				extractDialog.dismissWithAnimation();


		}

	}

    /**
     * Each category image maps to a folder name. Redownload reuses the current category and always
     * asks for confirmation, even when that category is already downloaded.
     */
    @Override
    public void onClick(View view) {
        if (R.id.iv_simple_frame == view.getId()) {
            showFrames("simpleframe");
        } else if (R.id.iv_love_frame == view.getId()) {
            showFrames("loveframe");
        } else if (R.id.iv_flower_frame == view.getId()) {
            showFrames("flowersframe");
        } else if (R.id.iv_luxury_frame == view.getId()) {
            showFrames("luxuryframe");
        } else if (R.id.iv_redownload == view.getId()) {
            pendingFrame = selectedFrame;
            createDialog(2);
        } else if (R.id.iv_back == view.getId()) {
            finish();
        }
    }

    /**
     * Resolves each entry name against targetDir by canonical path and throws IOException at the
     * first entry outside it, so nothing gets extracted. With target /data/bg, an entry "../x"
     * resolves to /data/x, which lacks the /data/bg/ prefix. The second test lets through an entry
     * that resolves to the target folder itself, such as "./".
     */
    private void checkZipEntries(File zip, File targetDir) throws IOException {
        String base = targetDir.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String path = new File(targetDir, name).getCanonicalPath();
                if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
                    throw new IOException("Zip entry outside target folder: " + name);
                }
            }
        } finally {
            // Closed in finally so the archive handle is released even when a bad entry throws.
            zipFile.close();
        }
    }

    /**
     * Below API 23 (VERSION_CODES.M) there are no runtime grants, so it returns true. Otherwise,
     * when write access is missing, it starts a request with code 777 and returns false, leaving
     * the retry to onRequestPermissionsResult.
     */
    private boolean hasStoragePermission() {
        //permission check, asks for it when not yet granted
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},777);
            hasPermission = false;
        }
        return hasPermission;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 777: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();
                    // A grant replays the category that triggered the request.
                    showFrames(lastFrame);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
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
        // A new banner request is made on every resume. The view is made visible only once
        // onAdLoaded fires, so a failed load leaves it as the layout set it.
        final AdView adView = (AdView) findViewById(R.id.adView);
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
}
