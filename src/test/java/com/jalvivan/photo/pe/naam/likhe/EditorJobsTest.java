/*
 * Exercises the editor's own tools, which need no downloaded pack: a solid colour background, the
 * frame strip, image sticker handles, the policy and help pages, and the storage permission gate.
 * Each test builds an editor, triggers a button, idles the main looper so posted work runs, and
 * then reads the editor's fields directly. Sticker tests inject a signature result instead of
 * drawing one. The permission test drains the started-activity queue to see which screens were
 * launched.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.contentServer;
import static com.jalvivan.photo.pe.naam.likhe.Screens.editor;
import static com.jalvivan.photo.pe.naam.likhe.Screens.idle;
import static com.jalvivan.photo.pe.naam.likhe.Screens.pickColour;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tap;
import static com.jalvivan.photo.pe.naam.likhe.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvivan.photo.pe.naam.likhe.StrategyDispatcher.ImageSticker;
import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Editor jobs A18, A21, A23, A29, A30, A33. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    /**
     * Shared by the class; the privacy page comes from this content server.
     */
    @ClassRule
    public static final TestRule server = contentServer();

    /** A18: colour picker OK replaces the background image with the colour and empties the filter strip. */
    @Test
    public void solidColour() {
        MainActivity editor = editor();
        // A background and its filter strip as a picture leaves them (the strip's GPUImage needs OpenGL here).
        editor.backgroundImage.setImageBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        // One child in the strip gives the emptying check below something to remove.
        editor.filterThumbnailLayout.addView(new View(editor));

        editor.findViewById(R.id.iv_bgcolor).performClick();
        idle();
        // pickColour returns the colour it picked, so the check compares against whatever swatch 4
        // holds.
        int colour = pickColour(4);
        assertFalse(FileUtils.hasImage(editor.backgroundImage));
        assertEquals(colour, ((ColorDrawable) editor.middleLayout.getBackground()).getColor());
        assertEquals(0, editor.filterThumbnailLayout.getChildCount());
    }

    /** A21: the frame strip lists assets/frames after the cancel tile; a tap overlays, cancel hides. */
    @Test
    public void frames() throws Exception {
        for (int round = 0; round < 2; round++) {  // a second editor in the same process gets its strip too
            MainActivity editor = editor();
            editor.findViewById(R.id.iv_frame).performClick();
            idle();
            assertEquals(View.VISIBLE, editor.frameScroll.getVisibility());
            ViewGroup strip = editor.frameThumbnailLayout;
            // The strip has one cancel tile plus one tile per file in assets/frames; for example,
            // 5 frame files give 6 children.
            assertEquals("editor " + round, 1 + editor.getAssets().list("frames").length, strip.getChildCount());
            // Child 2 is the second frame, and child 0 is the cancel tile tapped afterwards.
            strip.getChildAt(2).performClick();
            assertEquals(View.VISIBLE, editor.frameView.getVisibility());
            assertNotNull(editor.frameView.getBackground());
            strip.getChildAt(0).performClick();
            assertEquals(View.GONE, editor.frameView.getVisibility());
        }
    }

    /**
     * Skips the signature screen: it sets the bitmap in AppConstants.previewBitmap and delivers a
     * -2 result for the request, and the editor answers by adding an image sticker.
     */
    private static ImageSticker addSignatureSticker(MainActivity editor, Bitmap signature) {
        Intent request = tap(editor, R.id.iv_signature);
        AppConstants.previewBitmap = signature;  // what MakeSignature's Done hands back
        shadowOf(editor).receiveResult(request, -2, new Intent());
        idle();
        // The newest sticker is the last child of the canvas.
        return (ImageSticker) editor.canvasLayout.getChildAt(editor.canvasLayout.getChildCount() - 1);
    }

    private static boolean inEdit(ImageSticker sticker) {
        // inEdit is private to the sticker and is read by reflection.
        return ReflectionHelpers.getField(sticker, "inEdit");
    }

    /** A23: image stickers: select one at a time, bring to front, colour tint, delete. */
    @Test
    public void imageStickerActions() {
        MainActivity editor = editor();
        Bitmap signature = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The bitmap is black with one transparent pixel, so the tint can be shown to recolour
        // opaque pixels while keeping that pixel transparent.
        signature.eraseColor(Color.BLACK);
        signature.setPixel(5, 5, Color.TRANSPARENT);
        ImageSticker first = addSignatureSticker(editor, signature);
        // Using a copy keeps the stickers from sharing a bitmap, so tinting one cannot change the
        // other.
        ImageSticker second = addSignatureSticker(editor, signature.copy(Bitmap.Config.ARGB_8888, true));
        // Adding a sticker selects it and takes edit mode away from the earlier one.
        assertSame(second, editor.selectedSticker);
        assertFalse(inEdit(first));
        int w = editor.canvasLayout.getWidth(), h = editor.canvasLayout.getHeight();
        editor.middleLayout.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));  // shown on screen
        // The 100 px bitmap is scaled by min(w/200, h/200) and centred; for a 400 by 600 canvas,
        // side is 200, left is 100 and top is 200, and the touches below hit the corners of that
        // square.
        float side = 100 * Math.min(w / 200f, h / 200f), left = (w - side) / 2, top = (h - side) / 2;

        touch(first, w / 2f, h / 2f);
        assertSame(first, editor.selectedSticker);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        touch(first, left + side, top);  // bring to front
        // With two stickers, index 1 is the top, so first moves to the end of both the layout and
        // stickerViews.
        assertSame(first, editor.canvasLayout.getChildAt(1));
        assertSame(first, editor.stickerViews.get(1));

        touch(first, left, top + side);  // colour
        int colour = pickColour(4);
        // Pixel 50,50 was black and now holds the picked colour, while pixel 5,5 keeps alpha 0.
        assertEquals(colour, first.getBitmap().getPixel(50, 50));
        assertEquals(0, Color.alpha(first.getBitmap().getPixel(5, 5)));

        // Second is selected first so that the delete corner acts on it.
        touch(second, w / 2f, h / 2f);
        touch(second, left, top);  // delete
        assertEquals(1, editor.canvasLayout.getChildCount());
        assertEquals(1, editor.stickerViews.size());
        assertSame(first, editor.canvasLayout.getChildAt(0));
    }

    /** A29: privacy button -> the policy page from the content server; close finishes. */
    @Test
    public void privacyPolicy() {
        MainActivity editor = editor();
        editor.findViewById(R.id.iv_privacy).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        // The policy screen is built from the intent the editor actually started.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, started).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl();
        // Only the prefix is checked, so the URL may carry more after the page name.
        assertTrue(url.startsWith("http://policy.example/privacypolicy.php"));
        policy.findViewById(R.id.iv_close).performClick();
        assertTrue(policy.isFinishing());
    }

    /** A30: HindiHelp, started by its intent, loads the help page; close finishes. */
    @Test
    public void hindiHelp() {
        Application app = RuntimeEnvironment.getApplication();
        HindiHelp help = Robolectric.buildActivity(HindiHelp.class, new Intent(app, HindiHelp.class)).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("http://photoapp.example/hindihelp/index.html", url);
        help.findViewById(R.id.iv_close).performClick();
        assertTrue(help.isFinishing());
    }

    /** A33: without storage an action asks (777); a denial toasts and nothing runs; after a grant it runs. */
    @Test
    public void storagePermission() {
        // The false flag gives an editor that lacks storage permission, as the request checked
        // below shows.
        MainActivity editor = editor(false);
        editor.findViewById(R.id.iv_save).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(777, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        editor.onRequestPermissionsResult(777, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // After a denial, another button asks again with code 777 and still launches nothing.
        editor.findViewById(R.id.iv_symbol).performClick();
        idle();
        assertEquals(777, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertFalse(started(editor).contains(SymbolActivity.class.getName()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the toast confirms it and the same button now starts SymbolActivity.
        editor.onRequestPermissionsResult(777, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Access Success", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.iv_symbol).performClick();
        idle();
        assertTrue(started(editor).contains(SymbolActivity.class.getName()));
    }

    /**
     * Drains the queue of started intents, so a second call sees only activities started since the
     * first; an intent without a component is listed by its action.
     */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return names;
    }
}
