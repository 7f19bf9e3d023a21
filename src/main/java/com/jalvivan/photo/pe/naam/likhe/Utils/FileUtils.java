/*
 * Static helpers for the app's files and bitmaps: folder checks and sorted listings under external
 * storage, zip extraction for downloaded packs, PNG writing to the cache or the pictures folder,
 * and bitmap conversions for thumbnails, drawables and signatures. Nothing holds state; each
 * method works from its arguments, AppConstants paths and App.appContext.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.jalvivan.photo.pe.naam.likhe.App;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Files of the downloaded packs and saved pictures, and bitmap helpers. */
public class FileUtils {

    /** Is the fonts pack folder there with files in it? */
    public static boolean hasFontFiles(String folder) {
        return isFilled(AppConstants.fontsFolder, folder);
    }

    /** Is the sticker category's folder there with files in it? */
    public static boolean categoryExists(String category) {
        return isFilled(AppConstants.stickersDir, category);
    }

    /** Is the frames/backgrounds folder there with files in it? */
    public static boolean isDownloaded(String name) {
        return isFilled(AppConstants.backgroundsFolder, name);
    }

    private static boolean isFilled(String root, String name) {
        // File.list gives null for a missing or unreadable folder, so missing and empty both
        // report false.
        String[] names = new File(Environment.getExternalStorageDirectory(), root + "/" + name).list();
        return names != null && names.length > 0;
    }

    /** Absolute paths of the font files in dir, sorted. */
    public static ArrayList<String> readFontList(File dir) {
        return list(dir, true);
    }

    /** Absolute paths of the files in dir, sorted. */
    public static ArrayList<String> listFiles(File dir) {
        return list(dir, false);
    }

    private static ArrayList<String> list(File dir, boolean fontsOnly) {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null for a missing folder, which leaves the list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // Subfolders and names starting with a dot are skipped; the extension test runs on
                // the lower-cased name, so Font.TTF passes.
                if (file.isFile() && !name.startsWith(".")
                        && (!fontsOnly || name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // Sorting by full path gives a stable order, since listFiles returns files in no fixed
        // order.
        Collections.sort(paths);
        return paths;
    }

    /** Extracts zip into targetDir, keeping its folders; an entry outside targetDir is refused. */
    public static void unzip(File zip, File targetDir) throws IOException {
        // A separator is added on both sides so a sibling folder sharing the prefix, e.g. packs2
        // against packs, does not pass.
        String base = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(targetDir, entry.getName());
                // Canonical paths resolve .. and links, so an entry such as ../x falls outside
                // base and stops extraction with an IOException; entries written before it stay on
                // disk.
                if (!(out.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, because a zip may list a file before, or
                // without, its folder entry.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // Reading the ZipInputStream stops at the end of the current entry, not of the
                    // whole archive.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /** Writes the bitmap to <cacheDir>/images/image.png, the file that the share screens send. */
    public static void saveCopy(Bitmap bitmap) {
        File dir = new File(App.appContext.getCacheDir(), "images");
        dir.mkdirs();
        try {
            // The name is fixed, so each call overwrites the previous copy.
            writePng(bitmap, new File(dir, "image.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bitmap as a PNG named by the time into the images folder and returns the file. */
    public static File saveBitmap(Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), AppConstants.myImagesDir);
        dir.mkdirs();
        // The millisecond time in the name keeps successive saves apart.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        writePng(bitmap, file);
        return file;
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // compress returns false when it cannot encode, which becomes an IOException; the
            // stream is closed either way. Quality 100 has no effect for PNG, which is lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + file);
            }
        } finally {
            out.close();
        }
    }

    /** True only when the view shows a bitmap drawable that has a bitmap. */
    public static boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /** A copy 80dp high, same proportions, for the frame and filter strips. */
    public static Bitmap toThumbnail(Bitmap bitmap, boolean filter) {
        // Height uses system density and width keeps the ratio with integer division, e.g. density
        // 2 gives 160 px high and a 400x300 bitmap becomes 213x160. The max(1, ...) guards keep a
        // zero size from reaching createScaledBitmap.
        int height = Math.round(80 * Resources.getSystem().getDisplayMetrics().density);
        int width = Math.max(1, height * bitmap.getWidth() / Math.max(1, bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable's own bitmap is returned as is, so changing the result changes the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn into a new ARGB bitmap at their intrinsic size; those
        // reporting -1, such as colour drawables, get 1 pixel on that side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The signature cut to the bounds of its drawn (non-transparent) pixels; a blank one is kept whole. */
    public static Bitmap cropToDrawnPixels(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starts with an empty box, left and top past the far edge and right and bottom at -1, so
        // the first drawn pixel sets all four.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right still at -1 means no pixel had any alpha.
        if (right < 0) {
            return bitmap;
        }
        // Bounds are inclusive, hence the +1: drawn pixels spanning x 10..20 and y 5..8 give an
        // 11x4 bitmap taken from (10,5).
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
