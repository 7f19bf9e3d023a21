/*
 * Maps a filter-strip position to a freshly built GPUImage filter with fixed settings, one switch
 * case per position from 1 to 17. Any other number, including 0 and negatives, gets a bare
 * GPUImageFilter, which draws the image unchanged. The constructor keeps nothing, so instances
 * hold no state and the result depends on the number alone.
 */
package com.jalvivan.photo.pe.naam.likhe.StrategyConfig;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The filters of the filter strip, numbered 1..17. Each call returns a new filter.
 */
public class FilterThumbnails {

    public FilterThumbnails(Context context) {
    }

    /**
     * Builds a new object on every call, so two callers never share one filter or its settings;
     * the case numbers are what tie a strip position to its effect.
     */
    public GPUImageFilter getItem(int i) {
        switch (i) {
            case 1: return new GPUImageSepiaToneFilter();
            case 2: return new GPUImageGrayscaleFilter();
            case 3: return new GPUImageSketchFilter();
            case 4: return new GPUImageToonFilter();
            case 5: return new GPUImageVignetteFilter();
            // The arguments are effect strengths whose neutral value is 1 for contrast, saturation
            // and gamma and 0 for brightness and exposure; hue is in degrees and posterize gives 6
            // colour levels per channel.
            case 6: return new GPUImageContrastFilter(1.5f);
            case 7: return new GPUImageBrightnessFilter(0.2f);
            case 8: return new GPUImageSaturationFilter(2.0f);
            case 9: return new GPUImageHueFilter(90f);
            case 10: return new GPUImageColorInvertFilter();
            case 11: return new GPUImagePosterizeFilter(6);
            case 12: return new GPUImageEmbossFilter();
            case 13:
                // Pixelation takes no constructor argument for its block size, so the size of 10
                // is set after building.
                GPUImagePixelationFilter pixelation = new GPUImagePixelationFilter();
                pixelation.setPixel(10f);
                return pixelation;
            case 14: return new GPUImageGammaFilter(1.6f);
            case 15: return new GPUImageExposureFilter(0.5f);
            case 16: return new GPUImageMonochromeFilter();
            case 17: return new GPUImageHazeFilter();
            default: return new GPUImageFilter();
        }
    }
}
