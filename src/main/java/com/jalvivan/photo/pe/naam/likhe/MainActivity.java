/*
 * Runs the main editor screen, where a background image or solid color sits under text and image
 * stickers and the whole canvas layout is captured into one bitmap to save or share. Buttons open
 * child screens for text, quotes, symbols, signatures, gradients, online backgrounds and image
 * quotes, and onActivityResult turns their results into background changes or new stickers. Many
 * buttons are gated by an interstitial ad: if one is ready it is shown and its close callback runs
 * the action, otherwise the ad is reloaded and the action runs at once. A new background feeds two
 * working bitmaps, blurSourceBitmap for the blur bar and filterSourceBitmap for the filter strip,
 * and the backupCaptured and solidColorSet flags decide which image the blur and filter handlers
 * read. Saving and sharing run in AsyncTasks that capture the canvas on the main thread first and
 * write files on a worker thread.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalvivan.photo.pe.naam.likhe.StrategyConfig.FilterThumbnails;
import com.jalvivan.photo.pe.naam.likhe.StrategyDispatcher.ImageSticker;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.jalvivan.photo.pe.naam.likhe.Utils.BlurBuilder;
import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.Utils.FilterThumbnailFactory;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.ImageItem;
import com.jalvivan.photo.pe.naam.likhe.stickerview.Sticker;
import com.jalvivan.photo.pe.naam.likhe.stickerview.StickerView;
import com.jalvivan.photo.pe.naam.likhe.stickerview.TextSticker;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.xw.repo.BubbleSeekBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Public and static, so every instance and any other class reads the same value. It is set
     * true only after a picked video's path is applied and its width and height are read from
     * metadata without an exception; any exception in that step sets it back to false.
     */
    public static boolean videoLoaded = false;
    /**
     * Static, so it outlives a single activity instance. False means the next blur bar change must
     * first copy whatever backgroundImage shows into blurSourceBitmap before blurring. Each new
     * background, filter click or original-thumbnail click resets it to false, so the blur always
     * starts from the latest unblurred image.
     */
    static boolean backupCaptured = false;
    /**
     * Set only after loadFrames has added every frame thumbnail. Later taps on the frame button
     * then only toggle the strip's visibility instead of adding the thumbnails a second time.
     */
    boolean framesLoaded = false;
    ImageView signatureButton;
    ImageView onlineBackgroundButton;
    ImageView imageQuoteButton;
    ImageView addQuoteButton;
    ImageView backgroundImage;
    VideoView videoView;
    StickerView stickerView;
    /**
     * The image sticker currently in edit mode. Touches on the sticker view or the middle layout
     * take it out of edit mode, and selectSticker or a sticker's onSelect callback moves edit mode
     * to another sticker.
     */
    ImageSticker selectedSticker;
    /**
     * Image sticker views in the order they were added. onBringToFront moves a tapped sticker to
     * the end of this list, and onDelete removes it here and from canvasLayout.
     */
    ArrayList<View> stickerViews;
    /**
     * Text stickers created by addTextSticker, created lazily on the first add. Each id is the
     * list size plus one at creation, and nothing in this class removes entries, so the sticker
     * with id n sits at index n minus one.
     */
    ArrayList<TextSticker> textStickers;
    ImageView tempImageView;
    ImageLoaderConfiguration imageLoaderConfig;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    MediaController mediaController;
    String videoPath;
    BubbleSeekBar blurSeekBar;
    /**
     * Unblurred source for the blur bar. Every blur works on a copy of it, so moving the slider
     * back and forth never blurs an image that is already blurred.
     */
    Bitmap blurSourceBitmap;
    /**
     * Unfiltered copy of the latest loaded background. Every filter thumbnail and every filter
     * click starts from a fresh copy of it, so choosing a second filter replaces the first instead
     * of stacking on top of it.
     */
    Bitmap filterSourceBitmap;
    FilterThumbnails filterThumbnails;
    HorizontalScrollView frameScroll;
    HorizontalScrollView filterScroll;
    /**
     * Names of the files in the assets frames folder, filled by loadFrames and used to build one
     * thumbnail per frame.
     */
    String[] frameNames;
    RoundCornerProgressBar progressBar;
    Dialog waitDialog;
    LinearLayout blurContainer;
    /**
     * Interstitial ads, one per gated action. Each one's loadX method sets a close listener that
     * starts the next load and then runs that action, so the action still happens after the user
     * dismisses the ad.
     */
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd galleryAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd addTextAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd symbolAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd backgroundAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd imageQuoteAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd signatureAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd shareAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd quoteAd;
    com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd saveAd;
    
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. Image
     * quotes use the literal 900, gallery picks 1 and video picks 2 instead of a field, and the
     * storage permission request uses 777.
     */
    int requestOnlineBackground = 200;
    int requestAddText = 100;
    int requestEditText = 110;
    int requestSymbol = 300;
    int requestFrame = 400;
    int requestQuote = 500;
    int requestGradient = 600;
    int requestAppWall = 15000;
    int requestPreview = 700;
    int requestSignature = 1000;
    int counter = 0;
    /**
     * Width at index 0 and height at index 1 of the last loaded video, read from its metadata.
     */
    int[] videoSize = new int[2];
    ArrayList<ImageItem> imageItems = new ArrayList<>();
    int selectedIndex = 0;
    /**
     * True after a solid color from the picker replaced the background image. While it is set,
     * taps on the original thumbnail and on filter thumbnails do nothing. The gradient and crop
     * results set it back to false.
     */
    boolean solidColorSet = false;
    /**
     * Written by SaveTask on its worker thread and passed to SavedActivity once the save has
     * finished.
     */
    String savedPath = "";
    RelativeLayout middleLayout;
    LinearLayout filterThumbnailLayout;
    LinearLayout frameThumbnailLayout;
    RelativeLayout canvasLayout;
    ImageView addBackgroundButton;
    ImageView addTextButton;
    ImageView bgColorButton;
    ImageView galleryButton;
    ImageView gradientButton;
    ImageView saveButton;
    ImageView shareButton;
    ImageView symbolButton;
    ImageView privacyButton;
    ImageView helpButton;
    ImageView frameButton;
    ImageView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The data manager must be initialized here, before isFirstLaunch is read from it.
        AppDataManager.getInstance().init(this);
        //check if first launch ?
        if (AppDataManager.getInstance().isFirstLaunch()) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("CALLER", "INTRO");
            startActivity(intent);
            finish();
        }
        // Each interstitial is built with its placement id and handed at once to its loadX method.
        // That method attaches the close listener before the first load, so an ad shown later
        // already knows which action to run when it closes.
        galleryAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_GALLERY_PLACEMENT_ID");
        loadGalleryAd();
        addTextAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_ADD_TEXT_PLACEMENT_ID");
        loadAddTextAd();
        symbolAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_SYMBOL_PLACEMENT_ID");
        loadSymbolAd();
        backgroundAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_BACKGROUND_PLACEMENT_ID");
        loadBackgroundAd();
        imageQuoteAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_IMAGE_QUOTE_PLACEMENT_ID");
        loadImageQuoteAd();
        signatureAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_SIGNATURE_PLACEMENT_ID");
        loadSignatureAd();
        shareAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_SHARE_PLACEMENT_ID");
        loadShareAd();
        quoteAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_QUOTE_PLACEMENT_ID");
        loadQuoteAd();
        saveAd = new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd(this,"YOUR_SAVE_PLACEMENT_ID");
        loadSaveAd();
        // The native ad lives in the shared AppConstants holder and is built on the application
        // context, so other screens can read the ad info that loadNativeAd stores once it is
        // ready.
        AppConstants.nativeAd=new NativeAd(this.getApplicationContext(), "YOUR_NATIVE_PLACEMENT_ID");
        loadNativeAd();
        // Called here only to ask for storage permission early. The returned value is ignored, and
        // every storage action checks again later.
        checkStoragePermission();
        // Must exist before any image sticker is added or removed.
        stickerViews = new ArrayList<>();
        initViews();
        //setup image loader for loading temporary photos to edit
        imageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this))
                .defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple()).build();

        // The configuration above caps cached decodes at 480 by 800, uses three loader threads
        // served first in first out and an LRU memory cache of 2 MB, that is 2 * 1024 * 1024
        // bytes. It must be applied before imageLoader is used for frame thumbnails or downloaded
        // backgrounds.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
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
        // Saving and sharing lock the sticker view before the canvas is captured. Unlocking here
        // makes stickers editable again when the user comes back from the saved or sharing screen.
        if (stickerView != null) {
            stickerView.setLocked(false);
        }

    }

    /**
     * Binds every view field, sends all buttons to onClick, and wires the blur bar and the
     * deselect-on-touch handlers. It must run after setContentView and before anything reads these
     * fields. Both thumbnail strips start hidden, and the blur bar stays invisible until a
     * background image is loaded.
     */
    private void initViews() {

        tempImageView = (ImageView) findViewById(R.id.temp_ImageView);
        filterThumbnailLayout = (LinearLayout) findViewById(R.id.filterThumbnailLayout);
        frameThumbnailLayout = (LinearLayout) findViewById(R.id.frameThumbnailLayout);
        frameScroll = (HorizontalScrollView) findViewById(R.id.frameScrollView);
        frameScroll.setVisibility(View.GONE);
        filterScroll = (HorizontalScrollView) findViewById(R.id.filterScrollView);
        filterScroll.setVisibility(View.GONE);
        saveButton = (ImageView) findViewById(R.id.iv_save);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvas);
        middleLayout = (RelativeLayout) findViewById(R.id.middle);
        addTextButton = (ImageView) findViewById(R.id.iv_addtext);
        addBackgroundButton = (ImageView) findViewById(R.id.iv_add_bg);
        symbolButton = (ImageView) findViewById(R.id.iv_symbol);
        gradientButton = (ImageView) findViewById(R.id.iv_gradient);
        bgColorButton = (ImageView) findViewById(R.id.iv_bgcolor);
        galleryButton = (ImageView) findViewById(R.id.iv_gallery);
        privacyButton = (ImageView) findViewById(R.id.iv_privacy);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        onlineBackgroundButton = (ImageView) findViewById(R.id.iv_online_background);
        addQuoteButton = (ImageView) findViewById(R.id.iv_addquote);
        blurContainer = (LinearLayout) findViewById(R.id.blurcontainer);
        helpButton = (ImageView) findViewById(R.id.iv_hindi);
        stickerView = (StickerView) findViewById(R.id.stickerView);
        frameButton = (ImageView) findViewById(R.id.iv_frame);
        frameView = (ImageView)findViewById(R.id.frameviewLayout);
        blurSeekBar = (BubbleSeekBar) findViewById(R.id.blurIntensity);
        signatureButton = (ImageView) findViewById(R.id.iv_signature);
        imageQuoteButton = (ImageView) findViewById(R.id.iv_imagequote);
        blurSeekBar.setThumbRadius(16);
        addBackgroundButton.setOnClickListener(this);
        symbolButton.setOnClickListener(this);
        gradientButton.setOnClickListener(this);
        bgColorButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        signatureButton.setOnClickListener(this);
        onlineBackgroundButton.setOnClickListener(this);
        addQuoteButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        imageQuoteButton.setOnClickListener(this);


        // Each change blurs with a radius equal to the progress value. For example, moving to 12
        // blurs a copy of blurSourceBitmap asynchronously with radius 12 and puts the result into
        // backgroundImage, while moving back to 0 restores the unblurred image.
        blurSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                try {
                    if (FileUtils.hasImage(backgroundImage)) {
                        // The first change after a new background copies whatever backgroundImage
                        // shows, filtered or not, so that image becomes the blur source. The cast
                        // assumes the view holds a BitmapDrawable.
                        if (!backupCaptured) {
                            blurSourceBitmap = Bitmap.createBitmap(((BitmapDrawable) backgroundImage.getDrawable()).getBitmap());
                            backupCaptured = true;
                        }
                        // Progress 0 shows a mutable copy of the source, which leaves
                        // blurSourceBitmap itself untouched for the next change.
                        if (progress == 0) {
                            backgroundImage.setImageBitmap(blurSourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                        } else {
                            // The blur runs on a fresh copy so the builder never alters the stored
                            // source bitmap.
                            BlurBuilder.create(getApplicationContext())
                                    .setRadius(progress)
                                    .setAsync(true)
                                    .setSource(blurSourceBitmap.copy(Bitmap.Config.ARGB_8888, true))
                                    .into(backgroundImage);
                        }

                    }
                } catch (Exception e) {
                    // Any failure is only printed, and the slider change then leaves the
                    // background as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        // Kept invisible until a background image arrives; every image result sets it visible.
        blurContainer.setVisibility(View.INVISIBLE);
        // Returning false leaves the touch to the sticker view's own handling. This handler only
        // takes the active image sticker out of edit mode.
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                return false;
            }
        });
        // Same rule for touches on the canvas area: the selected image sticker leaves edit mode,
        // and returning false lets the touch continue to the other handlers.
        middleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                Log.e("CANVAS", "TOUCHED");
                return false;
            }
        });

        // Text sticker taps are handled by the listener registered in setupStickerListener.
        setupStickerListener();
        //create progress dialog
        waitDialog = createProgressDialog();
    }

    /**
     * Shared by onClick and by the add-text ad's close callback, so both paths open the same
     * screen.
     */
    public void openAddText(){
        startAddTextActivity();
    }

    public void startAddTextActivity() {
        // The typed text comes back under requestAddText and is turned into a sticker by
        // addTextSticker.
        Intent addTextIntent = new Intent(this, AddText.class);
        startActivityForResult(addTextIntent, requestAddText);
    }


    /**
     * Dispatches by view id. For gated actions, a ready ad is shown and its onADClose runs the
     * action; otherwise the ad is reloaded for next time and the action runs now. Actions that
     * need storage are dropped, not queued, when checkStoragePermission returns false, so the user
     * must tap again after granting.
     */
    @Override
    public void onClick(View view) {
        if (R.id.iv_addtext == view.getId()) {
            if(addTextAd != null && addTextAd.isReady()){
                addTextAd.show(this);}
            else{
                loadAddTextAd();
                openAddText();}
        } else if(view.getId() == R.id.iv_addquote){
            if(quoteAd != null && quoteAd.isReady()){
                quoteAd.show(this);}
            else{
                loadQuoteAd();
                Intent quoteIntent = new Intent(this, QuotesCategoryActivity.class);
                startActivityForResult(quoteIntent, requestQuote);
            }
        }else if (R.id.iv_add_bg == view.getId()) {
            // Created lazily. This button only toggles the filter strip, closing the frame strip
            // first so that at most one strip shows at a time.
            if (filterThumbnails == null)
                filterThumbnails = new FilterThumbnails(this);

            if(frameScroll.getVisibility()==View.VISIBLE){
                frameScroll.setVisibility(View.GONE);}
            if (filterScroll.getVisibility() == View.GONE) {
                filterScroll.setVisibility(View.VISIBLE);
            } else {
                filterScroll.setVisibility(View.GONE);
            }
        } else if (R.id.iv_symbol == view.getId()) {
            if(symbolAd != null && symbolAd.isReady()){
                symbolAd.show(this);}
            else{
                loadSymbolAd();
                // Without storage permission the request dialog appears and the symbol screen does
                // not open on this tap.
                if(checkStoragePermission()) {
                    Intent symbolIntent = new Intent(this, SymbolActivity.class);
                    startActivityForResult(symbolIntent, requestSymbol);}

                }
        } else if (R.id.iv_signature == view.getId()) {
            if(signatureAd != null && signatureAd.isReady()){
                signatureAd.show(this);}
            else{
                loadSignatureAd();
                Intent signatureIntent = new Intent(this, MakeSignature.class);
                startActivityForResult(signatureIntent, requestSignature);
                }

        } else if (R.id.iv_gradient == view.getId()) {
            Intent gradientIntent = new Intent(this, BackgroundActivity.class);
            // Type key 2 tells the background screen which list to show; its result arrives under
            // requestGradient with result code -11.
            gradientIntent.putExtra(AppConstants.TYPE_KEY, 2);
            startActivityForResult(gradientIntent, requestGradient);
        } else if (R.id.iv_bgcolor == view.getId()) {
            showColorPicker();
        } else if (R.id.iv_gallery == view.getId()) {
            if(galleryAd != null && galleryAd.isReady()){
                galleryAd.show(this);}
             else{loadGalleryAd();
                 if(checkStoragePermission()){
                     pickImageFromGallery();
                 }
            }

        } else if (R.id.iv_online_background == view.getId()) {

            if(backgroundAd != null && backgroundAd.isReady()){
                backgroundAd.show(this);}
            else{
                loadBackgroundAd();
                if (checkStoragePermission()) {
                    Intent onlineBackgroundIntent = new Intent(this, BackgroundImageActivity.class);
                    onlineBackgroundIntent.putExtra(AppConstants.TYPE_KEY, 1);
                    startActivityForResult(onlineBackgroundIntent, requestOnlineBackground);
                }
            }
        } else if (R.id.iv_save == view.getId()) {
            // Permission is checked before the ad, so no ad is shown when the save would not go
            // ahead.
            if (checkStoragePermission()) {
                if(saveAd != null && saveAd.isReady()){
                    saveAd.show(this);}
                else{
                    loadSaveAd();
                    new SaveTask().execute(new String[0]);}
            }
        } else if (R.id.iv_share == view.getId()) {

            if (checkStoragePermission()) {
                if(shareAd != null && shareAd.isReady()){
                    shareAd.show(this);}
                else{
                    // Locks the sticker view before sharing; ShareTask locks it again in its
                    // onPreExecute, and onResume unlocks it later.
                    stickerView.setLocked(true);
                    startShare();
                }


            }

        } else if (R.id.iv_privacy == view.getId()) {
            Intent privacyIntent = new Intent(this, PrivacyPolicy.class);
            startActivity(privacyIntent);

        } else if (R.id.iv_hindi == view.getId()) {
            Intent hindiIntent = new Intent(this, IntroActivity.class);
            // The intro screen doubles as the help screen, told apart by the CALLER extra.
            hindiIntent.putExtra("CALLER", "HELP");
            startActivity(hindiIntent);
        } else if(R.id.iv_frame == view.getId()){
            if(filterScroll.getVisibility() == View.VISIBLE){
                filterScroll.setVisibility(View.GONE);
            }
            if(frameScroll.getVisibility() == View.GONE){
                frameScroll.setVisibility(View.VISIBLE);
                // loadFrames fills the strip only until it succeeds once; after that, opening the
                // strip only changes its visibility.
                loadFrames(1);}
            else{
                frameScroll.setVisibility(View.GONE);
            }
        }
        else if(R.id.iv_imagequote == view.getId()) {
            if(imageQuoteAd != null && imageQuoteAd.isReady()){
                imageQuoteAd.show(this);}
            else{
                loadImageQuoteAd();
                Intent imageQuoteIntent = new Intent(this, ImageQuoteCategoryActivity.class);
                // The image quote result comes back under the literal request code 900.
                startActivityForResult(imageQuoteIntent, 900);
            }
        }
    }

    /**
     * Needs storage permission before ShareTask runs; without it the request dialog appears and
     * nothing is shared on this tap.
     */
    public void startShare(){
        if(checkStoragePermission()) {
            new ShareTask().execute(new String[0]);
        }
    }


    /**
     * Adds a MediaStore row pointing at the saved file so gallery apps can list it. DATA must be
     * the file's path, DATE_TAKEN is the current time in milliseconds, and the MIME type is always
     * set to JPEG.
     */
    public void registerImageInGallery(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Draws middleLayout into a new ARGB bitmap of the layout's current size, so background, frame
     * and stickers end up in one image. It must run on the main thread after layout, since
     * Bitmap.createBitmap throws for a zero width or height.
     */
    public Bitmap captureCanvas() {
        middleLayout.setDrawingCacheEnabled(true);
        middleLayout.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        Bitmap bitmap = Bitmap.createBitmap(
                middleLayout.getWidth(),
                middleLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        middleLayout.draw(canvas);
        middleLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Lets the user replace the background image with a solid color chosen on a flower-style
     * wheel, starting from white.
     */
    private void showColorPicker() {

        com.flask.colorpicker.builder.ColorPickerDialogBuilder

                .with(this, R.style.MyDialogTheme)

                .setTitle("Choose color")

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
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        // Clears the image so the chosen color, set below as the layout
                        // background, shows through.
                        backgroundImage.setImageResource(android.R.color.transparent);
                        middleLayout.setBackgroundColor(selectedColor);

                        // Thumbnails built from the old image would no longer match the
                        // background, so the strip is emptied.
                        if (filterThumbnailLayout != null) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    filterThumbnailLayout.removeAllViews();

                                }
                            });
                        }
                        // Blocks filter and original-thumbnail taps until a gradient or crop
                        // result clears the flag.
                        solidColorSet = true;

                    }
                })

                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                })

                .build()

                .show();
    }

    /**
     * Each block is an independent if, so a result is tested against every request code in turn.
     * Blocks key on pairs of request code and result code, several of them custom negative result
     * codes set by the child screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result -77 from the preview screen puts AppConstants.previewBitmap behind the layout;
        // nothing happens when that bitmap is null.
        if (-77 == resultCode && requestCode == requestPreview && AppConstants.previewBitmap != null) {
            middleLayout.setBackground(new BitmapDrawable(AppConstants.previewBitmap));
        }
        if (RESULT_OK == resultCode && requestCode == requestAddText) {
            addTextSticker(data);
        }

        // Gradient result -11: the file is decoded twice, once for display and once as the blur
        // source, and the mutable filter copy is taken from the second bitmap.
        if (resultCode == -11 && requestCode == requestGradient) {

            try {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText("Please wait...");
                pDialog.show();
                File file = new File(data.getStringExtra(AppConstants.PATH_KEY));

                backgroundImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                blurSourceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                filterSourceBitmap = blurSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                solidColorSet = false;
                blurContainer.setVisibility(View.VISIBLE);

                // Rebuilds the filter strip from the new filterSourceBitmap.
                new FilterThumbnailTask().execute(new Void[0]);

                // Resetting backupCaptured makes the blur listener copy the new image as its
                // source. setProgress with the current value asks the bar to report that value
                // again, so the blur level already chosen applies to the new background.
                backupCaptured = false;
                blurSeekBar.setProgress(blurSeekBar.getProgressFloat());
                pDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The returned file name is appended to the server's base address and downloaded
        // asynchronously. The wait dialog closes, and the blur and filter sources are replaced,
        // only in onLoadingComplete.
        if (RESULT_OK == resultCode && requestCode == requestOnlineBackground) {
            try {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText("Please wait...");
                pDialog.show();
                String fileName = data.getStringExtra("imagefile");

                imageLoader.loadImage("http://backgrounds.example/newnameart/" + fileName,
                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                backgroundImage.setImageBitmap(loadedImage);
                                blurSourceBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                                filterSourceBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                                blurContainer.setVisibility(View.VISIBLE);

                                new FilterThumbnailTask().execute(new Void[0]);

                                backupCaptured = false;
                                blurSeekBar.setProgress(blurSeekBar.getProgressFloat());
                                pDialog.dismiss();
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Image quote result: the extra holds a full image URL, which is loaded and applied the
        // same way as an online background.
        if (RESULT_OK == resultCode && requestCode == 900) {
            try {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText("Please wait...");
                pDialog.show();
                String imageUrl = data.getStringExtra("imageurl");
                imageLoader.loadImage(imageUrl,
                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                backgroundImage.setImageBitmap(loadedImage);
                                blurSourceBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                                filterSourceBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                                blurContainer.setVisibility(View.VISIBLE);

                                new FilterThumbnailTask().execute(new Void[0]);

                                backupCaptured = false;
                                blurSeekBar.setProgress(blurSeekBar.getProgressFloat());
                                pDialog.dismiss();
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A symbol that fails to decode is only printed; the sticker-building step handles its own
        // bitmap errors.
        if (RESULT_OK == resultCode && requestCode == requestSymbol) {
            try {
                addSymbolSticker(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gallery picks, request code 1, go to the cropper. The crop result comes back under
        // UCrop.REQUEST_CROP and is passed on whatever its result code, so crop errors are
        // reported too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startCrop(data.getData());
        } else if (requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }

        // Video result: the path is applied to the video view, and its width and height are read
        // from the file's metadata into videoSize.
        if (resultCode == RESULT_OK && requestCode == 2) {
            videoPath = data.getStringExtra("VIDEOPATH");
            if (!videoPath.isEmpty()) {
                try {
                    videoView.setVideoPath(videoPath);
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.requestFocus();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    // Metadata values are text; Integer.valueOf throws for a missing value, and
                    // the catch then sets videoLoaded to false.
                    videoSize[0] = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoSize[1] = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    retriever.release();
                    videoLoaded = true;
                } catch (Exception e) {
                    videoLoaded = false;
                    e.printStackTrace();
                }
            }
        }

        // Quote result -2 carries the same extras as AddText, so it becomes a text sticker the
        // same way.
        if(-2==resultCode && requestCode== requestQuote){
            addTextSticker(data);
        }

        // Result -15 from the app wall closes this screen; it is the way back navigation finishes
        // the activity.
        if (resultCode == -15 && requestCode == requestAppWall) {
            finish();
        }

        // A text edit returns the sticker id with the new values, and updateTextSticker applies
        // them.
        if (resultCode == RESULT_OK && requestCode == requestEditText) {
            Log.e("request", "name edit return received");
            updateTextSticker(data);
        }
        // The frame file is decoded into the frame view's background and shown above the canvas.
        if(resultCode == RESULT_OK && requestCode==requestFrame ){
            Log.e("FRAMERQUEST","I AM HERE IN FRAME "+data.getStringExtra(AppConstants.PATH_KEY));
            try {
                File frame = new File(data.getStringExtra(AppConstants.PATH_KEY));

                frameView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(frame.getAbsolutePath())));
                frameView.setVisibility(View.VISIBLE);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Signature result -2 hands over the drawn signature through AppConstants.previewBitmap,
        // which becomes an image sticker.
        if (resultCode == -2  && requestCode == requestSignature) {
            addBitmapSticker(AppConstants.previewBitmap);
        }
    }


    /**
     * Builds a TextSticker from AddText or quote extras. TEXT_KEY and FONT_PATH_KEY must be
     * present; an empty text adds nothing, and an empty font path keeps the default font.
     */
    private void addTextSticker(Intent data) {
        if (textStickers == null) {
            textStickers = new ArrayList<>();
        }
        if (!data.getStringExtra(AppConstants.TEXT_KEY).isEmpty()) {
            if (stickerView != null) {
                stickerView.setLocked(false);

            }
            TextSticker sticker = new TextSticker(this);
            // The backing shape is the sticker's box, sized from the HEIGHT and WIDTH extras, 50
            // by 200 when they are missing, and drawn with alpha 1 of 255, so it is almost
            // invisible.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.setAlpha(1);
            shapeDrawable.setIntrinsicHeight(data.getIntExtra("HEIGHT", 50));
            shapeDrawable.setIntrinsicWidth(data.getIntExtra("WIDTH", 200));
            Log.e("HEIGHT-WIDTH", data.getIntExtra("HEIGHT", 0) + " - " + data.getIntExtra("WIDTH", 0));
            sticker.setDrawable(shapeDrawable);
            sticker.setText(data.getStringExtra(AppConstants.TEXT_KEY));
            sticker.setShadow(data.getFloatExtra("shadowR", 0.0f),
                    data.getFloatExtra("shadowX", 0.0f), data.getFloatExtra("shadowY", 0.0f),
                    data.getIntExtra("shadowC", 0));

            sticker.setTextColor(data.getIntExtra(AppConstants.COLOR_KEY, Color.BLACK));
            if (!data.getStringExtra(AppConstants.FONT_PATH_KEY).equalsIgnoreCase("")) {
                sticker.setFont(Typeface.createFromFile(new File(data.getStringExtra(AppConstants.FONT_PATH_KEY))), data.getStringExtra(AppConstants.FONT_PATH_KEY));
            }
            sticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
            sticker.refreshStyle();
            // Ids are the list size plus one: the first sticker gets 1 and the third gets 3.
            // updateTextSticker finds stickers by this id, and its default of 0 matches none.
            sticker.setStickerId(textStickers.size() + 1);
            textStickers.add(sticker);
            // Adding and then making it current leaves the new sticker selected for immediate
            // moving.
            stickerView.addSticker(sticker);
            stickerView.setCurrentSticker(sticker);
        }
    }

    /**
     * Applies an edit result to the text sticker whose id equals STICKERID. An empty text, or an
     * id that matches nothing, leaves every sticker unchanged.
     */
    private void updateTextSticker(Intent data) {
        int stickerId = data.getIntExtra("STICKERID", 0);
        if (stickerView != null) {
            stickerView.setLocked(false);

        }
        if (textStickers != null) {
            for (int i = 0; i < textStickers.size(); i++) {
                if (textStickers.get(i).getStickerId() == stickerId) {
                    if (!data.getStringExtra(AppConstants.TEXT_KEY).isEmpty()) {
                        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                        shapeDrawable.setAlpha(1);
                        shapeDrawable.setIntrinsicHeight(data.getIntExtra("HEIGHT", 50));
                        shapeDrawable.setIntrinsicWidth(data.getIntExtra("WIDTH", 200));
                        // Edited stickers get a rounded box with 40 pixel radii: eight values, an
                        // x and a y radius for each of the four corners.
                        shapeDrawable.setShape(new RoundRectShape(new float[]{40, 40, 40, 40, 40, 40, 40, 40}, null, null));
                        // A sticker colored through changeTextBackgroundColor keeps its color:
                        // SRC_IN paints the shape in that color, and alpha 200 of 255 leaves it
                        // about 78% opaque.
                        if (textStickers.get(i).isColored()) {
                            Log.e("COLOR", "INSIDE COLOURED");
                            shapeDrawable.setColorFilter(new PorterDuffColorFilter(textStickers.get(i).getColor(), PorterDuff.Mode.SRC_IN));
                            shapeDrawable.setAlpha(200);
                        }
                        textStickers.get(i).setDrawable(shapeDrawable);
                        textStickers.get(i).setText(data.getStringExtra(AppConstants.TEXT_KEY));
                        textStickers.get(i).setShadow(data.getFloatExtra("shadowR", 0.0f),
                                data.getFloatExtra("shadowX", 0.0f), data.getFloatExtra("shadowY", 0.0f),
                                data.getIntExtra("shadowC", 0));

                        textStickers.get(i).setTextColor(data.getIntExtra(AppConstants.COLOR_KEY, Color.BLACK));
                        if (!data.getStringExtra(AppConstants.FONT_PATH_KEY).equalsIgnoreCase("")) {
                            textStickers.get(i).setFont(Typeface.createFromFile(new File(data.getStringExtra(AppConstants.FONT_PATH_KEY))), data.getStringExtra(AppConstants.FONT_PATH_KEY));
                        }
                        textStickers.get(i).setAlignment(Layout.Alignment.ALIGN_CENTER);
                        textStickers.get(i).refreshStyle();
                    }
                }
            }
        }
    }

    /**
     * Opens a chooser for any openable image. The pick comes back under request code 1 and is sent
     * to the cropper.
     */
    private void pickImageFromGallery() {
        if(checkStoragePermission()) {

            Intent intent = new Intent();

            intent.setType("image/*");

            intent.setAction(Intent.ACTION_GET_CONTENT);

            intent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(Intent.createChooser(intent, "Select photo"), 1);
        }


    }


    /**
     * Adds a bitmap as a full-size ImageSticker view on canvasLayout, records it in stickerViews
     * and selects it. A failing setBitmap is only printed, and the sticker is still added.
     */
    private void addBitmapSticker(Bitmap bitmap) {
        final ImageSticker sticker = new ImageSticker(this);
        try {
            sticker.setBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getApplicationContext(), "onclick....", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        sticker.setOperationListener(new ImageSticker.OperationListener() {
            @Override
            public void onDelete() {

                // Removes the sticker from both the tracking list and the layout, so neither keeps
                // a reference to it.
                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onSelect(ImageSticker tapped) {
                // Moves edit mode from the previous selection to the tapped sticker, so only one
                // sticker shows edit handles.
                selectedSticker.setInEdit(false);
                selectedSticker = tapped;
                selectedSticker.setInEdit(true);

            }

            @Override
            public void onBringToFront(ImageSticker tapped) {
                // Only reorders stickerViews: with the list A, B, C, bringing A forward gives B,
                // C, A, and a sticker already last is left where it is.
                int currentIndex = stickerViews.indexOf(tapped);
                if (currentIndex != stickerViews.size() - 1) {
                    ImageSticker sticker = (ImageSticker) stickerViews.remove(currentIndex);
                    stickerViews.add(stickerViews.size(), sticker);
                }

            }

            @Override
            public void onColorChange(ImageSticker tapped) {
                // Opens the tint picker for the tapped sticker.
                changeStickerColor(tapped);
            }
        });
        // Match-parent size lets the sticker view cover the whole canvas, so it can be dragged
        // anywhere on it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        canvasLayout.addView(sticker, lp);
        stickerViews.add(sticker);
        selectSticker(sticker);
    }


    /**
     * Same wiring as addBitmapSticker, with the bitmap decoded from the file named by
     * IMAGE_PATH_KEY.
     */
    private void addSymbolSticker(Intent data) {

        final ImageSticker sticker = new ImageSticker(this);
        try {
            sticker.setBitmap(BitmapFactory.decodeFile(new File(data.getStringExtra(AppConstants.IMAGE_PATH_KEY)).getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getApplicationContext(), "onclick....", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        sticker.setOperationListener(new ImageSticker.OperationListener() {
            @Override
            public void onDelete() {

                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onSelect(ImageSticker tapped) {
                selectedSticker.setInEdit(false);
                selectedSticker = tapped;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(ImageSticker tapped) {
                int currentIndex = stickerViews.indexOf(tapped);
                if (currentIndex != stickerViews.size() - 1) {
                    ImageSticker sticker = (ImageSticker) stickerViews.remove(currentIndex);
                    stickerViews.add(stickerViews.size(), sticker);
                }

            }

            @Override
            public void onColorChange(ImageSticker tapped) {
                changeStickerColor(tapped);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        canvasLayout.addView(sticker, lp);
        stickerViews.add(sticker);
        selectSticker(sticker);
    }


    /**
     * Tints an image sticker. On ok, a mutable copy is drawn over itself through a SRC_IN color
     * filter, which keeps each pixel's alpha and takes the chosen color, so opaque pixels become
     * that color. The result replaces the sticker bitmap and edit mode ends.
     */
    public void changeStickerColor(final ImageSticker target) {
        com.flask.colorpicker.builder.ColorPickerDialogBuilder
                .with(this, R.style.MyDialogTheme)
                .setTitle("Choose color")
                .initialColor(Color.BLUE)
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {

                    }
                })
                .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        // A mutable copy is needed because a Canvas can only draw into a mutable
                        // bitmap.
                        Bitmap bitmap = target.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        Paint paint = new Paint();
                        paint.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN));
                        Canvas resultCanvas = new Canvas(bitmap);
                        resultCanvas.drawBitmap(bitmap, 0f, 0f, paint);
                        target.setBitmap(bitmap);
                        target.setInEdit(false);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Replaces a text sticker's box with a rounded shape of radius 5 in the chosen color at alpha
     * 200. It records the color and the colored flag so updateTextSticker can rebuild the box in
     * the same color after a text edit. The cast means only a TextSticker may be passed.
     */
    public void changeTextBackgroundColor(final Sticker sticker) {
        final TextSticker textSticker = (TextSticker) sticker;
        com.flask.colorpicker.builder.ColorPickerDialogBuilder
                .with(this, R.style.MyDialogTheme)
                .setTitle("Change Text Background Colour")
                .initialColor(Color.BLUE)
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {

                    }
                })
                .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                        shapeDrawable.setAlpha(1);
                        shapeDrawable.setIntrinsicHeight(textSticker.getHeight());
                        shapeDrawable.setIntrinsicWidth(textSticker.getWidth());
                        shapeDrawable.setShape(new RoundRectShape(new float[]{5, 5, 5, 5, 5, 5, 5, 5}, null, null));
                        shapeDrawable.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN));
                        textSticker.setColored(true);
                        textSticker.setColor(selectedColor);
                        shapeDrawable.setAlpha(200);
                        textSticker.setDrawable(shapeDrawable);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Takes the previous selection, if any, out of edit mode before putting the new sticker into
     * it.
     */
    private void selectSticker(ImageSticker sticker) {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);
        selectedSticker=sticker;
        selectedSticker.setInEdit(true);


    }



    /**
     * Sends the picked image to UCrop. The result comes back to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri imageResultUri) {
        UCrop.Options options = new UCrop.Options();

        // PNG at quality 100; the output always goes to cropped.png in the cache directory and
        // replaces the previous crop.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        // The 1:1 aspect ratio and the 480 by 720 cap together keep the result square and at most
        // 480 pixels a side.
        UCrop
                .of(imageResultUri,
                        Uri.fromFile(new File(getCacheDir(), "cropped.png")))
                .withMaxResultSize(480, 720).withOptions(options).withAspectRatio(1, 1).start(this);

    }

    private void handleCropResult(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // Clearing first matters because the crop output is always the same file URI, and
            // ImageView.setImageURI does not reload a URI equal to the current one.
            tempImageView.setImageResource(0);
            tempImageView.setImageDrawable(null);
            tempImageView.setImageURI(UCrop.getOutput(data));
            // backgroundImage gets the bitmap decoded into the hidden temp view.
            backgroundImage.setImageBitmap(((BitmapDrawable) tempImageView.getDrawable()).getBitmap());
            solidColorSet = false;
            // The blur source is a copy, so filters and blur never change the bitmap
            // backgroundImage shows.
            blurSourceBitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            filterSourceBitmap = blurSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            blurContainer.setVisibility(View.VISIBLE);

            new FilterThumbnailTask().execute(new Void[0]);

            backupCaptured = false;
            blurSeekBar.setProgress(blurSeekBar.getProgressFloat());



        } else if (resultCode == UCrop.RESULT_ERROR) {
            // On a crop error the user sees the cropper's message and the background stays as it
            // was.
            Toast.makeText(this, UCrop.getError(data).getMessage(), Toast.LENGTH_LONG).show();

        }
    }



    /**
     * On Android 6.0 and later, checks the write-storage permission; if it is missing, requests it
     * with code 777 and returns false, so the caller's action is skipped. Older versions grant it
     * at install, so it returns true.
     */
    private boolean checkStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},777);
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }



    }

    /**
     * Only reports the outcome of the storage request with a toast; the action that triggered the
     * request is not resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode){
            case 777:
                if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"Permission Access Success",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * Back opens the app wall for a result instead of closing. This screen finishes only when the
     * wall returns -15.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent appWall = new Intent(this, AppWall.class);
                startActivityForResult(appWall, requestAppWall);
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * On a text sticker tap, edit mode opens AddText filled with the sticker's font, text, color
     * as a string, id and shadow values, returning under requestEditText. Color mode opens the
     * background color picker. The two flags are checked separately, so one tap can trigger both.
     */
    public void setupStickerListener(){
        stickerView.setOnStickerOperationListener(new StickerView.StickerOperationListener() {

            @Override
            public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    if (stickerView.isEditEnabled()) {
                        Intent editText = new Intent(MainActivity.this, AddText.class);
                        editText.putExtra("FONT", ((TextSticker) sticker).getFont());
                        editText.putExtra("TEXT", ((TextSticker) sticker).getText());
                        editText.putExtra("COLOUR", "" + ((TextSticker) sticker).getTextColor());
                        editText.putExtra("STICKERID", ((TextSticker) sticker).getStickerId());
                        editText.putExtra("shadowX", ((TextSticker) sticker).getShadowX());
                        editText.putExtra("shadowY", ((TextSticker) sticker).getShadowY());
                        editText.putExtra("shadowR", ((TextSticker) sticker).getShadowR());
                        editText.putExtra("shadowC", ((TextSticker) sticker).getShadowC());

                        MainActivity.this.startActivityForResult(editText, requestEditText);
                    }
                    if (stickerView.isColorEnabled()) {
                        changeTextBackgroundColor(sticker);
                    }
                }

            }


            @Override
            public void onStickerAdded(Sticker sticker) {

            }
            @Override
            public void onStickerDeleted(Sticker sticker) {

            }
            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }
            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }
            @Override
            public void onStickerFlipped(Sticker sticker) {

            }
        });
    }
    /**
     * Recycles the two working bitmaps and clears the fields before teardown; both are null if no
     * image was ever loaded.
     */
    @Override
    public void onDestroy() {
        if (blurSourceBitmap != null) {
            blurSourceBitmap.recycle();
            blurSourceBitmap = null;
        }
        if (filterSourceBitmap != null) {
            filterSourceBitmap.recycle();
            filterSourceBitmap = null;
        }
        super.onDestroy();
    }
    /**
     * Fills this editor's frame strip once. framesLoaded stays false if listing the assets throws,
     * so the next tap tries again.
     */
    public void loadFrames(int start){
        //load frames
        if(!framesLoaded){
            try{
                // Names come from the app's assets frames folder. A listing error lands in the
                // catch and leaves framesLoaded false.
                frameNames = getAssets().list("frames");
                Log.e("FRAMES",""+frameNames.length);
                // The first thumbnail is a cancel tile; tapping it hides the frame view.
                ImageView cancelImage = new ImageView(this);
                cancelImage.setImageBitmap(FileUtils.toThumbnail(FileUtils.toBitmap(getResources().getDrawable(R.drawable.cancelframe)), true));
                // One LayoutParams object with a 10 pixel right margin is shared by every
                // thumbnail in the strip.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 10, 0);
                frameThumbnailLayout.addView(cancelImage,lp);
                cancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frameView.setVisibility(View.GONE);
                    }
                });
                for(int i = 0; i<frameNames.length;i++){
                    final ImageView frameThumbnail = new ImageView(this);
                    // The tag carries the asset name so the click handler can reopen the full
                    // frame.
                    frameThumbnail.setTag(frameNames[i]);
                    // Thumbnails load asynchronously; the ImageView is added right away and gets
                    // its bitmap when loading completes.
                    imageLoader.loadImage("assets://frames/" + frameNames[i],
                            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    frameThumbnail.setImageBitmap(FileUtils.toThumbnail(loadedImage, true));
                                }
                            });
                    frameThumbnail.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Try-with-resources closes the asset stream once the drawable
                                    // has been decoded from it.
                                    try (InputStream frame = getAssets().open("frames/" + view.getTag())) {

                                        frameView.setBackground(Drawable.createFromStream(frame, null));
                                        frameView.setVisibility(View.VISIBLE);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                            }
                    );

                    lp.setMargins(0, 0, 10, 0);
                    frameThumbnailLayout.addView(frameThumbnail, lp);
                }
                // Set only after every thumbnail was added, so later taps skip the whole fill.
                framesLoaded = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the non-cancelable wait dialog used by SaveTask and ShareTask and keeps its bar in
     * progressBar; the secondary bar starts full at 100, the main bar at 0.
     */
    private Dialog createProgressDialog() {
        Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress_wait);
        dialog.setCancelable(false);
        progressBar = (RoundCornerProgressBar) dialog.findViewById(R.id.processProgressBar);
        progressBar.setSecondaryProgress(100);
        progressBar.setProgress(0);

        return dialog;
    }


    /**
     * Sets the close listener, then starts loading. After the ad closes, the next gallery ad
     * starts loading and the gallery pick runs if storage permission is held. Ready, click and
     * fail callbacks do nothing; onClick runs the action directly whenever the ad is not ready.
     */
    private void loadGalleryAd(){
        if(galleryAd != null) {
            galleryAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadGalleryAd();
                    if(checkStoragePermission()){
                        pickImageFromGallery();
                    }
                }
            });
            galleryAd.loadAd(this);
        }
    }
    /**
     * Same scheme for adding text, except the add-text screen opens before the next ad load
     * starts.
     */
    private void loadAddTextAd(){
        if(addTextAd != null) {
            addTextAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                   openAddText();
                    loadAddTextAd();
                }
            });
            addTextAd.loadAd(this);
        }
    }
    /**
     * Same scheme for symbols; the symbol screen opens after the close only with storage
     * permission.
     */
    private void loadSymbolAd(){
        if(symbolAd != null) {
            symbolAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadSymbolAd();
                    if(checkStoragePermission()) {
                        Intent symbolIntent = new Intent(MainActivity.this, SymbolActivity.class);
                        startActivityForResult(symbolIntent, requestSymbol);
                    }
                }
            });
            symbolAd.loadAd(this);
        }
    }
    /**
     * Same scheme for online backgrounds, opening the background list with type key 1 when storage
     * permission is held.
     */
    private void loadBackgroundAd(){
        if(backgroundAd != null) {
            backgroundAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadBackgroundAd();
                    if (checkStoragePermission()) {
                        Intent onlineBackgroundIntent = new Intent(MainActivity.this, BackgroundImageActivity.class);
                        onlineBackgroundIntent.putExtra(AppConstants.TYPE_KEY, 1);
                        startActivityForResult(onlineBackgroundIntent, requestOnlineBackground);
                    }
                }
            });
            backgroundAd.loadAd(this);
        }

    }
    /**
     * Same scheme for image quotes, which come back under request code 900.
     */
    private void loadImageQuoteAd(){
        if(imageQuoteAd != null) {
            imageQuoteAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadImageQuoteAd();
                    Intent imageQuoteIntent = new Intent(MainActivity.this, ImageQuoteCategoryActivity.class);
                    startActivityForResult(imageQuoteIntent, 900);
                }
            });
            imageQuoteAd.loadAd(this);
        }
    }
    /**
     * Same scheme for signatures; the signature screen needs no storage check here.
     */
    private void loadSignatureAd(){
        if(signatureAd != null) {
            signatureAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadSignatureAd();

                    Intent signatureIntent = new Intent(MainActivity.this, MakeSignature.class);
                    startActivityForResult(signatureIntent, requestSignature);

                }
            });
            signatureAd.loadAd(this);
        }
    }
    /**
     * Same scheme for sharing: after the ad closes, the sticker view is locked and the share
     * starts.
     */
    private void loadShareAd(){
        if(shareAd != null) {
            shareAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadShareAd();
                    stickerView.setLocked(true);
                    startShare();
                }
            });
            shareAd.loadAd(this);
        }

    }
    /**
     * Same scheme for quotes, which return under requestQuote with result code -2.
     */
    private void loadQuoteAd(){
        if(quoteAd != null) {
            quoteAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadQuoteAd();
                    Intent quoteIntent = new Intent(MainActivity.this, QuotesCategoryActivity.class);
                    startActivityForResult(quoteIntent, requestQuote);
                }
            });
            quoteAd.loadAd(this);
        }

    }
    /**
     * Same scheme for saving; storage permission was already checked before this ad was shown.
     */
    private void loadSaveAd(){
        if(saveAd != null) {
            saveAd.setListener(new com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener() {

                @Override
                public void onADReady() {

                }

                @Override
                public void onADClick() {

                }

                @Override
                public void onADFail(String error) {

                }

                @Override
                public void onADClose() {
                    loadSaveAd();
                    new SaveTask().execute(new String[0]);

                }
            });
            saveAd.loadAd(this);
        }
    }

    /**
     * Stores the ready ad info in AppConstants.nativeAdInfo for other screens. A click or a
     * failure starts another load at once, so a failing load keeps retrying.
     */
    private void  loadNativeAd(){
        //load Native Ad
        AppConstants.nativeAd.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                AppConstants.nativeAdInfo=adInfo;
            }

            @Override
            public void onADClick(AdInfo adInfo) {
                loadNativeAd();
            }

            @Override
            public void onADFail(String error) {
                loadNativeAd();
            }
        });
        AppConstants.nativeAd.loadAd(this);
    }


    /*Start Sub Classes*/
    class FilterThumbnailTask extends AsyncTask{

        /**
         * Raw AsyncTask: execute(new Void[0]) passes that array as the varargs, so the Object[]
         * received here is really a Void[] and the cast holds.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return buildThumbnails((Void[])objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onThumbnailsBuilt((Void)result);
        }

        /**
         * Runs on the worker thread, but all view work goes through runOnUiThread. The clear is
         * queued before the fill and the main thread runs them in that order, so old thumbnails
         * are gone before new ones appear.
         */
        protected Void buildThumbnails(Void... params) {
            if (filterThumbnails == null) {
                filterThumbnails = new FilterThumbnails(MainActivity.this);
            }
            runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterThumbnailLayout.removeAllViews();
                    }
                });

            runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView originalImage = new ImageView(MainActivity.this);
                        // The first thumbnail shows the unfiltered image; tapping it restores a
                        // copy of filterSourceBitmap and resets the blur source to it.
                        originalImage.setImageBitmap(FileUtils.toThumbnail(filterSourceBitmap.copy(Bitmap.Config.ARGB_8888, true), true));
                        originalImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!solidColorSet) {
                                    backgroundImage.setImageBitmap(filterSourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                                    backupCaptured = false;
                                    blurSeekBar.setProgress(blurSeekBar.getProgressFloat());
                                }

                            }
                        });
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 10, 0);
                        filterThumbnailLayout.addView(originalImage, lp);
                        // one thumbnail for each of the 17 filters
                        for (int i = 1; i <= 17; i++) {

                            // filterThumbnails.getItem(i) gives the filter for i from 1 through
                            // 17. The click handler reads a GPUImageFilter back from the view's
                            // tag, so the factory's view must carry it there. Filtering the
                            // full-size copy runs on the main thread.
                            ImageView filterView = new FilterThumbnailFactory(MainActivity.this).createFilterView(
                                    FileUtils.toThumbnail(filterSourceBitmap.copy(Bitmap.Config.ARGB_8888, true), true), filterThumbnails.getItem(i),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (!solidColorSet) {
                                                GPUImage gpuImage = new GPUImage(MainActivity.this);
                                                gpuImage.setFilter((GPUImageFilter) view.getTag());
                                                backgroundImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(filterSourceBitmap.copy(Bitmap.Config.ARGB_8888, true)));
                                                // After a filter, the blur source is recaptured from
                                                // the filtered image and the current blur level is
                                                // requested again.
                                                backupCaptured = false;
                                                blurSeekBar.setProgress(blurSeekBar.getProgressFloat());
                                            }

                                        }
                                    }
                            );
                            lp.setMargins(0, 0, 10, 0);
                            filterThumbnailLayout.addView(filterView, lp);
                        }
                    }
                });

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onThumbnailsBuilt(Void result) {
            super.onPostExecute(result);

        }

    }
    /**
     * Captures the canvas, writes a copy through FileUtils.saveCopy and opens SharingActivity. The
     * bitmap is taken on the main thread in onPreExecute and written in doInBackground.
     */
    private class ShareTask extends AsyncTask {
        int progress = 0;
        Bitmap picture;
        @Override
        protected Object doInBackground(Object[] objects) {
            // execute(new String[0]) passes a String[] as the varargs, so this cast holds.
            return saveForShare((String[])objects);
        }
        @Override
        protected void onPostExecute(Object saved) {
            onShareReady((Boolean)saved);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // publishProgress receives an Integer[], which arrives here as the values array.
            updateProgress((Integer[]) values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("BACKGROUND", "I AM HERE PREEXECUTE");
            // The wait dialog shows, and image sticker edit handles are removed before capture, so
            // they do not appear in the shared image.
            waitDialog.show();
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            stickerView.setLocked(true);
            picture = captureCanvas();
        }

        protected Boolean saveForShare(String... params) {
            // Each task starts progress at 0, so the bar shows 0 of its 100 while the copy is
            // written.
            publishProgress(new Integer[]{progress++});
            FileUtils.saveCopy(picture);
            return true;
        }
        protected void onShareReady(Boolean saved){
            // Opens the share screen whatever the flag holds; this path always returns true.
            waitDialog.dismiss();
            Intent shareIntent=new Intent(MainActivity.this,SharingActivity.class);
            startActivity(shareIntent);
        }
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            Log.e("BACKGROUND", "I AM HERE PROGRESS UPDATE");
            // Runs on the main thread, where the progress bar may be changed.
            progressBar.setProgress(values[0]);
        }
    }
    /**
     * Saves the captured canvas: saveBitmap writes the file that is registered and reported,
     * saveCopy writes a second copy, and any exception turns the result into false.
     */
    private class SaveTask extends AsyncTask {
        int progress = 0;
        Bitmap picture;
        @Override
        protected Object doInBackground(Object[] objects) {
            return saveImage((String[])objects);
        }
        @Override
        protected void onPostExecute(Object saved) {
            onSaveFinished((Boolean)saved);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        /**
         * Drops the edit handles and locks the sticker view, then captures the canvas here on the
         * main thread, so handles are not drawn into the saved image.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("BACKGROUND", "I AM HERE PREEXECUTE");
            waitDialog.show();
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            stickerView.setLocked(true);
            picture = captureCanvas();
        }

        protected Boolean saveImage(String... params) {
            publishProgress(new Integer[]{progress++});
            try {
                File imgFile = FileUtils.saveBitmap(picture);
                FileUtils.saveCopy(picture);
                registerImageInGallery(imgFile.getPath());
                // Written on the worker thread and read in onSaveFinished, which AsyncTask runs on
                // the main thread after this method returns.
                savedPath = imgFile.getPath();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        protected void onSaveFinished(Boolean saved){
            waitDialog.dismiss();
            // On failure the user gets a toast and stays on the editor; the saved screen opens
            // only after success.
            if (!saved) {
                Toast.makeText(MainActivity.this, "Could not save the image. Try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent savedIntent=new Intent(MainActivity.this,SavedActivity.class);
            savedIntent.putExtra("PATH", savedPath);
            startActivity(savedIntent);
        }
        protected void updateProgress(Integer... values) {
            // Same main-thread bar update as in ShareTask; the value is always the 0 published at
            // the start.
            super.onProgressUpdate(values);
            Log.e("BACKGROUND", "I AM HERE PROGRESS UPDATE");
            progressBar.setProgress(values[0]);
        }
    }
}
