// Stand-in for the BubbleSeekBar library (com.xw.repo): a plain SeekBar with the members this app calls.
package com.xw.repo;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    // progressFloat is only the integer progress, whereas the library keeps a
                    // float value within its own min and max.
                    listener.onProgressChanged(BubbleSeekBar.this, progress, progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                    listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgress(), true);
                }
            }
        });
    }

    /** Round thumb in the theme's accent colour; the radius is in dp. */
    public void setThumbRadius(int radius) {
        TypedValue accent = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        int size = Math.round(2 * radius * getResources().getDisplayMetrics().density);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(accent.data);
        thumb.setSize(size, size);
        setThumb(thumb);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * This returns the integer progress, not the library's float value in its own range.
     */
    public float getProgressFloat() {
        return getProgress();
    }

    /** Like the library, this always reports to the listener, even when the value is unchanged. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), getProgress(), false);
            listener.getProgressOnFinally(this, getProgress(), getProgress(), false);
        }
    }
}
