package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Builds clickable thumbnails. Each view's tag holds its filter, or null for the plain image.
 */
public class FilterThumbnailFactory {

    Context context = null;
    GPUImage gpuImage = null;
    GPUImageFilter filter;


    public FilterThumbnailFactory(Context context) {
        this.context = context;
    }

    public ImageView createFilterView(Bitmap btm, GPUImageFilter filt, View.OnClickListener cl) {

        ImageView img = createImageView();


        filter = filt;
            if (filter != null) {
                img.setImageBitmap(applyFilter(btm, filter));
                img.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                img.setImageBitmap(btm);
            }
            img.setOnClickListener(cl);
            img.setBackgroundDrawable(null);
            img.setTag(filter);
            return img;
    }


    private Bitmap applyFilter(Bitmap btm, GPUImageFilter filter) {

        // Each thumbnail gets a new GPUImage. Only the last one stays in the gpuImage field.
        GPUImage gpuImageSatellite = new GPUImage(context);
        gpuImageSatellite.setImage(btm);
        gpuImageSatellite.setFilter(filter);
        gpuImageSatellite.requestRender();
        gpuImage = gpuImageSatellite;

        return gpuImageSatellite.getBitmapWithFilterApplied();
    }



    private ImageView createImageView() {

        return new ImageView(context);
    }

}
