/*
 * Draws one bitmap through a single Matrix and turns touch gestures into changes of that matrix: a
 * one-finger drag translates it, the right-bottom icon or a two-finger pinch scales and rotates it
 * about a fixed centre, and taps on the other corner icons go to the OperationListener.
 * onTouchEvent picks a mode on ACTION_DOWN and later events act by that mode, while onDraw reads
 * the matrix to draw the bitmap, border and icons. Each gesture snapshots matrix into downMatrix
 * and every move rebuilds from that snapshot, so rounding does not build up.
 */
package com.jalvivan.photo.pe.naam.likhe.StrategyDispatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A bitmap that can be moved, scaled and rotated on the canvas. In edit mode it shows a border
 * and corner icons: delete (left-top), bring to front (right-top), scale/rotate (right-bottom)
 * and colour (left-bottom). Touches outside the bitmap pass through to the views below.
 */
public class ImageSticker extends View {

    /**
     * Corner indexes, in the order getCorners returns them: left-top, right-top, right-bottom,
     * left-bottom.
     */
    private static final int DELETE = 0, FRONT = 1, ZOOM = 2, COLOR = 3;
    /**
     * Gesture mode, chosen on ACTION_DOWN or when a second finger lands; NONE ignores further
     * moves until the next ACTION_DOWN.
     */
    private static final int NONE = 0, DRAG = 1, ICON = 2, ICON_ZOOM = 3, PINCH = 4;
    private final Matrix matrix = new Matrix();
    private final Matrix downMatrix = new Matrix();
    private final Drawable[] icons = new Drawable[4];
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint colorIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private final GestureDetector gestureDetector;
    private Bitmap bitmap;
    private OperationListener operationListener;
    private boolean inEdit, placed, moved;
    private int mode = NONE, touchedIcon;
    private float downX, downY, midX, midY, downDistance, downAngle;

    public interface OperationListener {
        void onDelete();

        void onSelect(ImageSticker sticker);

        void onBringToFront(ImageSticker sticker);

        void onColorChange(ImageSticker sticker);
    }

