/*
 * Builds clickable ImageView thumbnails that show a bitmap with a GPUImage filter applied, or
 * unchanged when the filter is null. The filter is stored as the view's tag, so a click listener
 * can tell which filter was picked.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterThumbnailFactory {

    Context context = null;
    GPUImage gpuImage = null;
    /**
     * Both fields keep only the values from the latest createFilterView call.
     */
    GPUImageFilter filter;


    public FilterThumbnailFactory(Context context) {
        this.context = context;
    }

    public ImageView createFilterView(Bitmap bitmap, GPUImageFilter filter, View.OnClickListener listener) {

        ImageView img = createImageView();


        this.filter = filter;
            if (filter != null) {
                // FIT_XY is set only for filtered images; an unfiltered one keeps the default
                // scale type.
                img.setImageBitmap(applyFilter(bitmap, filter));
                img.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                img.setImageBitmap(bitmap);
            }
            img.setOnClickListener(listener);
            img.setBackgroundDrawable(null);
            img.setTag(filter);
            return img;
    }


    private Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter) {

        // A new GPUImage is made for each thumbnail, and the filtered bitmap is read back from it.
        GPUImage thumbnailGpuImage = new GPUImage(context);
        thumbnailGpuImage.setImage(bitmap);
        thumbnailGpuImage.setFilter(filter);
        thumbnailGpuImage.requestRender();
        gpuImage = thumbnailGpuImage;

        return thumbnailGpuImage.getBitmapWithFilterApplied();
    }



    private ImageView createImageView() {

        return new ImageView(context);
    }

}
