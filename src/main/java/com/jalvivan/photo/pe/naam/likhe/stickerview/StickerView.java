/*
 * Draws a list of stickers above its children and turns touches into edits of the current
 * sticker's matrix. A touch first checks the four corner icons of the current sticker, then the
 * stickers from top to bottom. That choice sets a mode (drag, icon, icon zoom or pinch), and
 * ACTION_MOVE and ACTION_UP act on it. Each move rebuilds the matrix from the copy saved at the
 * start of the gesture, so offsets and scales never pile up. Results go to a
 * StickerOperationListener, and taps set the edit and colour flags read through isEditEnabled and
 * isColorEnabled.
 */
package com.jalvivan.photo.pe.naam.likhe.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text stickers. The current sticker gets a border and four corner icons: delete
 * (left-top), edit (right-top), scale/rotate (right-bottom) and colour (left-bottom). A tap on
 * the edit or colour icon reports the sticker as clicked with that mode on; a plain tap reports
 * it with both modes off. Drag moves a sticker, two fingers scale and rotate it.
 */
public class StickerView extends FrameLayout {

    /**
     * Icon indices match the corner order of Sticker.getCorners, so icon i sits on corner i.
     */
    private static final int DELETE = 0, EDIT = 1, ZOOM = 2, COLOR = 3;
    /**
     * NONE also covers a pinch that has ended, after which the rest of the gesture does nothing.
     */
    private static final int NONE = 0, DRAG = 1, ICON = 2, ICON_ZOOM = 3, PINCH = 4;
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * There are four slots, but only delete, edit and zoom get a drawable; the colour slot stays
     * null and is drawn as a gradient circle only.
     */
    private final Drawable[] icons = new Drawable[4];
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint colorIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the current sticker's matrix taken when a drag or zoom starts; every move rebuilds
     * the matrix from it.
     */
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;
    private Sticker currentSticker;
    private StickerOperationListener listener;
    /**
     * moved becomes true once a finger passes the touch slop, and from then on the gesture cannot
     * count as a tap.
     */
    private boolean locked, editEnabled, colorEnabled, moved;
    private int mode = NONE, touchedIcon;
    private float downX, downY, midX, midY, downDistance, downAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Icons are 12 dp in radius, converted to pixels with the screen density; for example, 36
        // px at density 3.
        iconRadius = 12 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
        iconPaint.setColor(0xCC333333);
        // The sweep is centred on 0,0 because dispatchDraw translates the canvas to each corner
        // first, so the rainbow circles the icon's own centre.
        colorIconPaint.setShader(new SweepGradient(0, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        int[] ids = {android.R.drawable.ic_menu_delete, android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_zoom};
        for (int i = 0; i < ids.length; i++) {
            icons[i] = ContextCompat.getDrawable(context, ids[i]);
            // Bounds are centred on the origin for the same reason: each icon is drawn after the
            // canvas is translated to its corner.
            icons[i].setBounds((int) -iconRadius, (int) -iconRadius, (int) iconRadius, (int) iconRadius);
        }
    }

    public interface StickerOperationListener {
        void onStickerClicked(Sticker sticker);

        void onStickerAdded(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker in the middle of the view, shrunk to fit when larger than the view. */
    public void addSticker(Sticker sticker) {
        sticker.host = this;
        // The sticker is first placed so its middle is the view's middle; for example, a 2000x400
        // sticker in a 1000x800 view is translated to (-500, 200).
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        // The scale never exceeds 1. The example gives min(1, min(0.5, 2)) = 0.5, and scaling
        // around the view centre maps the sticker to x 0..1000. Before layout the view size is 0,
        // so the scale is 0 and no scaling is applied.
        float scale = Math.min(1f, Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()));
        if (scale > 0) {
            sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        // Added last, so it is drawn on top and findSticker finds it first.
        stickers.add(sticker);
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    /** A locked view ignores touches and draws no border or icons, as for capturing the canvas. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isEditEnabled() {
        return editEnabled;
    }

    public boolean isColorEnabled() {
        return colorEnabled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then the stickers in list order, so later stickers cover
        // earlier ones.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // The border and icons appear only for the current sticker, and only while the view is
        // unlocked.
        if (!locked && currentSticker != null) {
            float[] c = currentSticker.getCorners();
            // Each edge is one pair of points, joining corner 0 to 1, 1 to 2, 2 to 3 and 3 back to
            // 0, so the border follows any rotation.
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                    c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, borderPaint);
            for (int i = 0; i < 4; i++) {
                canvas.save();
                canvas.translate(c[2 * i], c[2 * i + 1]);
                canvas.drawCircle(0, 0, iconRadius, i == COLOR ? colorIconPaint : iconPaint);
                if (icons[i] != null) {
                    icons[i].draw(canvas);
                }
                canvas.restore();
            }
        }
    }

    private int findIcon(float x, float y) {
        if (currentSticker != null) {
            float[] c = currentSticker.getCorners();
            for (int i = 0; i < 4; i++) {
                // The hit radius is 1.5 times the drawn radius. Corners are tried in delete, edit,
                // zoom, colour order, so on a tiny sticker whose corners overlap, the earlier icon
                // wins.
                if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= iconRadius * 1.5f) {
                    return i;
                }
            }
        }
        return -1;
    }

    private Sticker findSticker(float x, float y) {
        // Walks from the end of the list so the topmost sticker wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Remembers the sticker's matrix and the centre, distance and angle the gesture turns around. */
    private void startZoom(float centerX, float centerY, float x, float y, float x2, float y2) {
        midX = centerX;
        midY = centerY;
        // Distance and angle of the line between the two points; zoom divides the new distance by
        // this one and subtracts this angle.
        downDistance = (float) Math.hypot(x - x2, y - y2);
        downAngle = (float) Math.toDegrees(Math.atan2(y - y2, x - x2));
        downMatrix.set(currentSticker.matrix);
    }

    private void zoom(float x, float y, float x2, float y2) {
        // Scale and rotation are both relative to the gesture's start; for example, fingers 100 px
        // apart that spread to 150 px give a scale of 1.5.
        float scale = (float) Math.hypot(x - x2, y - y2) / downDistance;
        // Resetting to downMatrix first keeps each move from compounding on the previous one.
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postScale(scale, scale, midX, midY);
        currentSticker.matrix.postRotate((float) Math.toDegrees(Math.atan2(y - y2, x - x2)) - downAngle, midX, midY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // While locked, touches go to FrameLayout's default handling and no sticker changes.
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // Icons are tested before stickers, so an icon lying over another sticker takes
                // the touch.
                touchedIcon = findIcon(x, y);
                if (touchedIcon < 0) {
                    currentSticker = findSticker(x, y);
                    invalidate();
                    if (currentSticker == null) {
                        // Returning false on ACTION_DOWN means the view gets no further events of
                        // this gesture.
                        return false;
                    }
                    downMatrix.set(currentSticker.matrix);
                    mode = DRAG;
                } else if (touchedIcon == ZOOM) {
                    float[] center = currentSticker.getCenter();
                    // The zoom icon measures from the finger to the sticker centre, which is also
                    // the pivot, so dragging that corner away from the centre enlarges and turns
                    // the sticker.
                    startZoom(center[0], center[1], x, y, center[0], center[1]);
                    mode = ICON_ZOOM;
                } else {
                    mode = ICON;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only if the first touch began on a sticker or an
                // icon; getX and getY without an index read the first pointer.
                if (currentSticker != null && mode != NONE && event.getPointerCount() == 2) {
                    float x2 = event.getX(1), y2 = event.getY(1);
                    startZoom((x + x2) / 2, (y + y2) / 2, x, y, x2, y2);
                    mode = PINCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves inside the touch slop are ignored until the finger first leaves it, so a
                // slightly shaky tap still counts as a tap; a pinch skips this check.
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop && mode != PINCH) {
                    break;
                }
                moved = true;
                if (mode == DRAG) {
                    currentSticker.matrix.set(downMatrix);
                    // Applies the total offset since ACTION_DOWN to the saved matrix, not the step
                    // since the last move.
                    currentSticker.matrix.postTranslate(x - downX, y - downY);
                } else if (mode == ICON_ZOOM) {
                    // midX and midY hold the sticker centre saved by startZoom, used here as the
                    // second point.
                    zoom(x, y, midX, midY);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    zoom(x, y, event.getX(1), event.getY(1));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // Ending a pinch sets NONE, so the finger left on the screen neither drags nor
                    // ends as a tap.
                    mode = NONE;
                    if (listener != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture just stops, with no listener call.
                mode = NONE;
                break;
        }
        return true;
    }

    private void onTouchUp() {
        Sticker sticker = currentSticker;
        // The mode is read before it is cleared so the reports below know which gesture ended.
        int upMode = mode;
        mode = NONE;
        // A tap is a gesture that stayed within the slop and began on a sticker body or on the
        // delete, edit or colour icon; touches on the zoom icon are never taps.
        boolean tap = !moved && (upMode == DRAG || upMode == ICON);
        if (tap && upMode == ICON && touchedIcon == DELETE) {
            // currentSticker being null afterwards is what routes this path to onStickerDeleted
            // below.
            stickers.remove(sticker);
            currentSticker = null;
            invalidate();
        } else if (tap) {
            // A plain tap on the body clears both flags; a tap on the edit or colour icon sets
            // only that flag.
            editEnabled = upMode == ICON && touchedIcon == EDIT;
            colorEnabled = upMode == ICON && touchedIcon == COLOR;
        }
        // sticker is null when the touch ended with no current sticker.
        if (listener == null || sticker == null) {
            return;
        }
        if (upMode == ICON_ZOOM) {
            listener.onStickerZoomFinished(sticker);
        } else if (upMode == DRAG && moved) {
            listener.onStickerDragFinished(sticker);
        } else if (tap && currentSticker == null) {
            listener.onStickerDeleted(sticker);
        } else if (tap) {
            listener.onStickerClicked(sticker);
        }
    }
}
