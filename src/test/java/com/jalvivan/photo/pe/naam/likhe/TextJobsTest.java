/*
 * Drives the editor through the Screens helpers: tap returns the intent a button fired, start
 * creates the named activity from it, and handBack is called with the caller, that intent and the
 * finished activity before the caller's state is checked. Results are read from
 * MainActivity.textStickers and from the widgets of AddText and of the shadow screen's dialog.
 * Sticker corner icons are reached by working out where the centred sticker lies in the
 * StickerView. Keyboard keys are pressed by finding the key with a given code in the layout shown
 * at that moment. Backgrounds are checked by drawing the StickerView to a bitmap and sampling one
 * pixel.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.editor;
import static com.jalvivan.photo.pe.naam.likhe.Screens.handBack;
import static com.jalvivan.photo.pe.naam.likhe.Screens.idle;
import static com.jalvivan.photo.pe.naam.likhe.Screens.next;
import static com.jalvivan.photo.pe.naam.likhe.Screens.pickColour;
import static com.jalvivan.photo.pe.naam.likhe.Screens.start;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tap;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tapItem;
import static com.jalvivan.photo.pe.naam.likhe.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.Utils.ColorPickerSeekBar;
import com.jalvivan.photo.pe.naam.likhe.Utils.ShadowActivity;
import com.jalvivan.photo.pe.naam.likhe.stickerview.StickerView;
import com.jalvivan.photo.pe.naam.likhe.stickerview.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Jobs A7-A10 and A12: text stickers on the editor canvas and the in-app keyboard, from the editor's own buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextJobsTest {

    /** Taps the icon at the corner (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom) of the centred sticker. */
    private static void tapCorner(StickerView view, TextSticker sticker, int corner) {
        // The sticker is taken as shrunk to fit when larger than the view and never enlarged: a
        // 1000x200 sticker in a 500x800 view gives scale min(1, 0.5, 4) = 0.5, so its corners lie
        // 250 and 50 pixels from the centre.
        float scale = Math.min(1f, Math.min(view.getWidth() / (float) sticker.getWidth(), view.getHeight() / (float) sticker.getHeight()));
        float halfW = sticker.getWidth() * scale / 2, halfH = sticker.getHeight() * scale / 2;
        // Corners 1 and 2 lie right of centre and 2 and 3 below it; corner 3, for example, is
        // centre minus halfW in x and centre plus halfH in y.
        float x = view.getWidth() / 2f + (corner == 1 || corner == 2 ? halfW : -halfW);
        float y = view.getHeight() / 2f + (corner >= 2 ? halfH : -halfH);
        touch(view, x, y);
    }

    @Test
    public void addTextWithColourFontAndShadow() throws Exception {
        // The font is placed under external storage before the editor opens; the final font
        // assertion expects this exact path, and Files.copy throws if the target already exists.
        File fonts = new File(android.os.Environment.getExternalStorageDirectory(), "NaamLikhe/fonts/hindifonts");
        fonts.mkdirs();
        File font = new File(fonts, "NotoSerifDevanagari-Regular.ttf");
        Files.copy(new File("stubs/content/packs/fonts/hindifonts/NotoSerifDevanagari-Regular.ttf").toPath(), font.toPath());

        MainActivity main = editor();
        Intent started = tap(main, R.id.iv_addtext);
        AddText add = start(started, AddText.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("नमस्ते");
        add.findViewById(R.id.iv_changecolor).performClick();
        idle();
        // pickColour(0) chooses the first colour of the picker that iv_changecolor opened; the
        // assertion pins that first colour as red.
        int red = pickColour(0);
        assertEquals(Color.RED, red);
        GridView grid = add.findViewById(R.id.gridView);
        // Item 0 is chosen from the grid; the sticker's font must later be the copied file, the
        // only font placed in the folder.
        tapItem(grid, 0);

        Intent shadowStarted = tap(add, R.id.iv_shadow);
        ShadowActivity shadow = start(shadowStarted, ShadowActivity.class);
        // The shadow screen shows its controls in a dialog, so the preview text and the three seek
        // bars are found in the latest dialog and not in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView preview = dialog.findViewById(R.id.et_name);
        assertEquals("नमस्ते", preview.getText().toString());
        assertEquals(red, preview.getCurrentTextColor());
        SeekBar x = dialog.findViewById(R.id.shadowX), y = dialog.findViewById(R.id.shadowY), c = dialog.findViewById(R.id.shadowC);
        // Each bar is touched at a fraction of its track between the paddings: 15/20 of the width
        // for X and 7/20 for Y. The final assertions require these positions to give a shadow X of
        // 5 and a Y of -3, within 0.5.
        touch(x, x.getPaddingLeft() + (x.getWidth() - x.getPaddingLeft() - x.getPaddingRight()) * 15f / 20, x.getHeight() / 2f);
        touch(y, y.getPaddingLeft() + (y.getWidth() - y.getPaddingLeft() - y.getPaddingRight()) * 7f / 20, y.getHeight() / 2f);
        // The right end of the colour bar is its last colour, which must come out as white on the
        // sticker.
        touch(c, c.getWidth() - c.getPaddingRight(), c.getHeight() / 2f);
        dialog.findViewById(R.id.iv_btnYes).performClick();
        handBack(add, shadowStarted, shadow);

        add.findViewById(R.id.iv_done).performClick();
        handBack(main, started, add);
        assertEquals(1, main.textStickers.size());
        TextSticker sticker = main.textStickers.get(0);
        assertEquals("नमस्ते", sticker.getText());
        assertEquals(red, sticker.getTextColor());
        assertEquals(font.getAbsolutePath(), sticker.getFont());
        // The radius is checked as exactly 1.5 although no radius control was touched, so it is
        // set with the shadow and not chosen by the user.
        assertEquals(5f, sticker.getShadowX(), 0.5f);
        assertEquals(-3f, sticker.getShadowY(), 0.5f);
        assertEquals(1.5f, sticker.getShadowR(), 0f);
        assertEquals(Color.WHITE, sticker.getShadowC());
    }

    /** Adds a sticker with the given text through AddText's Done. */
    private static TextSticker addSticker(MainActivity main, String text) {
        Intent started = tap(main, R.id.iv_addtext);
        AddText add = start(started, AddText.class);
        ((EditText) add.findViewById(R.id.et_name)).setText(text);
        add.findViewById(R.id.iv_done).performClick();
        handBack(main, started, add);
        // The new sticker is read from the end of the list, so this also works when stickers
        // already exist.
        return main.textStickers.get(main.textStickers.size() - 1);
    }

    @Test
    public void editTextSticker() {
        MainActivity main = editor();
        TextSticker sticker = addSticker(main, "राम");
        // Shadow and colour are set on the sticker directly, so the edit path alone must carry
        // them into AddText; the second and third arguments are read back as dx 3 and shadow Y 4.
        sticker.setShadow(2f, 3f, 4f, Color.BLUE);
        sticker.setTextColor(Color.RED);
        // Tapping the right-top icon and then next(main) gives the intent that reopens AddText; it
        // carries the sticker's id as the STICKERID extra.
        tapCorner(main.stickerView, sticker, 1);
        Intent started = next(main);
        assertEquals(sticker.getStickerId(), started.getIntExtra("STICKERID", 0));
        AddText add = start(started, AddText.class);
        EditText input = add.findViewById(R.id.et_name);
        assertEquals("राम", input.getText().toString());
        assertEquals(Color.RED, input.getCurrentTextColor());
        assertEquals(3f, input.getShadowDx(), 0f);
        assertEquals(Color.BLUE, input.getShadowColor());
        input.setText("सीता");
        add.findViewById(R.id.iv_done).performClick();
        handBack(main, started, add);
        assertEquals(1, main.textStickers.size());
        // assertSame shows the edit changed the existing sticker object and did not add a second
        // one.
        assertSame(sticker, main.textStickers.get(0));
        assertEquals("सीता", sticker.getText());
        // The shadow Y set before the edit survives even though only the text was changed.
        assertEquals(4f, sticker.getShadowY(), 0f);
    }

    @Test
    public void textStickerBackground() {
        MainActivity main = editor();
        TextSticker sticker = addSticker(main, "राम");
        // The left-bottom icon leads to the colour picker for the sticker's background;
        // pickColour(4) chooses the fifth colour.
        tapCorner(main.stickerView, sticker, 3);
        int green = pickColour(4);
        assertTrue(sticker.isColored());
        assertEquals(green, sticker.getColor());
        assertBackdrop(main.stickerView, sticker, green);

        // Reopening AddText and pressing Done without changes must keep the background, so the
        // backdrop is checked again after the round trip.
        tapCorner(main.stickerView, sticker, 1);
        Intent started = next(main);
        AddText add = start(started, AddText.class);
        add.findViewById(R.id.iv_done).performClick();
        handBack(main, started, add);
        assertBackdrop(main.stickerView, sticker, green);
    }

    /** The pixel just inside the centred sticker's left edge shows the backdrop colour at alpha 200. */
    private static void assertBackdrop(StickerView view, TextSticker sticker, int colour) {
        // The view is drawn at its own size. The sample point is 6 pixels inside the left edge of
        // a centred, unscaled sticker at mid height: a 480-wide view and a 200-wide sticker give x
        // = 146.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int pixel = picture.getPixel((view.getWidth() - sticker.getWidth()) / 2 + 6, view.getHeight() / 2);
        // Alpha must be 200 within 2, and only the green channel of the colour is compared, within
        // 3.
        assertEquals(200, Color.alpha(pixel), 2);
        assertEquals(Color.green(colour), Color.green(pixel), 3);
    }

    @Test
    public void shadowCancelAndEmptyTextChangeNothing() {
        MainActivity main = editor();
        Intent started = tap(main, R.id.iv_addtext);
        AddText add = start(started, AddText.class);
        EditText input = add.findViewById(R.id.et_name);
        input.setText("राम");
        Intent shadowStarted = tap(add, R.id.iv_shadow);
        ShadowActivity shadow = start(shadowStarted, ShadowActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar c = dialog.findViewById(R.id.shadowC);
        ((ColorPickerSeekBar) c).onProgressChanged(c, 256, true);
        assertEquals(Color.BLUE, ((TextView) dialog.findViewById(R.id.et_name)).getShadowColor());
        touch(c, c.getWidth() / 2f, c.getHeight() / 2f);
        // No must finish the shadow screen with result code -2, which is checked before handBack
        // passes it to AddText.
        dialog.findViewById(R.id.iv_btnNo).performClick();
        assertEquals(-2, shadowOf(shadow).getResultCode());
        handBack(add, shadowStarted, shadow);
        // A shadow radius of 0 on the input shows the cancelled shadow was not applied.
        assertEquals(0f, input.getShadowRadius(), 0f);

        // Done with empty text must add no sticker at all.
        input.setText("");
        add.findViewById(R.id.iv_done).performClick();
        handBack(main, started, add);
        assertTrue(main.textStickers.isEmpty());
    }

    @Test
    public void hindiKeyboard() {
        MainActivity main = editor();
        AddText add = start(tap(main, R.id.iv_addtext), AddText.class);
        EditText input = add.findViewById(R.id.et_name);
        // The in-app keyboard must be visible once the input has focus, before any key is pressed.
        input.requestFocus();
        KeyboardView keys = add.findViewById(R.id.keyboardView);
        assertEquals(View.VISIBLE, keys.getVisibility());
        // The codes are pressed in this order because press searches only the layout shown at the
        // time of each press; the whole resulting text, with its newline and trailing space, is
        // asserted at once.
        for (int code : new int[]{0x928, 0x92E, 0x938, 0x94D, 0x924, 0x947, -789, 1, 12, -5, -1947, -123, 0x967, -1234, 49, 32, -456}) {
            press(keys, code);
        }
        assertEquals("नमस्तेक्षस्\n१1 ", input.getText().toString());
        // The first key of the layout shown after the sequence must have code 0x905, which fixes
        // which layout is active at the end.
        assertEquals(0x905, keys.getKeyboard().getKeys().get(0).codes[0]);
        // Code -4 must hide the keyboard, and the iv_keyboard button must show it again.
        press(keys, -4);
        assertEquals(View.GONE, keys.getVisibility());
        add.findViewById(R.id.iv_keyboard).performClick();
        assertEquals(View.VISIBLE, keys.getVisibility());
    }

    /** Presses the key of the shown layout that has this code, as KeyboardView reports it. */
    private static void press(KeyboardView view, int code) {
        // Only the first code of each key is compared, and the first match wins; a code missing
        // from the shown layout fails with AssertionError.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // getOnKeyboardActionListener is protected in KeyboardView, so it is reached
                // through reflection; calling onKey directly skips touch handling and key
                // previews.
                KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
                listener.onKey(code, key.codes);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }
}
