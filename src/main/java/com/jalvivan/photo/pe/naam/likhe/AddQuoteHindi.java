/*
 * Lets the user edit a quote with a custom keyboard, choose a Hindi font from a grid and a text
 * color, and return the styled result to the caller. Startup binds the views and calls loadFonts,
 * which, once storage permission is granted, either lists font files from the external fonts
 * folder or offers to download them. A download runs FontDownloadTask, which saves a zip under
 * downloadPath; when it completes it starts FontExtractTask, which unzips the file and refills the
 * grid. The static fields fontFolder, pendingFontName and downloadPath carry state between these
 * steps and the permission callback, which calls loadFonts again once access is granted.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.Utils.FontUtils;
import com.jalvivan.photo.pe.naam.likhe.adapters.FontPreviewAdapter;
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

public class AddQuoteHindi extends Activity implements
		View.OnClickListener {
	/**
	 * Quote from the "quotes" extra; it seeds both the editor and the preview.
	 */
	String initialQuote;
	EditText inputText;
	GridView fontGrid;
	/**
	 * Font entries read by FileUtils.readFontList; it stays null until a listing succeeds, which
	 * the catch block in loadFonts checks.
	 */
	ArrayList fontList;
	FontPreviewAdapter adapter;
	ImageView closeButton, okButton, colorButton;
	CustomKeyboard keyboard;
	TextView previewText;
	FontUtils fontUtils;
	/**
	 * fontFolder is the subfolder last passed to loadFonts and is reloaded after a permission
	 * grant; pendingFontName is what the download confirm dialog passes on; downloadPath is the
	 * fonts root with a trailing slash, set by downloadFonts before either task reads it.
	 */
	public static String fontFolder = "hindifonts", selectedFont = "", pendingFontName, downloadPath;
	public static boolean confirmed = false;
	 private SweetAlertDialog downloadDialog;
	    private SweetAlertDialog extractDialog;
	    private SweetAlertDialog confirmDialog;
	/**
	 * Character offset under the last touch release in the editor; it stays -1 until the first
	 * tap.
	 */
	long cursorOffset = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addquote_hindi);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The quote must be read before bindViews, because bindViews copies it into the editor and
		// the preview.
		initialQuote = getIntent().getStringExtra("quotes");
		bindViews();
		fontUtils = new FontUtils();
		// setupGrid runs after bindViews because its click handler writes to inputText and
		// previewText.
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

	/**
	 * Fills the grid through loadFonts and makes a tap on a cell apply that cell's font.
	 */
	private void setupGrid(){
		 fontGrid = (GridView) findViewById(R.id.gridView);
		loadFonts("hindifonts");
		 fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, final View view,
	                                    int position, long id) {
	            	// Each cell's preview TextView carries its font file path as its tag, and that
	            	// path is loaded as the typeface of both the editor and the preview.
	            	TextView fontPreview=(TextView)view.findViewById(R.id.tv_preview);
	            	inputText.setTypeface(Typeface.createFromFile(
	    					fontPreview.getTag().toString()));
	            	previewText.setTypeface(Typeface.createFromFile(
	            			fontPreview.getTag().toString()));
	            	// Storing the path on the preview's tag is what lets onClick return it as
	            	// FONT_PATH_KEY.
	            	previewText.setTag(""+fontPreview.getTag().toString());
	            	AppConstants.selectedFont=fontPreview.getTag().toString();
				}
	        });
	}
	
	private void bindViews() {
		inputText = (EditText) findViewById(R.id.et_name);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		okButton = (ImageView) findViewById(R.id.iv_ok);
		colorButton = (ImageView) findViewById(R.id.iv_color);
		previewText = (TextView) findViewById(R.id.tv_preview);
		keyboard = new CustomKeyboard(this, R.id.keyboardView,
				R.xml.qwerty);
		// Attach the keyboard to the EditText widget
		keyboard.registerEditText(R.id.et_name);
		
		closeButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		inputText.setText(initialQuote);
		previewText.setText(initialQuote);
		// Only afterTextChanged does work, mirroring every finished edit into the preview.
		inputText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						previewText.setText("" + s);
					}
				});
		// Maps the touch point to a text offset; returning false leaves the EditText to handle the
		// touch itself, so focus and cursor placement still work.
		inputText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					EditText edit = (EditText) v;
					Layout layout = edit.getLayout();
					// Scroll is added to get content coordinates; for example, a tap at x 40 with
					// scrollX 100 is looked up at 140.
					float x = event.getX() + inputText.getScrollX();
					int offset = layout.getOffsetForHorizontal(
							layout.getLineForVertical((int) (event.getY() + inputText.getScrollY())), x);
					cursorOffset = offset;
				}
				return false;
			}
		});
	}

	/**
	 * A first back press only closes the custom keyboard if it is open; the next one finishes the
	 * activity.
	 */
	public void onBackPressed() {
		if (keyboard.isShowing())
			keyboard.hide();
		else
			finish();
	}

	@Override
	public void onClick(View v) {
		if (R.id.iv_close == v.getId()) {
			finish();
		} else if (R.id.iv_color == v.getId()) {
			showColorPicker();
		} else if (R.id.iv_ok == v.getId()) {

			// Drawing the preview into a bitmap of its own size captures the current text, font
			// and color; this relies on the preview having been laid out, since createBitmap
			// rejects a zero width or height.
			AppConstants.previewBitmap = Bitmap.createBitmap(previewText.getWidth(), previewText.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(AppConstants.previewBitmap);
			previewText.draw(c);
			Intent output = new Intent();
			output.putExtra(AppConstants.TEXT_KEY, previewText.getText()
					.toString().trim());
			output.putExtra(AppConstants.COLOR_KEY, previewText.getCurrentTextColor());
			output.putExtra("HEIGHT", previewText.getHeight());
			output.putExtra("WIDTH", previewText.getWidth());
			// An empty tag returns an empty font path; otherwise the path chosen in the grid is
			// returned.
			if(previewText.getTag().toString().equalsIgnoreCase("")){
				output.putExtra(AppConstants.FONT_PATH_KEY,"");
			}else{
				output.putExtra(AppConstants.FONT_PATH_KEY, previewText.getTag().toString());
			}

			// The caller has to check for result code -2 to read these extras.
			setResult(-2, output);
			finish();
		}

	}

	private void showColorPicker() {

		// The picker starts at white. Only the positive button changes anything: it sets the color
		// on both the preview and the editor, so COLOR_KEY returns it.
		ColorPickerDialogBuilder builder = ColorPickerDialogBuilder
				.with(AddQuoteHindi.this, R.style.MyDialogTheme)
				.setTitle("Choose color").initialColor(Color.WHITE)
				.wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
				.setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
					}

				}).setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int color, Integer[] allColors) {
						previewText.setTextColor(color);
						inputText.setTextColor(color);
					}
				}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.build().show();

	}

	/**
	 * Records fontName as both fontFolder and selectedFont. If permission is missing it returns
	 * after requesting it, and onRequestPermissionsResult retries.
	 */
	public void loadFonts(final String fontName) {

		fontFolder = fontName;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Write your message here.");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				confirmed = true;
				dialog.cancel();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				confirmed = false;
				dialog.cancel();
			}
		});

		builder.create();

		selectedFont = fontName;

		if (checkStoragePermission()) {
			try {

				// With no font files present, the name is kept for the confirm dialog, whose
				// Download button calls downloadFonts.
				if (!FileUtils.hasFontFiles(fontName)) {
					pendingFontName = fontName;
					showSweetDialog(2);
				} else {
					// Fonts are read from the external storage root, then
					// AppConstants.fontsFolder, then fontName.
					fontList = FileUtils.readFontList(new File(Environment.getExternalStorageDirectory().toString()
							+ "/" + AppConstants.fontsFolder + "/" + fontName));
					
					// An empty list shows the storage error but still installs an adapter, which
					// leaves the grid empty.
					if (fontList.isEmpty()){
						SweetAlertDialog errorDialog = new SweetAlertDialog(this,
								SweetAlertDialog.ERROR_TYPE);
						errorDialog.setTitleText("Storage Error");
						errorDialog
						.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at help@fontapp.example with details and I will help you to solve it.");  
						errorDialog.show();
					}
					for(int i=0; i< fontList.size(); i++){
						Log.e("FONTNAME ",""+fontList.get(i));
					}
					// Passes an empty last argument here, while the extraction path passes
					// downloadPath.
					adapter = new FontPreviewAdapter(
							AddQuoteHindi.this, R.layout.item_list_font_style_hindi, fontList,"");
				fontGrid.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				// The error is shown only when no font list exists yet; if an earlier listing
				// succeeded, the exception is just logged.
				if (fontList == null || fontList.isEmpty()){
					SweetAlertDialog errorDialog = new SweetAlertDialog(this,
							SweetAlertDialog.ERROR_TYPE);
					errorDialog.setTitleText("Storage Error");
					errorDialog
					.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at help@fontapp.example with details and I will help you to solve it.");  
					errorDialog.show();
				}
				e.printStackTrace();
			}
		}
	}

	public void downloadFonts(final String fontName) {
		File directory = new File(Environment.getExternalStorageDirectory()
				.toString() + "/" + AppConstants.fontsFolder + "/");
		// The .nomedia marker is created only when the fonts root is made for the first time.
		if (!directory.exists()) {
			directory.mkdirs();
			try {
				// Prevent media scanning
				new File(directory,".nomedia").createNewFile();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		
		// downloadPath must be set before the task starts, because both tasks build their file
		// paths from it.
		downloadPath = Environment
				.getExternalStorageDirectory().toString() + "/" + AppConstants.fontsFolder + "/";
		// The download URL is AppConstants.fontsUrl followed by the font name and ".zip".
		new FontDownloadTask().execute(new String[] {
				AppConstants.fontsUrl + fontName + ".zip", });
	}

	/**
	 * Streams the zip to downloadedfile.zip under downloadPath. It returns null on success or the
	 * exception text on failure, and onPostExecute hands that value on.
	 */
	class FontDownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				// The connection is opened only to read the content length; the bytes come from
				// url.openStream().
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream to write file
				output = new FileOutputStream(downloadPath
						+ "downloadedfile.zip");

				byte data[] = new byte[1024];

				// Progress is total times 100 divided by the length, computed in long before the
				// int cast; for example, 512000 of 2048000 bytes gives 25. An unknown length of -1
				// reports 0.
				long total = 0;
				publishProgress("" + 0);
				while ((count = input.read(data)) != -1) {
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
				return "" + e;
			} finally {
				// These closes also run after the ones in the try block; any exception from
				// closing a second time is swallowed.
				try { if (output != null) output.close(); } catch (Exception ignored) { }
				try { if (input != null) input.close(); } catch (Exception ignored) { }
			}

			return null;
		}

		protected void onProgress(String... progress) {
		}

		@Override
		protected void onPostExecute(String error) {
			onDownloadComplete(error);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSweetDialog(0);
		}

		protected void onProgressUpdate(String... progress) {
			onProgress(progress);
		}

		/**
		 * Dismisses the download progress first. On error it shows a message and stops; otherwise
		 * it unzips the file, naming it relative to downloadPath.
		 */
		protected void onDownloadComplete(String error) {
			if(downloadDialog!=null) downloadDialog.dismissWithAnimation();
			if (error != null) {
				new SweetAlertDialog(AddQuoteHindi.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Download Error")
						.setContentText("The fonts could not be downloaded. Please check your internet connection and try again.")
						.show();
				return;
			}
			new FontExtractTask().execute(new String[] { "downloadedfile.zip", });
		}
	}

	/**
	 * Unzips into downloadPath off the main thread, then rebuilds the grid on the main thread.
	 */
	class FontExtractTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSweetDialog(1);
		}

		@Override
		protected String doInBackground(String... values) {
			try {
				FileUtils.unzip(new File(downloadPath + values[0]), new File(
						downloadPath));
			} catch (Exception e) {
				e.printStackTrace();
				return "" + e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			onExtractComplete(error);
		}

		protected void onExtractComplete(String error) {
			if (error != null) {
				if(extractDialog!=null) extractDialog.dismissWithAnimation();
				new SweetAlertDialog(AddQuoteHindi.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Extraction Error")
						.setContentText("The downloaded fonts could not be extracted. Please try again.")
						.show();
				return;
			}
			// Lists downloadPath plus fontFolder, the folder from the last loadFonts call, so the
			// archive must unpack into a folder with that name.
			fontList = FileUtils.readFontList(new File(downloadPath
					+ fontFolder));
			adapter = new FontPreviewAdapter(
					AddQuoteHindi.this, R.layout.item_list_font_style_hindi, fontList,downloadPath);
			fontGrid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// On success the progress dialog closes only after the grid is refilled; on error it
			// closes before the error is shown.
			if(extractDialog!=null) extractDialog.dismissWithAnimation();
		}
	}

	/**
	 * Id 0 shows download progress, 1 shows extraction progress and 2 shows the download
	 * confirmation. Each dialog is kept in a field so the tasks can dismiss it; any other id shows
	 * nothing and returns null.
	 */
	public SweetAlertDialog showSweetDialog(int id) {
		switch (id) {
		case 0:
			downloadDialog = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE);
			downloadDialog.getProgressHelper().setBarColor(
					Color.parseColor("#A5DC86"));
			downloadDialog.setTitleText("Downloading fonts...");
			// Not cancelable, so the progress dialog stays until the task dismisses it.
			downloadDialog.setCancelable(false);
			downloadDialog.show();
			return downloadDialog;
		case 1:
			extractDialog = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE);
			extractDialog.getProgressHelper().setBarColor(
					Color.parseColor("#A5DC86"));
			extractDialog.setTitleText("Extracting..");
			extractDialog.setContentText("Extracting files. Please wait...");
			extractDialog.setCancelable(false);
			extractDialog.show();
			return extractDialog;
		case 2:
			confirmDialog = new SweetAlertDialog(this,
					SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Font Download")
					.setContentText("Do you want to download the fonts ?")
					.setConfirmText("Download")
					.setCancelText("Cancel")
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismissWithAnimation();
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									// Downloads the name that loadFonts stored in pendingFontName.
									downloadFonts(pendingFontName);
									sDialog.dismissWithAnimation();
								}
							});
			confirmDialog.show();
			return confirmDialog;
		}

		return null;
	}
	
	/**
	 * Below API 23 the permission is granted at install, so it returns true. Otherwise it requests
	 * the permission and returns false, and the answer arrives later in
	 * onRequestPermissionsResult.
	 */
	private boolean checkStoragePermission() {
		// Marshmallow+
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					777);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 777 matches the request code used in checkStoragePermission. Empty grantResults, which
		// Android returns for an interrupted request, counts as denied.
		if (requestCode == 777) {
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();
				// After a grant, loading restarts with the folder that was pending when the
				// permission was requested.
				loadFonts(fontFolder);
			}
		}
	}
}