    public ImageSticker(Context context) {
        super(context);
        // 12dp in pixels, e.g. 24 px at density 2; icons are drawn at this radius and a touch
        // counts as hitting one up to 1.5 times it, 36 px there.
        iconRadius = 12 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
        iconPaint.setColor(0xCC333333);
        // The gradient is centred at 0,0 because onDraw translates the canvas to each corner
        // before drawing, so the colour wheel lands on the left-bottom corner.
        colorIconPaint.setShader(new SweepGradient(0, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        // Only three drawables are loaded, so icons[COLOR] stays null and that corner shows just
        // the gradient circle; bounds centred on 0,0 put each icon on its translated corner.
        int[] ids = {android.R.drawable.ic_menu_delete, android.R.drawable.ic_menu_upload, android.R.drawable.ic_menu_zoom};
        for (int i = 0; i < ids.length; i++) {
            icons[i] = ContextCompat.getDrawable(context, ids[i]);
            icons[i].setBounds((int) -iconRadius, (int) -iconRadius, (int) iconRadius, (int) iconRadius);
        }
        // Fed every event of an accepted gesture; a long press calls performLongClick, reaching
        // any OnLongClickListener set on this view.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private float[] getCorners() {
        // Bitmap-space corners as x,y pairs mapped to view space, corner i at 2*i and 2*i+1; needs
        // a non-null bitmap.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The first draw centres the bitmap at half the view's size.
        if (!placed) {
            // Fits the bitmap in half the view each way, then centres it: a 400x400 bitmap in a
            // 1000x800 view gets min(1.25, 1.0) = 1.0 and moves by (300, 200).
            float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = getCorners();
            // Four segments, each joining consecutive mapped corners and closing from left-bottom
            // back to left-top, so the border turns with the bitmap.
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
        float[] c = getCorners();
        for (int i = 0; i < 4; i++) {
            // Corners are checked in index order and the first within reach wins, so on a small
            // sticker with overlapping zones the lower index is taken.
            if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= iconRadius * 1.5f) {
                return i;
            }
        }
        return -1;
    }

    private boolean contains(float x, float y) {
        // Maps the touch back into bitmap space with the inverse matrix, so the test follows
        // rotation and scale rather than an axis-aligned box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    private void startZoom(float centerX, float centerY, float x, float y, float x2, float y2) {
        midX = centerX;
        midY = centerY;
        // Distance and angle of the line between the two points at the start, which zoom compares
        // later positions against.
        downDistance = (float) Math.hypot(x - x2, y - y2);
        downAngle = (float) Math.toDegrees(Math.atan2(y - y2, x - x2));
        downMatrix.set(matrix);
    }

    private void zoom(float x, float y, float x2, float y2) {
        // Scale is current over starting distance and rotation is the change in angle, both about
        // the fixed mid point; e.g. a corner 100 px from the centre dragged to 150 px at the same
        // angle gives scale 1.5 and no turn.
        float scale = (float) Math.hypot(x - x2, y - y2) / downDistance;
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, midX, midY);
        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - y2, x - x2)) - downAngle, midX, midY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Returning false here refuses the whole gesture, so touches that miss the bitmap and its
        // icons reach the views underneath.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (bitmap == null) {
                return false;
            }
            downX = x;
            downY = y;
            moved = false;
            // Icons are hit-tested only in edit mode, the only time they are drawn.
            touchedIcon = inEdit ? findIcon(x, y) : -1;
            if (touchedIcon == ZOOM) {
                float[] c = getCorners();
                // The midpoint of left-top and right-bottom is the bitmap's centre; passing it as
                // the second point makes the icon drag scale and turn about that centre.
                float centerX = (c[0] + c[4]) / 2, centerY = (c[1] + c[5]) / 2;
                startZoom(centerX, centerY, x, y, centerX, centerY);
                mode = ICON_ZOOM;
            } else if (touchedIcon >= 0) {
                mode = ICON;
            } else if (contains(x, y)) {
                downMatrix.set(matrix);
                mode = DRAG;
                if (operationListener != null) {
                    operationListener.onSelect(this);
                }
            } else {
                return false;
            }
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns an accepted drag or icon touch into a pinch about the
                // midpoint of both fingers as they land; a third finger is ignored.
                if (mode != NONE && event.getPointerCount() == 2) {
                    float x2 = event.getX(1), y2 = event.getY(1);
                    startZoom((x + x2) / 2, (y + y2) / 2, x, y, x2, y2);
                    mode = PINCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Nothing changes until the finger passes the touch slop, so a slightly shaky tap
                // on an icon still counts as a tap; a pinch skips this check.
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop && mode != PINCH) {
                    break;
                }
                moved = true;
                if (mode == DRAG) {
                    matrix.set(downMatrix);
                    // The offset is the total since touch-down applied to the snapshot, not added
                    // step by step.
                    matrix.postTranslate(x - downX, y - downY);
                } else if (mode == ICON_ZOOM) {
                    // In ICON_ZOOM the second point stays at the centre saved in midX, midY.
                    zoom(x, y, midX, midY);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    zoom(x, y, event.getX(1), event.getY(1));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // Lifting one pinch finger ends the gesture; the remaining finger does not
                    // resume dragging.
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                // An icon acts only on release and only if the finger never passed the slop. ICON
                // mode never holds ZOOM, so the last branch is the colour corner.
                if (mode == ICON && !moved && operationListener != null) {
                    if (touchedIcon == DELETE) {
                        operationListener.onDelete();
                    } else if (touchedIcon == FRONT) {
                        // View.bringToFront reorders this view in its parent before the listener
                        // is told.
                        bringToFront();
                        operationListener.onBringToFront(this);
                    } else {
                        operationListener.onColorChange(this);
                    }
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Returning true keeps the rest of an accepted gesture coming to this view.
        return true;
    }
}
