/*
 * Robolectric tests with native graphics that drive the editor's background tools through real
 * taps. tap clicks a button and idles until MainActivity starts an activity for result.
 * pickAndCrop sends a generated photo through the chooser and UCropActivity, and each tool's
 * result is read back from backgroundImage. idle alternates main-looper runs with sleeps so
 * background work can post its results, and it records GPUImage's LinkageError in glErrors instead
 * of failing. startEditor reports OpenGL ES 2.0 and opens a fresh editor before each test.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.editor;
import static com.jalvivan.photo.pe.naam.likhe.Screens.pickColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.jalvivan.photo.pe.naam.likhe.StrategyDispatcher.ImageSticker;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gallery and crop (A17), filters (A19), blur (A20), signature (A24). Under Robolectric GPUImage's
 * getBitmapWithFilterApplied has no EGL (it throws) and RenderScript's blur leaves the pixels as they are.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {

    private MainActivity main;
    /**
     * Filled by idle. filterStrip reads its first entry, so an idle before that must already have
     * caught an error.
     */
    private final List<Throwable> glErrors = new ArrayList<>();

    @Before
    public void startEditor() {
        // A phone with OpenGL ES 2.0, which GPUImage asks for.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        main = editor();
    }

    /** A17: the picked photo, cropped square by uCrop, is the background; a failed crop shows its error. */
    @Test
    public void galleryPhotoIsCroppedOntoBackground() throws Exception {
        // A square crop centred on the 300x200 photo keeps columns 50 to 249 and gives 200x200.
        // The red bands at 0 to 49 and 250 to 299 fall outside, so edge columns 0 and 199 are
        // blue.
        Bitmap crop = pickAndCrop(photo());
        assertEquals(200, crop.getWidth());
        assertEquals(200, crop.getHeight());
        assertEquals(Color.BLUE, crop.getPixel(0, 100));
        assertEquals(Color.BLUE, crop.getPixel(199, 100));

        // A crop of a missing file leaves the same bitmap instance as the background, and the
        // toast names the file.
        assertSame(crop, pickAndCrop(Uri.fromFile(new File(main.getCacheDir(), "missing.png"))));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"));
    }

    /** A19: the strip starts with the original, then GPUImage tiles; taps are ignored after a solid colour. */
    @Test
    public void filterStrip() throws Exception {
        Bitmap crop = pickAndCrop(photo());
        main.findViewById(R.id.iv_add_bg).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.filterScrollView).getVisibility());
        View original = ((LinearLayout) main.findViewById(R.id.filterThumbnailLayout)).getChildAt(0);
        // The original's tile is the first child and has no tag.
        assertNull(original.getTag());
        // The first filter tile goes to GPUImage, whose EGL rendering this machine lacks.
        List<StackTraceElement> stack = Arrays.asList(glErrors.get(0).getStackTrace());
        assertTrue(stack.stream().anyMatch(e -> e.getMethodName().equals("getBitmapWithFilterApplied")));
        assertTrue(stack.stream().anyMatch(e -> e.getClassName().endsWith("FilterThumbnailFactory")));

        // Tapping the original sets a new bitmap with the same pixels as the crop, not the crop
        // instance itself.
        original.performClick();
        assertNotSame(crop, background());
        assertTrue(background().sameAs(crop));

        main.findViewById(R.id.iv_bgcolor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        original.performClick();
        assertFalse(main.backgroundImage.getDrawable() instanceof BitmapDrawable);
    }

    /** A20: the slider puts BlurBuilder's result of the snapshot on the background; 0 shows the snapshot. */
    @Test
    public void blurSlider() throws Exception {
        Bitmap unblurred = pickAndCrop(photo());
        View slider = main.findViewById(R.id.blurIntensity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.blurcontainer).getVisibility());
        // One right press moves the slider off 0. Only identity and width can be checked, since
        // the blur leaves pixels unchanged here.
        slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        Bitmap blurred = background();
        assertNotSame(unblurred, blurred);
        assertEquals(unblurred.getWidth(), blurred.getWidth());

        // Back at 0, a new bitmap equal to the unblurred snapshot is shown.
        slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertNotSame(blurred, background());
        assertTrue(background().sameAs(unblurred));
    }

    /** A24: draw, clear, pen colour; Done adds the trimmed signature as a sticker; Cancel adds nothing. */
    @Test
    public void signature() throws Exception {
        IntentForResult request = tap(R.id.iv_signature);
        // The editor asks for the signature with request code 1000.
        assertEquals(1000, request.requestCode);
        MakeSignature sign = Robolectric.buildActivity(MakeSignature.class, request.intent).setup().get();
        SignaturePad pad = sign.findViewById(R.id.signature_pad);
        stroke(pad);
        // Clear must empty the pad after a stroke.
        sign.findViewById(R.id.iv_clear).performClick();
        assertTrue(pad.isEmpty());

        sign.findViewById(R.id.iv_pencolor).performClick();
        idle();
        // The red pixel asserted below depends on the first colour in the picker.
        pickColour(0);
        stroke(pad);
        sign.findViewById(R.id.iv_done).performClick();
        // Done finishes with result code -2, which is passed back to the editor unchanged below.
        assertEquals(-2, shadowOf(sign).getResultCode());
        Bitmap signature = AppConstants.previewBitmap;
        // The saved signature is trimmed narrower than the pad, with a transparent bottom-left
        // corner.
        assertTrue(signature.getWidth() < pad.getWidth());
        assertEquals(Color.TRANSPARENT, signature.getPixel(0, signature.getHeight() - 1));
        int[] pixels = new int[signature.getWidth() * signature.getHeight()];
        signature.getPixels(pixels, 0, signature.getWidth(), 0, 0, signature.getWidth(), signature.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.RED));

        int before = main.canvasLayout.getChildCount();
        shadowOf(main).receiveResult(request.intent, -2, shadowOf(sign).getResultIntent());
        assertEquals(before + 1, main.canvasLayout.getChildCount());
        // The new sticker holds the very bitmap that MakeSignature left in
        // AppConstants.previewBitmap.
        assertSame(signature, ((ImageSticker) main.stickerViews.get(main.stickerViews.size() - 1)).getBitmap());

        request = tap(R.id.iv_signature);
        sign = Robolectric.buildActivity(MakeSignature.class, request.intent).setup().get();
        sign.findViewById(R.id.iv_cancel).performClick();
        // Cancel's own result code and intent are passed back, and no sticker is added.
        shadowOf(main).receiveResult(request.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals(before + 1, main.canvasLayout.getChildCount());
    }

    /**
     * One stroke: down at (40,40), six moves 20 ms apart each adding (15,8), ending at (130,88) at
     * 120 ms, then up at 140 ms.
     */
    private static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 6; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 40 + 15 * i, 40 + 8 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 130, 88, 0));
    }

    /** 300x200: blue, with red 50px bands at left and right that a centred square crop leaves out. */
    private Uri photo() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        // Clipping to x 50 to 250 leaves the red 50px bands at each side of the blue.
        canvas.clipRect(50, 0, 250, 200);
        canvas.drawColor(Color.BLUE);
        // The file in the cache dir is what the picked Uri names.
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picked);
    }

    /** Picks the image in the chooser, runs UCropActivity on the intent MainActivity started, hands its result back. */
    private Bitmap pickAndCrop(Uri picked) throws Exception {
        // The gallery button starts a chooser with request code 1 that wraps a GET_CONTENT intent
        // in EXTRA_INTENT.
        IntentForResult chooser = tap(R.id.iv_gallery);
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returning the picked Uri makes MainActivity start uCrop, which is read as the next
        // activity for result.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult cropRequest = shadowOf(main).getNextStartedActivityForResult();
        // UCropActivity is only created, and must already be finishing by then with its result
        // set.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest.intent).create().get();
        assertTrue(crop.isFinishing());
        shadowOf(main).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The decoded result reaches backgroundImage only after posted and background work has
        // run.
        idle();
        return background();
    }

    /** Taps an editor button; a ready interstitial is shown first and its close goes on with the action. */
    private IntentForResult tap(int button) throws InterruptedException {
        main.findViewById(button).performClick();
        // Up to 100 idles of about one second each, stopping as soon as an activity for result has
        // been started.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) {
            idle();
        }
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private Bitmap background() {
        // Throws ClassCastException when the background is not a BitmapDrawable, for example after
        // a solid colour.
        return ((BitmapDrawable) main.backgroundImage.getDrawable()).getBitmap();
    }

    /** Runs posted and background work; GPUImage's missing EGL is recorded in glErrors. */
    private void idle() throws InterruptedException {
        // Twenty rounds with 50 ms sleeps, so each call takes at least one second.
        for (int i = 0; i < 20; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (LinkageError e) {
                glErrors.add(e);
            }
            Thread.sleep(50);
        }
    }
}
