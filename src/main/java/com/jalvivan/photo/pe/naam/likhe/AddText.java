/*
 * Text-entry screen where the user types a caption, picks a font from a grid, sets a colour and a
 * shadow, and sends all of it back to the calling activity as Intent extras. Incoming extras fill
 * in the text, colour, font and shadow first, and a "qca" caller sets quotesMode so the result
 * goes back with code -2 instead of RESULT_OK. The font grid is read from a folder under external
 * storage; when FileUtils.hasFontFiles reports none, a confirm dialog can start FontDownloadTask,
 * whose success starts FontExtractTask, which then rebuilds the grid. The fields fontDirPath,
 * fontFolderName and pendingFontName carry paths between these steps, and each task's onPreExecute
 * creates the dialog its later callbacks update or dismiss. Shadow settings go to ShadowActivity
 * and come back under request code 100.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.Utils.ShadowActivity;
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

public class AddText extends Activity implements View.OnClickListener {
    ImageView doneButton, shadowButton, colorButton, keyboardButton, cancelButton;
    EditText textInput;
    TextView preview;
    /**
     * Custom on-screen keyboard bound to et_name; the keyboard button toggles it and the first
     * back press hides it before any finish.
     */
    CustomKeyboard keyboard;

    GridView fontGrid;
    /**
     * Raw list from FileUtils.readFontList, handed to FontPreviewAdapter; it is replaced each time
     * the grid is rebuilt.
     */
    ArrayList fontList;
    FontPreviewAdapter fontAdapter;
    /**
     * Subfolder under AppConstants.fontsFolder that holds the fonts; static, set by loadFontFolder
     * and read again by FontExtractTask to find the extracted files.
     */
    public static String fontFolderName = "hindifonts";
    boolean flagF3 = false, flagG = false, flagH = false, flagI = false, flagJ = false, flagK = false, flagL = false;
    /**
     * Folder name saved when no fonts are found; the confirm dialog's Download button passes it to
     * downloadFonts to build the zip URL.
     */
    public static String pendingFontName;

    /**
     * Each of these three dialogs is created by createProgressDialog (ids 0, 2 and 1 in that
     * order) and is dismissed from the task callbacks or its own buttons.
     */
    private SweetAlertDialog downloadDialog;
    private SweetAlertDialog confirmDialog;
    private SweetAlertDialog extractDialog;
    /**
     * Fonts root path ending in "/", set by downloadFonts before any task runs; the tasks append
     * "downloadedfile.zip" or the folder name to it.
     */
    public static String fontDirPath;
    /**
     * Path of the font last tapped in the grid; it stays null until a grid tap, even when a FONT
     * extra set the typeface, and is sent to ShadowActivity as "textfont".
     */
    String selectedFontPath;

    public static boolean fontSelectionEnabled=false;
    /**
     * Folder from the latest loadFontFolder call, so a granted permission can retry the same load.
     */
    public static String lastFontName="";

    /**
     * True when the activity started with extras; on done it causes STICKERID to be added to the
     * result, and is then cleared.
     */
    boolean hasExtras = false;
    /**
     * Read from the STICKERID extra outside quotes mode and returned unchanged; in quotes mode it
     * stays 0 but is still returned.
     */
    int stickerId;
    /**
     * Character offset under the last touch-up in the input, -1 until the first tap.
     */
    long cursorOffset = -1;
    /**
     * 1 when the caller extra is "qca"; this picks the "quotes" extra as the starting text and -2
     * as the result code.
     */
    int quotesMode = 0;

    /**
     * Marks ShadowActivity's result so onActivityResult applies only that result.
     */
    int shadowRequestCode=100;
    boolean flagW=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textentrylayout);
        // Views must be bound first, because loading the grid and its click handler write to
        // textInput and preview.
        initViews();
        initFontGrid();
    }

    private void initViews() {
        doneButton=(ImageView)findViewById(R.id.iv_done);
        shadowButton=(ImageView)findViewById(R.id.iv_shadow);
        colorButton=(ImageView)findViewById(R.id.iv_changecolor);
        keyboardButton=(ImageView)findViewById(R.id.iv_keyboard);
        cancelButton=(ImageView)findViewById(R.id.iv_cancel);
        textInput=(EditText)findViewById(R.id.et_name);
        preview=(TextView)findViewById(R.id.tv_preview);
        // Keys come from the qwerty XML into the keyboardView, and registering et_name sends typed
        // keys to textInput.
        keyboard = new CustomKeyboard(this, R.id.keyboardView, R.xml.qwerty);
        keyboard.registerEditText(R.id.et_name);


        shadowButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);


        // The preview mirrors every edit, and the done button reads the text from preview, so
        // typed text reaches the result only through this watcher.
        this.textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preview.setText("" + s);

            }
        });


        // Records where the user tapped as a character offset; returning false leaves the touch
        // unconsumed, so the EditText still takes focus and places its cursor.
        this.textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        EditText edit = (EditText) v;
                        Layout layout = edit.getLayout();

                        // Get the exact x position of the user input
                        float x = event.getX() + textInput.getScrollX();

                        // Get the Y position of the which row the user has clicked
                        // on, (starting from 0)
                        int line = layout.getLineForVertical((int)
                                (event.getY() + textInput.getScrollY()));

                        // Find out the offset
                        cursorOffset = layout.getOffsetForHorizontal(line, x);

                }

                return false;
            }
        });

        // Extras fill in the editor when it is reopened on existing text; without them the input
        // and preview keep their layout defaults.
        Bundle extras=getIntent().getExtras();

        if (extras!=null) {
             {

                hasExtras=true;

                // Only the exact caller value "qca" turns on quotes mode; a missing or empty
                // caller keeps mode 0.
                if (extras.getString("caller")!=null && !extras.getString("caller").isEmpty()) {
                    if (extras.getString("caller").equals("qca")) {
                        quotesMode=1;
                    }
                }

                 // Quotes mode loads only the quote text; colour, font and sticker id are not read
                 // from the extras.
                 if (quotesMode==1) {
                     textInput.setText(extras.getString("quotes"));
                 }

                else {

                    textInput.setText(extras.getString("TEXT"));
                    if (extras.getString("COLOUR")!=null && !extras.getString("COLOUR").isEmpty()) {
                        // COLOUR holds the colour int as decimal text, for example "-1" parses to
                        // 0xFFFFFFFF, which is opaque white.
                        textInput.setTextColor(Integer.parseInt(extras.getString("COLOUR")));
                        preview.setTextColor(Integer.parseInt(extras.getString("COLOUR")));
                    }
                    if (extras.getString("FONT")!=null && !extras.getString("FONT").isEmpty()) {
                        // FONT is a font file path; the typeface is loaded from that file into the
                        // input and the preview.
                        textInput.setTypeface(Typeface.createFromFile(new File(extras.getString("FONT"))));
                        preview.setTypeface(Typeface.createFromFile(new File(extras.getString("FONT"))));
                    }
                    stickerId = extras.getInt("STICKERID");

                }

                 // The shadow is applied in both modes; missing keys default to 0, and a radius of
                 // 0 means no shadow layer is drawn.
                 preview.setShadowLayer(extras.getFloat("shadowR",0),extras.getFloat("shadowX",0)
                         ,extras.getFloat("shadowY",0),extras.getInt("shadowC",0));
                textInput.setShadowLayer(extras.getFloat("shadowR",0),extras.getFloat("shadowX",0)
                        ,extras.getFloat("shadowY",0),extras.getInt("shadowC",0));

            }
        }

    }

    /**
     * Binds the grid, fills it from the default "hindifonts" folder, and hooks item taps to font
     * changes.
     */
    private void initFontGrid() {

        fontGrid = (GridView) findViewById(R.id.gridView);

        // A failed load is only printed, so the screen still opens, just with an empty grid.
        try {
            loadFontFolder("hindifonts");

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Each cell's tv_preview tag is read as a font file path and applied to input and preview;
        // the path is also stored in selectedFontPath for the shadow editor, in preview's tag for
        // the done result, and in the static AppConstants.selectedFont.
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                try {
                    TextView fontPeek = (TextView) view
                            .findViewById(R.id.tv_preview);

                    Log.e("FONTFILE", "" + fontPeek.getTag().toString());

                    textInput.setTypeface(Typeface.createFromFile(fontPeek
                            .getTag().toString()));
                    preview.setTypeface(Typeface.createFromFile(fontPeek.getTag().toString()));

                    selectedFontPath = fontPeek.getTag().toString();
                    preview.setTag(fontPeek.getTag().toString() + "");

                    AppConstants.selectedFont = fontPeek.getTag().toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Done packs the trimmed preview text, its colour, its laid-out size, the font path and
        // the four shadow values into the result, then finishes.
        if (v.getId()== R.id.iv_done) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(AppConstants.TEXT_KEY, preview.getText().toString().trim());
            returnIntent.putExtra(AppConstants.COLOR_KEY, preview.getCurrentTextColor());
            // HEIGHT and WIDTH are the preview's pixel size at the moment of the tap.
            returnIntent.putExtra("HEIGHT",preview.getHeight());
            returnIntent.putExtra("WIDTH",preview.getWidth());

            // STICKERID is sent only when the screen was opened with extras, which lets the caller
            // tell an edit from a new caption.
            if (hasExtras) {
                hasExtras = false;

                returnIntent.putExtra("STICKERID", stickerId);

            }

            // The font path comes from preview's tag, which a grid tap sets to the chosen file
            // path; an empty tag is sent as an empty path.
            if (preview.getTag().toString().equalsIgnoreCase("")) {
                returnIntent.putExtra(AppConstants.FONT_PATH_KEY, "");
            } else {
                returnIntent.putExtra(AppConstants.FONT_PATH_KEY, preview.getTag().toString());
            }

            returnIntent.putExtra("shadowX",preview.getShadowDx());
            returnIntent.putExtra("shadowY",preview.getShadowDy());
            returnIntent.putExtra("shadowR",preview.getShadowRadius());
            returnIntent.putExtra("shadowC",preview.getShadowColor());

            // -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell a quote
            // result apart; the return skips the RESULT_OK path.
            if (quotesMode== 1){
                setResult(-2, returnIntent);
                finish();
                return;
            }

            quotesMode = 0;

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }


        // The ids are checked one by one, and a view matches at most one of them.
        if (v.getId()== R.id.iv_changecolor) {

            showColorPicker();
        }



        if (v.getId()== R.id.iv_keyboard) {

            // Toggles the custom keyboard, opening it for textInput when hidden.
            if(keyboard.isShowing())
                keyboard.hide();
            else
                keyboard.show(textInput);
        }

        if (v.getId()== R.id.iv_shadow){
            openShadowEditor();
        }


        // Finishing without setResult gives the caller RESULT_CANCELED, so nothing typed is
        // returned.
        if (v.getId()== R.id.iv_cancel) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

       // Only an OK result from the shadow editor is applied; missing keys read as 0, and a radius
       // of 0 removes the shadow from both views.
       if (resultCode == RESULT_OK && requestCode == shadowRequestCode) {
           Bundle extras=returnIntent.getExtras();
           if (extras!= null) {

               textInput.setShadowLayer(extras.getFloat("shadowR"),extras.getFloat("shadowX"),extras.getFloat("shadowY"),extras.getInt("shadowC"));
               preview.setShadowLayer(extras.getFloat("shadowR"),extras.getFloat("shadowX"),extras.getFloat("shadowY"),extras.getInt("shadowC"));

           }

       }
    }

    /**
     * Colour only changes when "ok" is pressed. The handler applies the chosen colour to both
     * preview and input, while the other listeners do nothing.
     */
    private void showColorPicker(){

        com.flask.colorpicker.builder.ColorPickerDialogBuilder colorPickerBuilder=com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this, R.style.MyDialogTheme);

        // The wheel always opens at white, not at the current text colour.
        colorPickerBuilder.setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {

                    }
                })
                .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] colors) {

                        preview.setTextColor(selectedColor);
                        textInput.setTextColor(selectedColor);

                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                })
                .build()
                .show();
    }



    @Override
    public void onBackPressed() {

        // With the keyboard open, back only hides it; a second back finishes with RESULT_CANCELED.
        if(keyboard.isShowing()) {
            keyboard.hide();
        } else {
            finish();
        }
    }

    public void openShadowEditor(){
        // The shadow editor needs some text to preview; it gets the current text, colour, font
        // path and shadow so it starts from what is on screen.
        if (!(preview.getText().toString().isEmpty())){
            Intent intent = new Intent(this, ShadowActivity.class);
            intent.putExtra("text", textInput.getText().toString());
            intent.putExtra("textcolor", preview.getCurrentTextColor());
            intent.putExtra("textfont", selectedFontPath);
            intent.putExtra("shadowX",preview.getShadowDx());
            intent.putExtra("shadowY",preview.getShadowDy());
            intent.putExtra("shadowR",preview.getShadowRadius());
            intent.putExtra("shadowC",preview.getShadowColor());
            startActivityForResult(intent, shadowRequestCode);
        } else {
            Toast.makeText(this,"No text, please write something first",Toast.LENGTH_SHORT).show();
        }
    }


    public void loadFontFolder(String folder) {

        // The folder is also stored in lastFontName, so onRequestPermissionsResult can call this
        // method again with it.
        fontFolderName = folder;
        lastFontName = folder;

        // Without the permission, this only requests it and loads nothing; the load reruns from
        // onRequestPermissionsResult once access is granted.
        if (checkStoragePermission()){
            try {
                if (FileUtils.hasFontFiles(fontFolderName)) {
                    // The path is <external storage>/<AppConstants.fontsFolder>/<folder>, for
                    // example .../<fontsFolder>/hindifonts for the default folder.
                    fontList = FileUtils.readFontList(new File(
                            Environment.getExternalStorageDirectory()
                                    .toString()
                                    + "/"+AppConstants.fontsFolder+"/"
                                    + fontFolderName));
                    // An empty list shows a storage error dialog, but the code goes on and sets
                    // the empty list on the grid.
                    if (fontList.isEmpty()){
                        SweetAlertDialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Storage Error");
                        errorDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone." +
                                " This is a problem with the OS or the hardware, the app is running without error." +
                                " Email me at support@fontapp.example with details and I will help you to solve it.");
                        errorDialog.show();
                    }
                    for (int i = 0; i < fontList.size(); i++) {
                        Log.e("FONTNAME ", "" + fontList.get(i));
                    }
                    // The fourth argument is empty here, while the rebuild after extraction passes
                    // fontDirPath.
                    fontAdapter = new FontPreviewAdapter(this,
                            R.layout.item_list_font_style, fontList, "");
                    fontGrid.setAdapter(fontAdapter);
                    fontAdapter.notifyDataSetChanged();

                } else {
                    // With no fonts present, nothing is downloaded yet: the folder is kept for the
                    // confirm dialog, and only its Download button starts the task.
                    pendingFontName = folder;
                    createProgressDialog(2);

                }

            } catch (Exception e) {
                if (fontList.isEmpty()){
                    SweetAlertDialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Storage Error");
                    errorDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone." +
                            " This is a problem with the OS or the hardware, the app is running without error." +
                            " Email me at support@fontapp.example with details and I will help you to solve it.");
                    errorDialog.show();
                }
                e.printStackTrace();

            }
        }


    }


    public void downloadFonts(String fontName) {
        File folder = new File(Environment.getExternalStorageDirectory()
                .toString()
                + "/"+AppConstants.fontsFolder+"/");
        // The fonts root is made on first use, with a .nomedia file that tells the media scanner
        // to skip the folder's contents.
        if (!folder.exists()) {
            folder.mkdirs();
            try {
                File hideFile = new File(folder, ".nomedia");
                hideFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set before the task starts, because both tasks build their file paths from it.
        fontDirPath = Environment.getExternalStorageDirectory()
                .toString()
                + "/"+AppConstants.fontsFolder+"/";

        // The zip URL is the base URL plus the folder name, for example "hindifonts" becomes
        // <fontsUrl>hindifonts.zip.
        new FontDownloadTask().execute(AppConstants.fontsUrl + fontName + ".zip");
    }

    // //////// Asynctasks for downloading and extrating font files
    class FontDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Streams the zip to <fontDirPath>downloadedfile.zip and reports percent progress as
         * strings. Returns null, or the error when the download failed.
         */
        @Override
        protected String doInBackground(String... url) {
            String error = null;
            InputStream input = null;
            OutputStream output = null;
            try {

                URL zipUrl = new URL(url[0]);
                // This connection only supplies the content length; the bytes are read through
                // openStream, which opens a second connection to the same URL.
                URLConnection conection = zipUrl.openConnection();
                conection.connect();

                int lenghtOfFile = conection.getContentLength();

                // Reads 1 KB at a time from an 8 KB buffered stream.
                input = new BufferedInputStream(zipUrl.openStream(),
                        8192);

                // Each download overwrites the same downloadedfile.zip in the fonts root, which
                // FontExtractTask then opens by that name.
                output = new FileOutputStream(fontDirPath
                        + "downloadedfile.zip");

                byte data[] = new byte[1024];

                long total = 0;

                int count;

                // Sends 0 first, so the dialog shows 0% before any bytes arrive.
                publishProgress("" + 0);
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // total is a long, so total * 100 cannot overflow int on large files. For
                    // example 512000 of 1024000 bytes gives 50. An unknown length (-1) gives 0.
                    publishProgress("" + (lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0));

                    output.write(data, 0, count);

                }

                output.flush();

                output.close();

                input.close();

            } catch (Exception e) {
                // The error is logged and returned, so onPostExecute shows it instead of extracting.
                error = "" + e;
                Log.e("Error: ", error);
            } finally {
                // Closes whatever streams are still open when an exception skipped the normal
                // closes; errors from close are ignored.
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
            }
            // Null when the download succeeded.
            return error;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so downloadDialog already exists when
            // the first progress update arrives.
            createProgressDialog(0);

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateDownloadProgress(progress);

        }

        protected void updateDownloadProgress(String... progress) {

            // The percent text becomes a fraction for the bar and a title, for example "50" gives
            // 0.5f and "Downloading fonts - 50%".
            downloadDialog.getProgressHelper().setProgress(Integer.parseInt(progress[0]) / 100f);
            downloadDialog.setTitleText("Downloading fonts - " + Integer.parseInt(progress[0]) + "%");
        }

        @Override
        protected void onPostExecute(String error) {

            onDownloadFinished(error);
        }

        /**
         * Extraction starts only after the download has succeeded, on the UI thread; a failed
         * download shows an error instead.
         */
        protected void onDownloadFinished(String error) {

            if (downloadDialog != null) {
                downloadDialog.dismissWithAnimation();
            }
            if (error != null) {
                new SweetAlertDialog(AddText.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Download Error")
                        .setContentText("The fonts could not be downloaded. Please check your internet connection and try again.")
                        .show();
                return;
            }

            // Only the file name is passed; unzipFonts adds fontDirPath in front of it.
            new FontExtractTask().execute("downloadedfile.zip");
        }

    }

    class FontExtractTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... zipName) {
            return unzipFonts(zipName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates extractDialog before the unzip starts, so onExtractFinished can dismiss it.
            createProgressDialog(1);
        }

        /**
         * Unzips into the fonts root. The archive is expected to create the fontFolderName
         * directory read in onExtractFinished. Returns null, or the error when the extraction failed.
         */
        protected String unzipFonts(String... zipName) {
            try {
                FileUtils.unzip(
                        new File(fontDirPath + zipName[0]),
                        new File(fontDirPath));

            } catch (Exception e) {
                e.printStackTrace();
                return "" + e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {

            onExtractFinished(error);
        }

        /**
         * Rebuilds the grid from the freshly extracted folder, then closes the extract dialog even
         * if reading failed. A failed extraction closes the dialog and shows an error instead.
         */
        protected void onExtractFinished(String error) {
            if (error != null) {
                if (extractDialog != null) {
                    extractDialog.dismissWithAnimation();
                }
                new SweetAlertDialog(AddText.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Extraction Error")
                        .setContentText("The downloaded fonts could not be extracted. Please try again.")
                        .show();
                return;
            }
            try {
                // Reads <fontDirPath><fontFolderName>, for example .../<fontsFolder>/hindifonts,
                // using the folder that loadFontFolder recorded.
                fontList = FileUtils.readFontList(new File(
                        fontDirPath + fontFolderName));
                fontAdapter = new FontPreviewAdapter(AddText.this,
                        R.layout.item_list_font_style, fontList, fontDirPath);
                fontGrid.setAdapter(fontAdapter);
                fontAdapter.notifyDataSetChanged();
            } catch (Exception e) {

                e.printStackTrace();
            }
            if (extractDialog != null) {
                extractDialog.dismissWithAnimation();
            }

        }

    }

    /**
     * Builds the dialog chosen by id (0 download, 1 extract, 2 confirm), stores it in its field,
     * shows it and returns it; any other id shows nothing and returns null.
     */
    public SweetAlertDialog createProgressDialog(int id) {

        SweetAlertDialog sweetalertDialog = null;

        switch (id) {
            case 0:
                downloadDialog = new SweetAlertDialog(this,
                        SweetAlertDialog.PROGRESS_TYPE);
                downloadDialog.getProgressHelper().setBarColor(Color
                        .parseColor("#A5DC86"));
                downloadDialog.getProgressHelper().stopSpinning();
                downloadDialog.setTitleText("Downloading fonts...");
                // The download and extract dialogs cannot be cancelled, so they close only when
                // their task's callback dismisses them.
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                sweetalertDialog = downloadDialog;
                break;

            case 1:
                extractDialog = new SweetAlertDialog(this,
                        SweetAlertDialog.PROGRESS_TYPE);
                extractDialog.getProgressHelper().setBarColor(Color
                        .parseColor("#A5DC86"));
                extractDialog.setTitleText("Extracting..");
                extractDialog.setContentText("Extracting files. Please wait...");
                extractDialog.setCancelable(false);
                extractDialog.show();
                sweetalertDialog = extractDialog;
                break;

            case 2:
                confirmDialog = new SweetAlertDialog(this,
                        SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Font Download")
                        .setContentText(
                                "Do you want to download the fonts ?")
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
                                }

                        )
                        .setConfirmClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(
                                            SweetAlertDialog sweetAlertDialog) {
                                        // Starts the download for the folder saved in
                                        // pendingFontName, then closes the confirm dialog.
                                        downloadFonts(pendingFontName);
                                        sweetAlertDialog.dismissWithAnimation();

                                    }
                                }

                        );

                confirmDialog.show();

                sweetalertDialog = confirmDialog;
                break;

        }
        return sweetalertDialog;

    }

    /**
     * Returns true when writing to external storage is allowed right now; on API 23 and later a
     * missing grant starts a request and returns false at once, with the answer arriving later in
     * onRequestPermissionsResult under code 777.
     */
    private boolean checkStoragePermission(){

        boolean permStatus = true;

        // Below API 23 permissions are granted at install time, so the result stays true.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){

            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permStatus = false;
                this.requestPermissions(
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 777);

            }
        }

        return permStatus;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 777:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();
                    // Retries the folder from the last loadFontFolder call, which this time passes
                    // the permission check.
                    loadFontFolder(lastFontName);
                } else {

                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }



}
