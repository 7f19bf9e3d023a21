package com.jalvivan.photo.pe.naam.likhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flask.colorpicker.ColorPickerView;
import com.jalvivan.contentserver.ContentServer;
import com.jalvivan.photo.pe.naam.likhe.StrategyDispatcher.ImageSticker;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.norlanex.mdt.sdk.AdtAds;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Editor jobs A18, A21, A23, A29, A30, A33 and Back to the exit wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(new File("stubs/content"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            idle();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The editor as the splash (ad SDK init) and the start menu open it, after the intro was seen. */
    static MainActivity startEditor(boolean storageGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        AppDataManager.getInstance().init(app);
        AppDataManager.getInstance().setFirstLaunch(false);
        AdtAds.init(Robolectric.buildActivity(Activity.class).get(), "YOUR_ADT_APP_KEY", null);
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        idle();
        return editor;
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** In the open colour dialog, taps the pure hue in this column and presses OK. */
    static int pickColour(int column) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        float cell = picker.getWidth() / 12f;
        tap(picker, cell * column + cell / 2, cell / 2);
        int colour = picker.getSelectedColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A18: colour picker OK replaces the background image with the colour and empties the filter strip. */
    @Test
    public void solidColour() {
        MainActivity editor = startEditor(true);
        // A background and its filter strip as a picture leaves them (the strip's GPUImage needs OpenGL here).
        editor.backgroundImage.setImageBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        editor.filterThumbnailLayout.addView(new View(editor));

        editor.findViewById(R.id.iv_bgcolor).performClick();
        idle();
        int colour = pickColour(4);
        assertFalse(FileUtils.hasImage(editor.backgroundImage));
        assertEquals(colour, ((ColorDrawable) editor.middleLayout.getBackground()).getColor());
        assertEquals(0, editor.filterThumbnailLayout.getChildCount());
    }

    /** A21: the frame strip lists assets/frames after the cancel tile; a tap overlays, cancel hides. */
    @Test
    public void frames() throws Exception {
        for (int round = 0; round < 2; round++) {  // a second editor in the same process gets its strip too
            MainActivity editor = startEditor(true);
            editor.findViewById(R.id.iv_frame).performClick();
            idle();
            assertEquals(View.VISIBLE, editor.frameScroll.getVisibility());
            ViewGroup strip = editor.frameThumbnailLayout;
            assertEquals("editor " + round, 1 + editor.getAssets().list("frames").length, strip.getChildCount());
            strip.getChildAt(2).performClick();
            assertEquals(View.VISIBLE, editor.frameView.getVisibility());
            assertNotNull(editor.frameView.getBackground());
            strip.getChildAt(0).performClick();
            assertEquals(View.GONE, editor.frameView.getVisibility());
        }
    }

    static ImageSticker addSignatureSticker(MainActivity editor, Bitmap signature) {
        editor.findViewById(R.id.iv_signature).performClick();
        idle();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        AppConstants.previewBitmap = signature;  // what MakeSignature's Done hands back
        shadowOf(editor).receiveResult(started.intent, -2, new Intent());
        idle();
        return (ImageSticker) editor.canvasLayout.getChildAt(editor.canvasLayout.getChildCount() - 1);
    }

    static boolean inEdit(ImageSticker sticker) {
        return ReflectionHelpers.getField(sticker, "inEdit");
    }

    /** A23: image stickers: select one at a time, bring to front, colour tint, delete. */
    @Test
    public void imageStickerActions() {
        MainActivity editor = startEditor(true);
        Bitmap signature = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLACK);
        signature.setPixel(5, 5, Color.TRANSPARENT);
        ImageSticker first = addSignatureSticker(editor, signature);
        ImageSticker second = addSignatureSticker(editor, signature.copy(Bitmap.Config.ARGB_8888, true));
        assertSame(second, editor.selectedSticker);
        assertFalse(inEdit(first));
        int w = editor.canvasLayout.getWidth(), h = editor.canvasLayout.getHeight();
        editor.middleLayout.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));  // shown on screen
        float side = 100 * Math.min(w / 200f, h / 200f), left = (w - side) / 2, top = (h - side) / 2;

        tap(first, w / 2f, h / 2f);
        assertSame(first, editor.selectedSticker);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        tap(first, left + side, top);  // bring to front
        assertSame(first, editor.canvasLayout.getChildAt(1));
        assertSame(first, editor.stickerViews.get(1));

        tap(first, left, top + side);  // colour
        int colour = pickColour(4);
        assertEquals(colour, first.getBitmap().getPixel(50, 50));
        assertEquals(0, Color.alpha(first.getBitmap().getPixel(5, 5)));

        tap(second, w / 2f, h / 2f);
        tap(second, left, top);  // delete
        assertEquals(1, editor.canvasLayout.getChildCount());
        assertEquals(1, editor.stickerViews.size());
        assertSame(first, editor.canvasLayout.getChildAt(0));
    }

    /** A29: privacy button -> the policy page from the content server; close finishes. */
    @Test
    public void privacyPolicy() throws Exception {
        MainActivity editor = startEditor(true);
        editor.findViewById(R.id.iv_privacy).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, started).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://policy.example/privacypolicy.php"));
        assertTrue(get(url).contains("Chobi te Bangla Likhun"));
        policy.findViewById(R.id.iv_close).performClick();
        assertTrue(policy.isFinishing());
    }

    /** A30: HindiHelp, started by its intent, loads the help page; close finishes. */
    @Test
    public void hindiHelp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HindiHelp help = Robolectric.buildActivity(HindiHelp.class, new Intent(app, HindiHelp.class)).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("http://photoapp.example/hindihelp/index.html", url);
        assertTrue(get(url).contains("<html"));
        help.findViewById(R.id.iv_close).performClick();
        assertTrue(help.isFinishing());
    }

    /** A33: without storage an action asks (777); a denial toasts and nothing runs; after a grant it runs. */
    @Test
    public void storagePermission() {
        MainActivity editor = startEditor(false);
        editor.findViewById(R.id.iv_save).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(777, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        editor.onRequestPermissionsResult(777, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.iv_symbol).performClick();
        idle();
        assertEquals(777, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertFalse(started(editor).contains(SymbolActivity.class.getName()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(777, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Access Success", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.iv_symbol).performClick();
        idle();
        assertTrue(started(editor).contains(SymbolActivity.class.getName()));
    }

    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return names;
    }

    /** Back in the editor opens the exit wall (15000); its Yes (-15) finishes the editor. */
    @Test
    public void backToExitWall() {
        MainActivity editor = startEditor(true);
        editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(15000, started.requestCode);
        AppWall wall = Robolectric.buildActivity(AppWall.class, started.intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(wall.isFinishing());
        shadowOf(editor).receiveResult(started.intent, shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
        assertTrue(editor.isFinishing());
    }
}
