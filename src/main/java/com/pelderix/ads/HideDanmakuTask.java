/*
 * A Runnable posted from AdColonyListener.onClosed that hides the danmaku overlay when the
 * listener's adapter has danmaku enabled.
 */
package com.pelderix.ads;

import com.admuing.danmaku.Danmaku;

class HideDanmakuTask implements Runnable {
    final AdColonyListener listener;

    HideDanmakuTask(AdColonyListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.adColonyAd.danmakuEnabled) {
            Danmaku.hide();
        }
    }
}
