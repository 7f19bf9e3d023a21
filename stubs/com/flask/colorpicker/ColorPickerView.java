// Stand-in for the QuadFlask colorpicker library (com.flask.colorpicker): instead of a colour wheel
// it draws a grid of swatches, one hue per column, and reports the tapped one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /** The stand-in lays out every type as the same swatch grid. */
    public enum WHEEL_TYPE { FLOWER }

    private static final int ROWS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int columns = 12;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    /**
     * Sets the number of swatch columns, at least 2 so the grey row's division by columns - 1
     * never divides by zero; in the library it sets the wheel's density.
     */
    public void setDensity(int density) {
        columns = Math.max(2, density);
        requestLayout();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** Rows: pure hues, light tints, dark shades, and greys from white to black. */
    private int colorAt(int row, int column) {
        float hue = 360f * column / columns;
        switch (row) {
            case 0: return Color.HSVToColor(new float[]{hue, 1f, 1f});
            case 1: return Color.HSVToColor(new float[]{hue, 0.4f, 1f});
            case 2: return Color.HSVToColor(new float[]{hue, 1f, 0.55f});
            default: return Color.HSVToColor(new float[]{0f, 0f, 1f - (float) column / (columns - 1)});
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is ROWS/columns of the width so cells are square: a width of 600 with 12
        // columns gives 200.
        setMeasuredDimension(width, width * ROWS / columns);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / columns;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < columns; column++) {
                int color = colorAt(row, column);
                float inset = color == selectedColor ? cell / 6 : 0;
                paint.setColor(color);
                canvas.drawRect(column * cell + inset, row * cell + inset,
                        (column + 1) * cell - inset, (row + 1) * cell - inset, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = (float) getWidth() / columns;
            int column = Math.min(columns - 1, Math.max(0, (int) (event.getX() / cell)));
            int row = Math.min(ROWS - 1, Math.max(0, (int) (event.getY() / cell)));
            selectedColor = colorAt(row, column);
            invalidate();
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
