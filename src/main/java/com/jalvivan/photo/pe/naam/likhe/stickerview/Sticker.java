/*
 * Base for the items StickerView shows: a drawable kept in its own space from 0 to width and 0 to
 * height, mapped onto the view by matrix. The view moves, scales and rotates a sticker by editing
 * matrix. It reads the corners and centre through that matrix for drawing and hit tests, and
 * redraws the sticker through host.
 */
package com.jalvivan.photo.pe.naam.likhe.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An item of the StickerView: a drawable placed on the view by its matrix (move, scale, rotate).
 */
public abstract class Sticker {

    final Matrix matrix = new Matrix();
    Drawable drawable;
    /** The view showing this sticker, redrawn when the sticker changes. */
    View host;

    public abstract void draw(Canvas canvas);

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Bounds match the intrinsic size, so local coordinates run from 0 to the drawable's width
        // and height.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        invalidate();
    }

    public int getWidth() {
        // Zero when there is no drawable, so an empty sticker covers no area.
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    /** Corners on the view: left-top, right-top, right-bottom, left-bottom, as x,y pairs. */
    float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] getCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into the sticker's local space, so a rotated sticker is hit only
        // inside its turned outline.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    void invalidate() {
        if (host != null) {
            host.invalidate();
        }
    }
}
