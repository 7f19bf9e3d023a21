/*
 * A plain RelativeLayout that NativeAdView keeps as its media slot; it adds no behaviour of its
 * own.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
