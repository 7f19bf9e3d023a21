/*
 * Builds the launch intent from the app's own package name and asks the package manager which
 * activity answers MAIN with the LAUNCHER category, so the class name is never written here. It
 * then creates that activity with Robolectric and alternates real-time sleeps with idling the main
 * looper. That lets work from other threads, and from the content server, reach the main thread.
 * Each picture forces a fixed 480x800 measure and layout of the window's decor view before drawing
 * it to a bitmap.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivan.contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (README: mvn -B -ntp test -Dtest=StartApp), with the content
 * server, waits for the splash screen's progress to run out, then writes target/splash.png (and target/splash-progress.png on the way) and prints
 * the visible views and their texts. Not a test: surefire's default pattern leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the activity is built, so requests made during setup can
        // reach it; the finally block stops it even when setup or a picture fails.
        ContentServer server = ContentServer.start(new File("stubs/content"));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            String name = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(launcher, 0).activityInfo.name;
            // setup() takes the activity through create, start, resume and visible, so its window
            // has a decor view to draw and walk.
            Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    launcher).setup().get();
            View root = splash.getWindow().getDecorView();
            // 150 rounds of a 100 ms sleep give about fifteen seconds of wall time; after each
            // sleep, idle() runs whatever is already queued on the paused main looper.
            for (int i = 0; i < 150; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                // Round 40 is about four seconds in, so this picture shows the screen partway
                // through rather than at the end.
                if (i == 40) {
                    picture(root, "target/splash-progress.png");
                }
            }
            picture(root, "target/splash.png");
            print(root, "");
            System.out.println("pictures: target/splash-progress.png, target/splash.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Measuring and laying out at exactly 480x800 makes the view tree match the bitmap size
     * whatever size the window had; PNG is lossless, so the quality argument of 100 has no effect,
     * and the target folder must already exist or FileOutputStream throws.
     */
    private static void picture(View root, String file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk that returns at the first view that is not VISIBLE, so an INVISIBLE or GONE
     * group hides its whole subtree; each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id report NO_ID (-1), so only positive ids are looked up as resource
        // names, and the rest print an empty id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Buttons and EditTexts extend TextView, so their text is printed in quotes as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
