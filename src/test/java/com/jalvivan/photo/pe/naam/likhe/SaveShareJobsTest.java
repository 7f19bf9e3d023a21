/*
 * Checks saving and sharing the editor's canvas under Robolectric with native graphics, so bitmaps
 * written to disk and decoded back hold real pixels. Each test builds the editor through Screens
 * and taps save or share. It then follows the started intent into SavedActivity, SharingActivity
 * or MyImagesActivity and checks what those screens send. Every send must carry a FileProvider
 * content Uri. assertSends queries that Uri through the content resolver and matches the display
 * name and size against the file on disk.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.contentServer;
import static com.jalvivan.photo.pe.naam.likhe.Screens.editor;
import static com.jalvivan.photo.pe.naam.likhe.Screens.finishBackgroundWork;
import static com.jalvivan.photo.pe.naam.likhe.Screens.idle;
import static com.jalvivan.photo.pe.naam.likhe.Screens.pickColour;
import static com.jalvivan.photo.pe.naam.likhe.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/** Jobs A25 save, A26 share, A27 saved screen, A28 my images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareJobsTest {

    /**
     * Authority prefix of the provider's content Uris. The first path segment after it
     * (shared_images or saved_images) names the provider root a file was served from.
     */
    private static final String PROVIDER = "content://com.jalvivan.photo.pe.naam.likhe.provider/";
    /**
     * Parallel arrays: button i must send to package i, so both arrays keep the same length and
     * order.
     */
    private static final int[] SHARE_BUTTONS = {R.id.shareFacebook, R.id.shareInstagram, R.id.shareWhatsapp};
    private static final String[] SHARE_PACKAGES = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};

    @ClassRule
    public static final TestRule server = contentServer();

    @Before
    public void forgetProviderRoots() {  // FileProvider keeps the first test's folders in a static cache
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void letIconDownloadsLand() {  // the promo grids of the saved and sharing screens load their icons in the background
        finishBackgroundWork();
    }

    /**
     * This version waits up to 20 s, because save and share start their next screen only after
     * background work. The single-cell array lets the lambda hand out the intent it took, and that
     * intent is removed from the shadow's queue.
     */
    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent save(MainActivity editor) {
        // MediaStore as it takes rows from an app targeting 28 (legacy storage, _data allowed); the fake refuses _data
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        editor.findViewById(R.id.iv_save).performClick();
        // The intent's PATH extra names the file that was written.
        Intent saved = nextStarted(editor);
        assertEquals(SavedActivity.class.getName(), saved.getComponent().getClassName());
        return saved;
    }

    /** The intent sends, through the FileProvider, the file of this name and size. */
    private static void assertSends(Intent send, String uri, File file, Activity activity) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The actual type is the failure message, so a wrong type shows in the report.
        assertTrue(send.getType(), send.getType().startsWith("image/"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(uri, stream.toString());
        // The query goes through the app's own resolver to the FileProvider, which answers with
        // display name and size columns; try-with-resources closes the cursor.
        try (Cursor row = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** A25: save writes the canvas into the images folder, adds a MediaStore row and opens SavedActivity. */
    @Test
    public void save() throws Exception {
        MainActivity editor = editor();
        // Opens the background colour dialog; idle lets it show before a colour is picked.
        editor.findViewById(R.id.iv_bgcolor).performClick();
        idle();
        // Column 4 of the 12 hues. The colour read back from the picker is what pixel (1, 1) of
        // the saved file must hold.
        int colour = pickColour(4);
        File file = new File(save(editor).getStringExtra("PATH"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppConstants.myImagesDir), file.getParentFile());
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(file));
        // The saved bitmap has exactly the size of the canvas layout.
        assertEquals(editor.middleLayout.getWidth(), picture.getWidth());
        assertEquals(editor.middleLayout.getHeight(), picture.getHeight());
        assertEquals(colour, picture.getPixel(1, 1));
        // The first insert recorded on the resolver is the new row for the picture. Its _data
        // column holds the file's full path.
        ShadowContentResolver.InsertStatement row = shadowOf(editor.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        ContentValues values = row.getContentValues();
        assertEquals(file.getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void saveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        // With a plain file at the folder's path, the images folder cannot be created there.
        File dir = new File(Environment.getExternalStorageDirectory(), AppConstants.myImagesDir);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());  // a file where the images folder goes
        MainActivity editor = editor();
        editor.findViewById(R.id.iv_save).performClick();
        // The failure toast must appear, and no next screen may be started.
        waitFor(() -> "Could not save the image. Try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** A26: share copies the canvas to cache/images/image.png; each button sends it through the FileProvider. */
    @Test
    public void share() throws Exception {
        MainActivity editor = editor();
        editor.findViewById(R.id.iv_share).performClick();
        Intent started = nextStarted(editor);
        assertEquals(SharingActivity.class.getName(), started.getComponent().getClassName());
        // The copy sits at cache/images/image.png, which the provider serves as
        // shared_images/image.png.
        File copy = new File(editor.getCacheDir(), "images/image.png");
        assertEquals(editor.middleLayout.getWidth(), BitmapFactory.decodeStream(new FileInputStream(copy)).getWidth());

        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, started).setup().get();
        String uri = PROVIDER + "shared_images/image.png";
        // Each direct button targets its fixed package and sends the same cached copy.
        for (int i = 0; i < SHARE_BUTTONS.length; i++) {
            sharing.findViewById(SHARE_BUTTONS[i]).performClick();
            Intent send = shadowOf(sharing).getNextStartedActivity();
            assertEquals(SHARE_PACKAGES[i], send.getPackage());
            assertSends(send, uri, copy, sharing);
        }
        sharing.findViewById(R.id.shareMore).performClick();
        // More starts a chooser; the send intent to check is the one in its EXTRA_INTENT.
        Intent send = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());  // the chooser offers every app, not the last direct target
        assertSends(send, uri, copy, sharing);
    }

    /** A27: SavedActivity shows the saved picture; its share buttons send it; the promo grid opens the market. */
    @Test
    public void savedScreen() throws Exception {
        MainActivity editor = editor();
        Intent saved = save(editor);
        File file = new File(saved.getStringExtra("PATH"));
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(file));
        // Waits for the promo list, so the saved screen's grid has items to show.
        waitFor(() -> !AppConstants.appList.isEmpty());
        SavedActivity screen = Robolectric.buildActivity(SavedActivity.class, saved).setup().get();
        ImageView shown = screen.findViewById(R.id.savedImage);
        // sameAs compares size, config and every pixel against the decoded file.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(picture));

        for (int i = 0; i < SHARE_BUTTONS.length; i++) {
            screen.findViewById(SHARE_BUTTONS[i]).performClick();  // a file:// Uri would throw on API 24+
            Intent send = shadowOf(screen).getNextStartedActivity();
            assertEquals(SHARE_PACKAGES[i], send.getPackage());
            // A saved file goes out under saved_images with its own name, with no copy made first.
            assertSends(send, PROVIDER + "saved_images/" + file.getName(), file, screen);
        }
        // More on this screen sends the cached share copy, cache/images/image.png, not the saved
        // file.
        screen.findViewById(R.id.shareMore).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertSends(send, PROVIDER + "shared_images/image.png", new File(screen.getCacheDir(), "images/image.png"), screen);

        GridView grid = screen.findViewById(R.id.adView);
        assertTrue(grid.getAdapter().getCount() > 0);
        // Tapping item 0 opens the market page of the first app in the shared list.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("market://details?id=" + AppConstants.appList.get(0).getPackageName(),
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** A28: MyImagesActivity lists the images folder; a tap shares that file. */
    @Test
    public void myImages() throws Exception {
        MainActivity editor = editor();
        File file = new File(save(editor).getStringExtra("PATH"));
        MyImagesActivity screen = Robolectric.buildActivity(MyImagesActivity.class,
                new Intent(editor, MyImagesActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The list shows one row per entry in the images folder.
        assertEquals(file.getParentFile().listFiles().length, list.getAdapter().getCount());
        // The loop searches for the row holding this file, because the test does not fix the row
        // order.
        int position = 0;
        while (!file.equals(list.getAdapter().getItem(position))) position++;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A tap shares through a chooser whose inner intent sends the saved file under
        // saved_images.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertSends(send, PROVIDER + "saved_images/" + file.getName(), file, screen);
    }
}
