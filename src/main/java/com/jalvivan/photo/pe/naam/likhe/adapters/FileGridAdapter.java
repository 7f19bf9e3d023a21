/*
 * Shows an array of image files in a grid, loading each cell with Glide using center-crop and a
 * cross-fade. The same array is passed to ArrayAdapter, which supplies the count. Cells are
 * recycled through a holder kept in the row tag, and the context must be an Activity because its
 * inflater is used.
 */
package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvivan.photo.pe.naam.likhe.R;

import java.io.File;

public class FileGridAdapter extends ArrayAdapter {
    File[] files;
    private Context context;
    private int layoutResId;


    public FileGridAdapter(Context context, int layoutResId, File[] files) {
        // The superclass receives the same array, so the cell count follows the array's length.
        super(context, layoutResId, files);
        this.layoutResId = layoutResId;
        this.context = context;
        this.files = files;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        FileGridAdapter.ViewHolder holder;
        // Inflates the layout passed by the caller only when there is no recycled row to reuse.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new FileGridAdapter.ViewHolder();

            holder.imageView = (ImageView) row.findViewById(R.id.iv_myimages);
            row.setTag(holder);
        } else {
            holder = (FileGridAdapter.ViewHolder) row.getTag();
        }

        try {
            // The file is rebuilt from its string form and made absolute, so a relative path
            // resolves against the process's working directory. If loading fails, the error is
            // printed and the cell keeps its previous image.
            Glide
                    .with(context)
                    .load(new File("" + files[position]).getAbsoluteFile())
                    .centerCrop()
                    .crossFade()
                    .into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    static class ViewHolder {
        ImageView imageView;
    }

}
