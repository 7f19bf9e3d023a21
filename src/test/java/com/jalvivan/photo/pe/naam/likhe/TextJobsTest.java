package com.jalvivan.photo.pe.naam.likhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.jalvivan.photo.pe.naam.likhe.Utils.ColorPickerSeekBar;
import com.jalvivan.photo.pe.naam.likhe.Utils.ShadowActivity;
import com.jalvivan.photo.pe.naam.likhe.stickerview.StickerView;
import com.jalvivan.photo.pe.naam.likhe.stickerview.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs A7-A10 and A12: text stickers on the editor canvas and the in-app keyboard, from the editor's own buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextJobsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The editor as StartActivity opens it, after the intro was seen, with storage granted. */
    private static MainActivity startEditor() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit().putBoolean("firstLaunch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    private static <T extends Activity> T open(IntentForResult started, Class<T> type) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void finish(Activity from, Activity to, IntentForResult started) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** In the open colour dialog, taps the swatch at column, row 0 (pure hues) and presses OK. */
    private static int pickColour(int column) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        float cell = picker.getWidth() / 12f;
        tap(picker, cell * column + cell / 2, cell / 2);
        int colour = picker.getSelectedColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }

    /** Opens AddText from the editor's add-text button. */
    private static IntentForResult openAddText(MainActivity main) {
        main.findViewById(R.id.iv_addtext).performClick();
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) {
            idle();
        }
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        return started;
    }

    /** Taps the icon at the corner (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom) of the centred sticker. */
    private static void tapCorner(StickerView view, TextSticker sticker, int corner) {
        float scale = Math.min(1f, Math.min(view.getWidth() / (float) sticker.getWidth(), view.getHeight() / (float) sticker.getHeight()));
        float halfW = sticker.getWidth() * scale / 2, halfH = sticker.getHeight() * scale / 2;
        float x = view.getWidth() / 2f + (corner == 1 || corner == 2 ? halfW : -halfW);
        float y = view.getHeight() / 2f + (corner >= 2 ? halfH : -halfH);
        tap(view, x, y);
    }

    @Test
    public void addTextWithColourFontAndShadow() throws Exception {
        File fonts = new File(android.os.Environment.getExternalStorageDirectory(), "NaamLikhe/fonts/hindifonts");
        fonts.mkdirs();
        File font = new File(fonts, "DejaVuSansMono-Oblique.ttf");
        Files.copy(new File("stubs/content/packs/fonts/hindifonts/DejaVuSansMono-Oblique.ttf").toPath(), font.toPath());

        MainActivity main = startEditor();
        IntentForResult started = openAddText(main);
        AddText add = open(started, AddText.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("नमस्ते");
        add.findViewById(R.id.iv_changecolor).performClick();
        idle();
        int red = pickColour(0);
        assertEquals(Color.RED, red);
        GridView grid = add.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        add.findViewById(R.id.iv_shadow).performClick();
        IntentForResult shadowStarted = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(100, shadowStarted.requestCode);
        ShadowActivity shadow = open(shadowStarted, ShadowActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView preview = dialog.findViewById(R.id.et_name);
        assertEquals("नमस्ते", preview.getText().toString());
        assertEquals(red, preview.getCurrentTextColor());
        SeekBar x = dialog.findViewById(R.id.shadowX), y = dialog.findViewById(R.id.shadowY), c = dialog.findViewById(R.id.shadowC);
        tap(x, x.getPaddingLeft() + (x.getWidth() - x.getPaddingLeft() - x.getPaddingRight()) * 15f / 20, x.getHeight() / 2f);
        tap(y, y.getPaddingLeft() + (y.getWidth() - y.getPaddingLeft() - y.getPaddingRight()) * 7f / 20, y.getHeight() / 2f);
        tap(c, c.getWidth() - c.getPaddingRight(), c.getHeight() / 2f);
        dialog.findViewById(R.id.iv_btnYes).performClick();
        finish(shadow, add, shadowStarted);

        add.findViewById(R.id.iv_done).performClick();
        finish(add, main, started);
        assertEquals(1, main.textStickers.size());
        TextSticker sticker = main.textStickers.get(0);
        assertEquals("नमस्ते", sticker.getText());
        assertEquals(red, sticker.getTextColor());
        assertEquals(font.getAbsolutePath(), sticker.getFont());
        assertEquals(5f, sticker.getShadowX(), 0.5f);
        assertEquals(-3f, sticker.getShadowY(), 0.5f);
        assertEquals(1.5f, sticker.getShadowR(), 0f);
        assertEquals(Color.WHITE, sticker.getShadowC());
    }

    /** Adds a sticker with the given text through AddText's Done. */
    private static TextSticker addSticker(MainActivity main, String text) {
        IntentForResult started = openAddText(main);
        AddText add = open(started, AddText.class);
        ((EditText) add.findViewById(R.id.et_name)).setText(text);
        add.findViewById(R.id.iv_done).performClick();
        finish(add, main, started);
        return main.textStickers.get(main.textStickers.size() - 1);
    }

    @Test
    public void editTextSticker() {
        MainActivity main = startEditor();
        TextSticker sticker = addSticker(main, "राम");
        sticker.setShadow(2f, 3f, 4f, Color.BLUE);
        tapCorner(main.stickerView, sticker, 1);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        assertEquals(sticker.getStickerId(), started.intent.getIntExtra("STICKERID", 0));
        AddText add = open(started, AddText.class);
        EditText input = add.findViewById(R.id.et_name);
        assertEquals("राम", input.getText().toString());
        assertEquals(sticker.getTextColor(), input.getCurrentTextColor());
        assertEquals(3f, input.getShadowDx(), 0f);
        assertEquals(Color.BLUE, input.getShadowColor());
        input.setText("सीता");
        add.findViewById(R.id.iv_done).performClick();
        finish(add, main, started);
        assertEquals(1, main.textStickers.size());
        assertSame(sticker, main.textStickers.get(0));
        assertEquals("सीता", sticker.getText());
        assertEquals(4f, sticker.getShadowY(), 0f);
    }

    @Test
    public void textStickerBackground() {
        MainActivity main = startEditor();
        TextSticker sticker = addSticker(main, "राम");
        tapCorner(main.stickerView, sticker, 3);
        int green = pickColour(4);
        assertTrue(sticker.isColored());
        assertEquals(green, sticker.getColor());
        assertBackdrop(main.stickerView, sticker, green);

        tapCorner(main.stickerView, sticker, 1);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AddText add = open(started, AddText.class);
        add.findViewById(R.id.iv_done).performClick();
        finish(add, main, started);
        assertBackdrop(main.stickerView, sticker, green);
    }

    /** The pixel just inside the centred sticker's left edge shows the backdrop colour at alpha 200. */
    private static void assertBackdrop(StickerView view, TextSticker sticker, int colour) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int pixel = picture.getPixel((view.getWidth() - sticker.getWidth()) / 2 + 6, view.getHeight() / 2);
        assertEquals(200, Color.alpha(pixel), 2);
        assertEquals(Color.green(colour), Color.green(pixel), 3);
    }

    @Test
    public void shadowCancelAndEmptyTextChangeNothing() {
        MainActivity main = startEditor();
        IntentForResult started = openAddText(main);
        AddText add = open(started, AddText.class);
        EditText input = add.findViewById(R.id.et_name);
        input.setText("राम");
        add.findViewById(R.id.iv_shadow).performClick();
        IntentForResult shadowStarted = shadowOf(add).getNextStartedActivityForResult();
        ShadowActivity shadow = open(shadowStarted, ShadowActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar c = dialog.findViewById(R.id.shadowC);
        ((ColorPickerSeekBar) c).onProgressChanged(c, 256, true);
        assertEquals(Color.BLUE, ((TextView) dialog.findViewById(R.id.et_name)).getShadowColor());
        tap(c, c.getWidth() / 2f, c.getHeight() / 2f);
        dialog.findViewById(R.id.iv_btnNo).performClick();
        assertEquals(-2, shadowOf(shadow).getResultCode());
        finish(shadow, add, shadowStarted);
        assertEquals(0f, input.getShadowRadius(), 0f);

        input.setText("");
        add.findViewById(R.id.iv_done).performClick();
        finish(add, main, started);
        assertTrue(main.textStickers.isEmpty());
    }

    @Test
    public void hindiKeyboard() {
        MainActivity main = startEditor();
        AddText add = open(openAddText(main), AddText.class);
        EditText input = add.findViewById(R.id.et_name);
        input.requestFocus();
        KeyboardView keys = add.findViewById(R.id.keyboardView);
        assertEquals(View.VISIBLE, keys.getVisibility());
        for (int code : new int[]{0x928, 0x92E, 0x938, 0x94D, 0x924, 0x947, -789, 1, 12, -5, -1947, -123, 0x967, -1234, 49, 32, -456}) {
            press(keys, code);
        }
        assertEquals("नमस्तेक्षस्\n१1 ", input.getText().toString());
        assertEquals(0x905, keys.getKeyboard().getKeys().get(0).codes[0]);
        press(keys, -4);
        assertEquals(View.GONE, keys.getVisibility());
        add.findViewById(R.id.iv_keyboard).performClick();
        assertEquals(View.VISIBLE, keys.getVisibility());
    }

    /** Presses the key of the shown layout that has this code, as KeyboardView reports it. */
    private static void press(KeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
                listener.onKey(code, key.codes);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }
}
