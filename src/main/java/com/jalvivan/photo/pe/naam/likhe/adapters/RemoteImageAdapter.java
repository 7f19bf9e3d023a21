/*
 * Lists background images for one category. Each row shows an image fetched by UrlImageViewHelper
 * and that image's file name. The image address joins a fixed host path, the category given to the
 * constructor and the item's file name. Rows are recycled through a holder in the row tag, and the
 * context must be an Activity.
 */
package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.jalvivan.photo.pe.naam.likhe.R;
import com.jalvivan.photo.pe.naam.likhe.model.ImageItem;

import java.util.ArrayList;

public class RemoteImageAdapter extends BaseAdapter {

    ArrayList<ImageItem> items;
    Context context;
    ImageItem currentItem;
    /**
     * The path segment placed between the fixed base and the file name for every row.
     */
    String category;

    public RemoteImageAdapter(Context context, ArrayList<ImageItem> items, String category) {
        this.context = context;
        this.items = items;
        this.category = category;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null here, and getItemId returns 0, for every position, so callers must read entries
     * from the list directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // Holds the item for the position being drawn; each getView call overwrites it.
        currentItem = items.get(position);
        ViewHolder holder;
        // A missing row is inflated and its image and text views cached; a recycled row gives back
        // its stored holder.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.item_list_bg_images, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.imageView);
            holder.filenameView = (TextView) row.findViewById(R.id.filename);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        try {
            // Joins base, category and file name without encoding; for example, category "love"
            // and file "a 1.jpg" give ".../newnameart/love/a 1.jpg", with the space left in.
            UrlImageViewHelper.setUrlDrawable(holder.imageView, "http://photo-host.example/newnameart/" + this.category + "/" + currentItem.getFileName());
            holder.filenameView.setText(currentItem.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    /**
     * Caches the image view and file-name text view for one recycled row.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView filenameView;
    }
}
