/*
 * Blurs a bitmap with the RenderScript blur intrinsic and puts the result into an ImageView,
 * either on the calling thread or through an AsyncTask. Callers chain create, setRadius, setAsync
 * and setSource, then call into. The fields are read only when the blur runs, so they should be
 * set before into.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BlurBuilder {


    /**
     * Blur radius in pixels; it defaults to 8, and setRadius caps it at maxRadius, 25.
     */
    private float radius = 8;
    private float maxRadius = 25;
    private float offset = 0;
    private boolean async = false;
    private Context context;
    private Bitmap source;

    BlurBuilder(Context context) {
        this.context = context;
    }


    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Held weakly so a pending task does not keep the view alive; if the view is gone when the
         * blur finishes, the result is dropped.
         */
        private WeakReference<ImageView> target;

        public BlurTask(ImageView target) {
            this.target = new WeakReference<ImageView>(target);
        }

        protected Bitmap doInBackground(Void... params) {
            return blurBitmap();
        }

        protected void onPostExecute( Bitmap result) {
            showResult(result);
        }

        private void showResult( Bitmap result) {
            ImageView view = target.get();
            if (view != null && result != null ) {
                view.setImageBitmap(result);
            }
        }
    }

    public static BlurBuilder create(Context ctx) {
        return new BlurBuilder(ctx);
    }

    // Receives between 0 and 25
    public BlurBuilder setRadius(float radius) {
        // Values strictly between 0 and 25 are kept; anything else becomes 25, including 0 and
        // negatives. For example, 10 stays 10, while 30 and -1 both become 25.
        if (radius < maxRadius && radius > 0) {
            this.radius = radius;
        } else {
            this.radius = maxRadius;
        }
        return this;
    }

    public BlurBuilder setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public BlurBuilder setSource(Bitmap source) {
        this.source = source;
        return this;
    }


    /**
     * In async mode the blur runs on a background thread and the view is set in onPostExecute.
     * Otherwise it runs here, and a NullPointerException, such as from a null target, is printed
     * and swallowed.
     */
    public void into(ImageView target) {
        if (async) {
            new BlurTask(target).execute();
        } else {
            try {
                target.setImageBitmap(blurBitmap());
            }  catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap blurBitmap() {
        Bitmap image = null;
        // With no source this returns null: the sync path passes it to setImageBitmap, and the
        // async path skips it.
        if (source == null) {
            return source;
        }
        int width = Math.round(source.getWidth());
        int height = Math.round(source.getHeight());
        // Scaled to its own size, so inputBitmap keeps the same dimensions; image is a mutable
        // ARGB_8888 copy that serves as the output buffer and matches the U8_4 element.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        image = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, image);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(image);

        // Every RenderScript object is released after the copy, so each call creates and destroys
        // its own context.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return image;
    }

}
