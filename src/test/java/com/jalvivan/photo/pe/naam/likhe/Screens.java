/*
 * Static helpers the job tests share for driving screens on the main looper under Robolectric. A
 * class rule keeps a content server running from stubs/content. The server is held in a static
 * field so offline can stop it and start a new one mid-test. A screen is reached by tapping,
 * taking the started intent from the shadow, and building the target through a controller, and
 * handBack returns a result to its caller. idle runs posted main-thread work and tolerates the
 * OpenGL failure of the filter tiles; waitFor repeats it until a condition holds.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.jalvivan.contentserver.ContentServer;
import com.jalvivan.photo.pe.naam.likhe.Utils.AppDataManager;
import com.norlanex.mdt.sdk.AdtAds;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Steps the job tests share: the content server, the editor, taps that open screens, results handed back. */
final class Screens {

    private Screens() {
    }

    /**
     * One static server serves the rule and offline alike. The rule's after() stops whichever
     * instance is current, including one that offline started.
     */
    private static ContentServer server;

    /** The content server for one test class: {@code @ClassRule public static final TestRule server = contentServer();} */
    static TestRule contentServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                // The path is relative to the working directory of the test run.
                server = ContentServer.start(new File("stubs/content"));
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** Runs the step with the content server down, as with no network, then starts it again. */
    static void offline(Runnable step) throws IOException {
        server.stop();
        try {
            step.run();
        } finally {
            // The restart sits in finally, so a failing step still leaves a running server for the
            // rest of the class and for the rule's stop. The new instance replaces the old one in
            // the field.
            server = ContentServer.start(new File("stubs/content"));
        }
    }

    /** The editor as the splash (ad SDK init) and StartActivity open it, past the first-launch intro. */
    static MainActivity editor(boolean storageGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Clearing first launch keeps the editor open instead of having it hand over to the intro.
        AppDataManager.getInstance().init(app);
        AppDataManager.getInstance().setFirstLaunch(false);
        // The SDK is initialised with a bare activity that is only created, never set up.
        AdtAds.init(Robolectric.buildActivity(Activity.class).get(), "YOUR_ADT_APP_KEY", null);
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        // Runs the work the editor posted during set-up, skipping the OpenGL failures.
        idle();
        return editor;
    }

    static MainActivity editor() {
        // The common case, with storage writing granted.
        return editor(true);
    }

    /** Taps the view (an ad that is ready shows and closes first) and returns the intent it started for a result. */
    static Intent tap(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        // peek leaves the intent in place, so next can then take it off the queue.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return next(from);
    }

    static Intent next(Activity from) {
        // Takes and removes the next start-for-result; the assertion fails with "nothing started"
        // when there is none.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return started.intent;
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        try {
            screen.setup();
        } catch (IllegalStateException e) {  // a filter tile of the editor behind failed in setup's last idle
            // String.valueOf turns a null message into "null", so startsWith cannot throw. Any
            // other IllegalStateException propagates; for the OpenGL one, idle below runs the rest
            // of the queued work.
            if (!String.valueOf(e.getMessage()).startsWith("OpenGL ES 2.0")) {
                throw e;
            }
        }
        idle();
        return screen.get();
    }

    /** The screen has finished: its result goes back to the caller that started it with request. */
    static void handBack(Activity caller, Intent request, Activity screen) {
        assertTrue("screen still open", screen.isFinishing());
        // Delivers the screen's result code and result intent to the caller against the request
        // for this intent; idle then runs what the caller posts in response.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    static void tapItem(AdapterView<?> list, int position) {
        // Builds the item's view fresh from the adapter and passes the position as both position
        // and row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A finger tap at (x, y) of the view. */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down, then up 50 ms later, at the same point. Coordinates are relative to the view and
        // the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The dialog shown last is an error with this title. */
    static boolean errorShown(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cast throws if the latest dialog is not a SweetAlertDialog; both the alert type and
        // the title must match.
        return ((SweetAlertDialog) dialog).getAlertType() == SweetAlertDialog.ERROR_TYPE
                && title.equals(((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
    }

    /** Taps the confirm button of the dialog shown last (a SweetAlert dialog). */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Runs the posted work the tap triggers before the caller checks the result.
        dialog.findViewById(R.id.confirm_button).performClick();
        idle();
    }

    /** In the open colour dialog, taps the pure hue in this column of 12 and presses OK. */
    static int pickColour(int column) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // Example: a picker 600 px wide gives 50 px cells, so column 4 is touched at x = 225, y =
        // 25, the centre of that cell in the top row.
        float cell = picker.getWidth() / 12f;
        touch(picker, cell * column + cell / 2, cell / 2);
        // The colour is read before OK is pressed and returned, so callers can compare it with
        // pixels drawn later.
        int colour = picker.getSelectedColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root before children and children in order; the first match wins and null
        // means none was found. The loop condition tests for ViewGroup, so a leaf ends the search
        // at once.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the posted work. The filter strip's GPUImage needs OpenGL ES 2.0, which Robolectric lacks: those tiles fail alone. */
    static void idle() {
        // Repeats the looper pass until one finishes without the OpenGL failure; any other
        // IllegalStateException propagates.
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
    static void waitFor(BooleanSupplier condition) {
        // 400 rounds with 50 ms sleeps give about 20 s. The condition is checked after each idle,
        // so one that already holds returns before any sleep.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure carrying the cause.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Lets the AsyncTask pool's work (such as the promo grid's icon downloads) land while this test's
     * activities are live, so none of it runs during the next test's set-up (at most 5 s).
     */
    static void finishBackgroundWork() {
        // The cast holds because the platform's AsyncTask pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100; i++) {
            idle();
            // Done only when no task runs, none waits and the main looper is empty. A finished
            // task posts its result to the looper, so a check of the pool alone would return too
            // early. After 100 rounds of 50 ms (5 s), the method returns without failing, unlike
            // waitFor.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The drawable shows the same picture as the content server's file (centre pixel). */
    static void assertShows(Drawable drawable, String contentFile) throws IOException {
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        // Reads the stub file straight from disk, relative to the working directory, without going
        // through the server.
        byte[] png = Files.readAllBytes(Paths.get("stubs/content", contentFile));
        Bitmap file = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Only the centre pixel is compared, found by integer division, so a 5 by 5 picture is
        // checked at (2, 2). The failure message names the file.
        assertEquals(contentFile, file.getPixel(file.getWidth() / 2, file.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
