/*
 * Fills a ListView with quote categories. Each row shows a circular thumbnail fetched from a fixed
 * thumbnail path, the category name and its id. Rows are recycled through a holder stored in the
 * row's tag, so a reused row only needs its contents reset. The inflater comes from the context
 * cast to Activity, so the context must be an Activity.
 */
package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.jalvivan.photo.pe.naam.likhe.R;
import com.jalvivan.photo.pe.naam.likhe.model.QuoteItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    ArrayList<QuoteItem> items;
    Context context;
    /**
     * Set to the item being drawn on each getView call; between calls it holds the last item
     * drawn.
     */
    QuoteItem currentItem;

    public CategoryAdapter(Context context, ArrayList<QuoteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null here, and getItemId returns 0, for every position, so callers must read from
     * the list directly.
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
        currentItem = items.get(position);
        ViewHolder holder;
        // With no recycled row, this inflates one and caches its children in the tag; otherwise it
        // reuses the holder stored earlier.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.categoryview, parent, false);
            holder = new ViewHolder();
            holder.categoryImage = (CircleImageView) row.findViewById(R.id.categoryImage);
            holder.nameView = (TextView) row.findViewById(R.id.categoryName);
            holder.idView = (TextView) row.findViewById(R.id.categoryID);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Any exception while binding is printed and the row is still returned, possibly still
        // showing contents from an earlier position.
        try {
            // The thumbnail address is the fixed base path followed by the item's image name, with
            // no encoding.
            UrlImageViewHelper.setUrlDrawable(holder.categoryImage, "http://photo-host.example/hindishayari/service/images/thumbs/" + currentItem.getImageName());
            holder.nameView.setText(currentItem.getName());
            holder.nameView.setTextSize(18f);
            holder.idView.setText(currentItem.getId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    static class ViewHolder {
        CircleImageView categoryImage;
        TextView nameView;
        TextView idView;

    }
}
