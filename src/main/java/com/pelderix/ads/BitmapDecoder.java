/*
 * Decodes an image byte array into a bitmap that fits within 768x1024 and keeps its aspect ratio.
 * A bounds-only pass reads the real size, scaleDimension picks the target size, and
 * computeSampleSize picks a power-of-two subsample. A final scaled copy then trims any excess.
 */
package com.pelderix.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
    public static Bitmap decodeSampled(byte[] data) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        final int W = 768, H = 1024;
        final int realW = options.outWidth, realH = options.outHeight;
        // For a 2000x3000 image the target is 682x1024. Height is the limiting side here, since
        // 768*1.5 exceeds 1024.
        int outW = scaleDimension(W, H, realW, realH), outH = scaleDimension(H, W, realH, realW);

        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(realW, realH, outW, outH);
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bmp != null) {
            // 解碼後仍超出目標尺寸時再縮放一次
            if (bmp.getWidth() > outW || bmp.getHeight() > outH) {
                Bitmap tmp = Bitmap.createScaledBitmap(bmp, outW, outH, true);
                bmp.recycle();
                bmp = tmp;
            }
        }

        return bmp;
    }

    // 按原圖比例計算目標邊長，0 表示該邊不限制
    private static int scaleDimension(int outW, int outH, int realW, int realH) {
        if (outW == 0 && outH == 0) {
            return realW;
        }

        if (outW == 0) {
            return (int) ((double) outH / realH * realW);
        } else if (outH == 0) {
            return outW;
        } else {
            double ratio = realH / (double) realW;

            // ratio is height over width; when the fitted height would pass the limit, the width
            // is instead derived from the height limit.
            return (int) (outW * ratio > outH ? outH / ratio : outW);
        }
    }

    // 取不超過縮小倍數的最大 2 的冪作為採樣率
    private static int computeSampleSize(int realW, int realH, int outW, int outH) {
        double wScale = realW / (double) outW;
        double hScale = realH / (double) outH;
        double initialScale = Math.min(wScale, hScale);

        float scale = 1;

        // Doubles only while the next power still fits, so a scale of 2.93 gives 2 and subsampling
        // never shrinks below the target.
        while (scale * 2 <= initialScale) {
            scale *= 2;
        }

        return (int) scale;
    }
}
