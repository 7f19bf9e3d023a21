/*
 * Checks the zip packs of fonts, symbol stickers and frames that screens download from the content
 * server on first use into NaamLikhe under external storage. A screen asks before each download
 * and confirm accepts. The test then waits until the grid's first item is the stored path of the
 * expected file, which proves the pack was fetched and put in place. Later visits to a stored
 * category must show it at once without a prompt. Denied storage, a cancelled download, a pack the
 * server lacks and a file that is not a zip must each load nothing or show their error. The hindi
 * quote editor is checked end to end through its keyboard, font grid and colour picker.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.assertShows;
import static com.jalvivan.photo.pe.naam.likhe.Screens.confirm;
import static com.jalvivan.photo.pe.naam.likhe.Screens.contentServer;
import static com.jalvivan.photo.pe.naam.likhe.Screens.editor;
import static com.jalvivan.photo.pe.naam.likhe.Screens.errorShown;
import static com.jalvivan.photo.pe.naam.likhe.Screens.handBack;
import static com.jalvivan.photo.pe.naam.likhe.Screens.idle;
import static com.jalvivan.photo.pe.naam.likhe.Screens.next;
import static com.jalvivan.photo.pe.naam.likhe.Screens.pickColour;
import static com.jalvivan.photo.pe.naam.likhe.Screens.start;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tap;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tapItem;
import static com.jalvivan.photo.pe.naam.likhe.Screens.touch;
import static com.jalvivan.photo.pe.naam.likhe.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.StrategyDispatcher.ImageSticker;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs A11, A22, A31, A32: the zip packs (fonts, symbols, frames) downloaded on first use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentPackJobsTest {

    /**
     * One server for the whole class; every pack named here, apart from "nosuch", must be one it
     * serves.
     */
    @ClassRule
    public static final TestRule server = contentServer();

    /**
     * Maps a pack-relative path to where the app stores it; for example,
     * "stickers/birds/bird1.png" becomes the external storage directory plus
     * NaamLikhe/stickers/birds/bird1.png. The grids hold these absolute paths as their items.
     */
    private static File stored(String path) {
        return new File(Environment.getExternalStorageDirectory(), "NaamLikhe/" + path);
    }

    /**
     * A non-empty grid is not enough, because after a category switch the old list is still
     * showing; item 0 must also equal the new category's first stored file.
     */
    private static void waitForGrid(GridView grid, String firstItem) {
        waitFor(() -> grid.getAdapter() != null && !grid.getAdapter().isEmpty()
                && stored(firstItem).getAbsolutePath().equals(grid.getAdapter().getItem(0)));
    }

    @Test
    public void fontsPackIsDownloadedAndTheTappedFontGoesOnTheText() throws Exception {
        MainActivity main = editor();
        Intent toAddText = tap(main, R.id.iv_addtext);
        AddText addText = start(toAddText, AddText.class);
        // confirm accepts the download prompt that the screen raises on first use.
        confirm();
        GridView grid = addText.findViewById(R.id.gridView);
        waitForGrid(grid, "fonts/hindifonts/NotoSerifDevanagari-Regular.ttf");

        ((EditText) addText.findViewById(R.id.et_name)).setText("नाम");
        // Font 0 is selected for the typed name, and Done carries both back to the editor.
        tapItem(grid, 0);
        addText.findViewById(R.id.iv_done).performClick();
        handBack(main, toAddText, addText);
        // The font travels as the absolute path of the stored file.
        assertEquals(stored("fonts/hindifonts/NotoSerifDevanagari-Regular.ttf").getAbsolutePath(),
                main.textStickers.get(0).getFont());
    }

    @Test
    public void eachSymbolCategoryIsDownloadedOnceAndTheTappedSymbolBecomesASticker() throws Exception {
        MainActivity main = editor();
        Intent toSymbols = tap(main, R.id.iv_symbol);
        SymbolActivity symbols = start(toSymbols, SymbolActivity.class);
        confirm();
        GridView grid = symbols.findViewById(R.id.gridView);
        waitForGrid(grid, "stickers/birds/bird1.png");

        // Heart is not stored yet, so switching to it raises a fresh prompt that must be
        // confirmed.
        symbols.findViewById(R.id.iv_heart).performClick();
        confirm();
        waitForGrid(grid, "stickers/heart/heart1.png");
        // Two heart symbols against three birds tell the categories apart.
        assertEquals(2, grid.getAdapter().getCount());

        // a category already downloaded shows at once, without asking
        Dialog lastPrompt = ShadowDialog.getLatestDialog();
        symbols.findViewById(R.id.iv_birds).performClick();
        // The same dialog object proves no new prompt was raised for birds.
        assertSame(lastPrompt, ShadowDialog.getLatestDialog());
        // No wait is needed, because the stored birds list is set by the click itself.
        assertEquals(3, grid.getAdapter().getCount());

        // Index 1 is bird2, the image compared below.
        tapItem(grid, 1);
        handBack(main, toSymbols, symbols);
        ImageSticker sticker = (ImageSticker) main.stickerViews.get(0);
        // The sticker's bitmap is wrapped as a drawable so assertShows can compare it with the
        // pack image.
        assertShows(new BitmapDrawable(main.getResources(), sticker.getBitmap()), "packs/stickers/birds/bird2.png");
    }

    @Test
    public void symbolPacksWaitForStoragePermissionAndACancelledDownloadFetchesNothing() {
        // With storage not granted, setup only requests the permission and raises no download
        // prompt.
        SymbolActivity symbols = Robolectric.buildActivity(SymbolActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(symbols).getLastRequestedPermission().requestedPermissions);

        // A denial only toasts and still raises no prompt.
        symbols.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The application is granted storage as well, so a later permission check agrees with the
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        symbols.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Cancelling the prompt must prevent the download: nothing is stored for birds and the
        // grid never gets an adapter.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Idling first lets any queued work run, so the checks that follow cannot pass just
        // because nothing had run yet.
        idle();
        assertFalse(stored("stickers/birds").exists());
        assertNull(((GridView) symbols.findViewById(R.id.gridView)).getAdapter());
    }

    @Test
    public void frameOfADownloadedCategoryIsShownAsTheFrame() throws Exception {
        MainActivity main = editor();
        Intent toFrames = new Intent(main, FrameActivity.class);
        // The frames screen is started with request code 400, and next picks up that started
        // intent, so the frame comes back as the answer to this request.
        main.startActivityForResult(toFrames, 400);
        FrameActivity frames = start(next(main), FrameActivity.class);
        confirm();
        GridView grid = frames.findViewById(R.id.gridView);
        waitForGrid(grid, "backgrounds/simpleframe/simple1.png");

        // Love frames are not stored yet, so switching to them prompts for their download.
        frames.findViewById(R.id.iv_love_frame).performClick();
        confirm();
        waitForGrid(grid, "backgrounds/loveframe/love1.png");
        // Index 1 is love2, the image checked on the frame overlay.
        tapItem(grid, 1);
        handBack(main, toFrames, frames);
        assertEquals(View.VISIBLE, main.frameView.getVisibility());
        assertShows(main.frameView.getBackground(), "packs/frames/loveframe/love2.png");
    }

    @Test
    public void framesAreRedownloadedOnRequestAndACorruptPackIsReported() throws Exception {
        // Storage is granted before the build, so setup goes straight to the download prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrameActivity frames = Robolectric.buildActivity(FrameActivity.class).setup().get();
        confirm();
        GridView grid = frames.findViewById(R.id.gridView);
        waitForGrid(grid, "backgrounds/simpleframe/simple1.png");

        // Deleting one stored frame leaves the category incomplete on disk, and the redownload
        // must restore it.
        assertTrue(stored("backgrounds/simpleframe/simple2.png").delete());
        Dialog lastPrompt = ShadowDialog.getLatestDialog();
        frames.findViewById(R.id.iv_redownload).performClick();
        // A new dialog object shows that the redownload asks again even though the category is
        // stored.
        assertNotSame(lastPrompt, ShadowDialog.getLatestDialog());
        // The current adapter is kept so the wait can tell when the grid has been rebuilt from the
        // fresh download.
        ListAdapter before = grid.getAdapter();
        confirm();
        waitFor(() -> grid.getAdapter() != before);
        // Two frames again, which includes the deleted simple2.
        assertEquals(2, grid.getAdapter().getCount());

        // a downloaded file that is no zip
        Files.write(stored("backgrounds/downloadedfile.zip").toPath(), new byte[]{1, 2, 3});
        // ExtractTask is an inner class of the screen, so it is created through the frames
        // instance and run on the three-byte file written just above.
        frames.new ExtractTask().execute("downloadedfile.zip");
        waitFor(() -> errorShown("Extraction Error"));
    }

    @Test
    public void aPackTheServerLacksEndsInAnErrorOnEachScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SymbolActivity symbols = Robolectric.buildActivity(SymbolActivity.class).setup().get();
        // Each screen's loader is given a name the server lacks; after the prompt is confirmed,
        // the failed download must show its error.
        symbols.loadCategory("nosuch");
        confirm();
        waitFor(() -> errorShown("Download Error"));
        FrameActivity frames = Robolectric.buildActivity(FrameActivity.class).setup().get();
        frames.showFrames("nosuch");
        confirm();
        waitFor(() -> errorShown("Download Error"));
        AddQuoteHindi editor = Robolectric.buildActivity(AddQuoteHindi.class).setup().get();
        editor.loadFonts("nosuch");
        confirm();
        waitFor(() -> errorShown("Download Error"));
    }

    @Test
    public void hindiQuoteFontsLoadOnceStoragePermissionIsGranted() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied at build time, setup neither prompts nor loads fonts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        AddQuoteHindi editor = Robolectric.buildActivity(AddQuoteHindi.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Once the grant is reported, the download prompt appears and the font grid fills after it
        // is confirmed.
        editor.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        confirm();
        waitForGrid(editor.findViewById(R.id.gridView), "fonts/hindifonts/NotoSerifDevanagari-Regular.ttf");
    }

    @Test
    public void hindiQuoteEditorReturnsTheTypedQuoteWithFontColourAndPreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The starting text ends in a space, so the key pressed below must append after it, which
        // gives "दिल क".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddQuoteHindi.class).putExtra("quotes", "दिल ");
        AddQuoteHindi editor = Robolectric.buildActivity(AddQuoteHindi.class, intent).setup().get();
        confirm();
        GridView grid = editor.findViewById(R.id.gridView);
        waitForGrid(grid, "fonts/hindifonts/NotoSerifDevanagari-Regular.ttf");

        EditText input = editor.findViewById(R.id.et_name);
        // The cursor goes to the end and the field takes focus, so the in-app keyboard inserts at
        // the end of the text.
        input.setSelection(input.length());
        input.requestFocus();
        pressKey(editor.findViewById(R.id.keyboardView), "क");
        tapItem(grid, 0);
        editor.findViewById(R.id.iv_color).performClick();
        idle();
        // Colour index 0 is the one the result must carry as Color.RED.
        pickColour(0);
        editor.findViewById(R.id.iv_ok).performClick();

        // The screen answers with result code -2 rather than RESULT_OK.
        assertEquals(-2, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("दिल क", result.getStringExtra(AppConstants.TEXT_KEY));
        assertEquals(Color.RED, result.getIntExtra(AppConstants.COLOR_KEY, 0));
        assertEquals(stored("fonts/hindifonts/NotoSerifDevanagari-Regular.ttf").getAbsolutePath(),
                result.getStringExtra(AppConstants.FONT_PATH_KEY));
        TextView preview = editor.findViewById(R.id.tv_preview);
        // The preview bitmap left in AppConstants has the preview view's width, which shows it is
        // drawn from that view.
        assertEquals(preview.getWidth(), AppConstants.previewBitmap.getWidth());
    }

    /** A finger tap on the in-app keyboard's key with that label. */
    private static void pressKey(KeyboardView keyboard, String label) {
        assertTrue("keyboard hidden", keyboard.isShown());
        // Key coordinates are relative to the keyboard's content area, so the padding is added;
        // for example, a key at x 40 and width 20 with left padding 8 is touched at x 58.
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                touch(keyboard, keyboard.getPaddingLeft() + key.x + key.width / 2f,
                        keyboard.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        // A label with no key fails the test instead of silently pressing nothing.
        throw new AssertionError("no key " + label);
    }
}
