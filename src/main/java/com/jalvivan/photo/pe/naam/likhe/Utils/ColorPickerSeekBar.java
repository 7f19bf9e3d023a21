/*
 * Turns a SeekBar into a colour picker. Its track is painted with a horizontal gradient through
 * eight colours, and each progress value is mapped to an opaque RGB colour along the same path.
 * The bar registers itself as its own change listener and forwards progress, start and stop events
 * to one optional colour listener. Calling setOnSeekBarChangeListener from outside replaces it and
 * stops the colour events.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Receives the mapped colour on every progress change, plus touch start and stop, from the
     * SeekBar callbacks.
     */
    public static interface OnColorSeekbarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onColorStart(SeekBar seekBar);

        void onColorStop(SeekBar seekBar);
    }

    private OnColorSeekbarChangeListener colorListener;

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
        colorListener = listener;
    }

    /**
     * Every constructor makes the bar its own listener.
     */
    public ColorPickerSeekBar(Context context) {
        super(context);
        setOnSeekBarChangeListener(this);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient depends on the measured width, so it is rebuilt whenever the size changes.
        updateGradient();
    }

    public void updateGradient() {
        // The gradient ends at the width minus the thumb width; with null positions the eight
        // colours are spread evenly, giving seven equal segments.
        final Shader shader = new LinearGradient(
                0,
                0,
                getMeasuredWidth() - getThumb().getIntrinsicWidth(),
                0,
                new int[]{
                        Color.BLACK,
                        Color.BLUE,
                        Color.GREEN,
                        Color.CYAN,
                        Color.RED,
                        Color.MAGENTA,
                        Color.YELLOW,
                        Color.WHITE
                },
                null,
                Shader.TileMode.CLAMP);

        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(shader);
        setProgressDrawable(drawable);
        // Seven segments of 256 steps give progress 0 to 1791, which matches the bands in
        // onProgressChanged.
        setMax(7 * 256 - 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a listener the progress is not mapped at all.
        if (colorListener != null) {
            int r = 0, g = 0, b = 0;
            // Each 256-step band fades between two adjacent gradient colours: black to blue, blue
            // to green, green to cyan, cyan to red, red to magenta, magenta to yellow, then yellow
            // to white. For example, progress 300 falls in the second band; 300 % 256 = 44, giving
            // g = 44 and b = 211.
            if (progress < 256) {
                b = progress;
            } else if (progress < 512) {
                g = progress % 256;
                b = 255 - progress % 256;
            } else if (progress < 768) {
                b = progress % 256;
                g = 255;
            } else if (progress < 1024) {
                r = progress % 256;
                g = 255 - progress % 256;
                b = 255 - progress % 256;
            } else if (progress < 1280) {
                b = progress % 256;
                r = 255;
            } else if (progress < 1536) {
                g = progress % 256;
                b = 255 - progress % 256;
                r = 255;
            } else if (progress < 1792) {
                b = progress % 256;
                g = 255;
                r = 255;
            } else {
                r = g = b = 0;
            }
            // Alpha is always 255, so the colour is opaque.
            colorListener.onColorChanged(seekBar, Color.argb(255, r, g, b), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (colorListener != null) {
            colorListener.onColorStart(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (colorListener != null) {
            colorListener.onColorStop(seekBar);
        }
    }
}
