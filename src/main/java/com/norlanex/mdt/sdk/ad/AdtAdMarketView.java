/*
 * Builds the small label that marks SDK-served native ads: white 10 sp "Ad" text on
 * half-transparent black, with padding in pixels.
 */
package com.norlanex.mdt.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The small "Ad" mark shown on the SDK's own native ads. */
public class AdtAdMarketView extends TextView {
    public AdtAdMarketView(Context context) {
        super(context);
        setText("Ad");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setPadding(6, 2, 6, 2);
    }
}
