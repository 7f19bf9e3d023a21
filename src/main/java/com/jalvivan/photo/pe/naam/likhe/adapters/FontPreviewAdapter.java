/*
 * Lists font files as preview rows. Each row's TextView gets a typeface built from the file path
 * at that position and is tagged with that path. The list is shared with ArrayAdapter, which
 * supplies the count. Rows are recycled through a holder in the row tag, and the context must be
 * an Activity.
 */
package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.R;

import java.io.File;
import java.util.ArrayList;

public class FontPreviewAdapter extends ArrayAdapter {
    AssetManager assets;
    String label;
    private Context context;
    private int layoutResId;
    private ArrayList items;


    public FontPreviewAdapter(Context context, int layoutResId, ArrayList items, String label) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
        assets = context.getAssets();
        this.label = label;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // Starts as null, but both branches below assign it before it is used.
        FontPreviewAdapter.ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new FontPreviewAdapter.ViewHolder();

            holder.previewView = (TextView) row.findViewById(R.id.tv_preview);
            row.setTag(holder);
        } else {
            holder = (FontPreviewAdapter.ViewHolder) row.getTag();
        }

        try {

            // A new Typeface is created from the file on every bind, including for recycled rows.
            // If the file cannot be read, the exception is printed and the row keeps whatever
            // typeface it had before.
            holder.previewView.setTypeface(Typeface.createFromFile(new File(this.items.get(position).toString())));
            // Stores the path string as the view's tag, so code that holds the view can tell which
            // font it previews.
            holder.previewView.setTag("" + this.items.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    static class ViewHolder {
        TextView previewView;
    }

}
