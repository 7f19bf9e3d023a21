/*
 * Draws wrapped text centred on a backdrop drawable, inside the sticker's matrix. The text,
 * colour, font, shadow and alignment setters only change fields or the paint. refreshStyle must
 * run after setDrawable and after those changes, to rebuild the layout at a fitting size and
 * redraw. The id, color and colored values are kept for callers and are not read when drawing.
 */
package com.jalvivan.photo.pe.naam.likhe.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text drawn over a backdrop drawable. refreshStyle lays the text out to fit the backdrop.
 */
public class TextSticker extends Sticker {

    private static final float MIN_TEXT_SIZE = 8f;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout staticLayout;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private String text = "";
    private String font;
    private float shadowR, shadowX, shadowY;
    private int shadowC;
    private int stickerId;
    private boolean colored;
    private int color;

    /**
     * The context is not used.
     */
    public TextSticker(Context context) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (staticLayout != null) {
            // Centres the text block vertically on the backdrop; a block taller than the backdrop
            // gets a negative offset and spills over the top and bottom equally.
            canvas.translate(0, (getHeight() - staticLayout.getHeight()) / 2f);
            staticLayout.draw(canvas);
        }
        canvas.restore();
    }

    /** Lays the text out at the largest size whose height fits the backdrop. */
    public void refreshStyle() {
        // Starts at the backdrop height, but never below 8.
        float size = Math.max(getHeight(), MIN_TEXT_SIZE);
        do {
            textPaint.setTextSize(size);
            // Text wraps at the backdrop width, with normal line spacing.
            staticLayout = new StaticLayout(text, textPaint, getWidth(), alignment, 1.0f, 0.0f, false);
            size -= 2;
        } while (size >= MIN_TEXT_SIZE && staticLayout.getHeight() > getHeight());
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    /**
     * The values are also stored so the getters can read them back.
     */
    public void setShadow(float r, float x, float y, int color) {
        shadowR = r;
        shadowX = x;
        shadowY = y;
        shadowC = color;
        textPaint.setShadowLayer(r, x, y, color);
    }

    public float getShadowR() {
        return shadowR;
    }

    public float getShadowX() {
        return shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }

    public int getShadowC() {
        return shadowC;
    }

    /** path is the font file, given back to the text editor when the sticker is edited. */
    public void setFont(Typeface typeface, String path) {
        textPaint.setTypeface(typeface);
        font = path;
    }

    public String getFont() {
        return font;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public int getStickerId() {
        return stickerId;
    }

    public boolean isColored() {
        return colored;
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
