package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.jalvivan.photo.pe.naam.likhe.R;

import java.util.ArrayList;

public class LocalFileAdapter extends ArrayAdapter {
    AssetManager assets;
    String folder;
    private Context context;
    private int layoutResId;
    private ArrayList items;


    public LocalFileAdapter(Context context, int layoutResId, ArrayList items, String folder) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
        assets = context.getAssets();
        this.folder = folder;


    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // Starts as null, but both branches below assign it before it is used.
        LocalFileAdapter.ViewHolder holder = null;
        // The incoming row is reused when present; otherwise the caller's layout is inflated and
        // its image view cached in the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new LocalFileAdapter.ViewHolder();

            holder.imageView = (ImageView) row.findViewById(R.id.imageView);
            row.setTag(holder);
        } else {
            holder = (LocalFileAdapter.ViewHolder) row.getTag();
        }

        try {
            UrlImageViewHelper.setUrlDrawable(holder.imageView, "file:///" + this.items.get(position));
            // Tagging the view with its path lets code that holds the view find which file it
            // shows.
            holder.imageView.setTag(this.items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    static class ViewHolder {
        ImageView imageView;
    }

}
