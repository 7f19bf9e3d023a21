package com.jalvivan.photo.pe.naam.likhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.AdapterView;

import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Steps shared by the content job tests: the editor, taps that open screens, results handed back. */
final class ContentScreens {

    private ContentScreens() {
    }

    /** The editor as StartActivity opens it, past the first-launch intro, with storage granted. */
    static MainActivity editor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDataManager.getInstance().init(RuntimeEnvironment.getApplication());
        AppDataManager.getInstance().setFirstLaunch(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the view (an ad that is ready shows and closes first) and returns the intent it started for a result. */
    static Intent tap(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        idle();
        return next(from);
    }

    static Intent next(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return started.intent;
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen has finished: its result goes back to the caller that started it with request. */
    static void handBack(Activity caller, Intent request, Activity screen) {
        assertTrue("screen still open", screen.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the confirm button of the dialog shown last (a SweetAlert dialog). */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(R.id.confirm_button).performClick();
        idle();
    }

    /** Runs the posted work. The filter strip's GPUImage needs OpenGL ES 2.0, which Robolectric lacks: those tiles fail alone. */
    static void idle() {
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (IllegalStateException e) {
                if (!String.valueOf(e.getMessage()).startsWith("OpenGL ES 2.0")) {
                    throw e;
                }
            }
        }
    }

    /** Lets background work land on the main thread until the condition holds (at most 20 s). */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The drawable shows the same picture as the content server's file (centre pixel). */
    static void assertShows(Drawable drawable, String contentFile) throws IOException {
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        byte[] png = Files.readAllBytes(Paths.get("stubs/content", contentFile));
        Bitmap file = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(contentFile, file.getPixel(file.getWidth() / 2, file.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
