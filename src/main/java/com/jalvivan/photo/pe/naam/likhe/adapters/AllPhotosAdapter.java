/*
 * Binds a list of image categories to RecyclerView rows. Each row shows the category name, its
 * wallpaper count in brackets and a thumbnail loaded by Glide. The adapter holds the caller's list
 * itself, so changes to that list show only after the caller notifies the adapter. Every position
 * uses one view type and one row layout, and a row's position also serves as its item id.
 */
package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvivan.photo.pe.naam.likhe.R;
import com.jalvivan.photo.pe.naam.likhe.model.ImageCategory;

import java.util.ArrayList;

public class AllPhotosAdapter extends RecyclerView.Adapter {

    /**
     * The single view type returned for every position, so onCreateViewHolder can ignore its
     * viewType argument.
     */
    private final int viewType = 1;
    private ArrayList<ImageCategory> items;
    private Context context;

    /**
     * Keeps a reference to the passed list rather than a copy, so later edits by the caller change
     * what is shown.
     */
    public AllPhotosAdapter(Context context, ArrayList<ImageCategory> item) {
        this.items = item;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.allphotos_lsv_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only creates this holder type, so this check passes for every holder
        // it made.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).categoryText.setText(items.get(position).getCategoryName());
            ((ViewHolder) holder).wallCountText.setText("(" + items.get(position).getWallpaperCount() + ")");
            // Spaces in the URL are replaced with %20 before loading, so "a b.jpg" becomes
            // "a%20b.jpg"; no other characters are changed. The placeholder shows until the image
            // arrives.
            Glide
                    .with(context)
                    .load(items.get(position).getImageUrl().replace(" ", "%20"))
                    .placeholder(R.mipmap.placeholder)
                    .into(((ViewHolder) holder).categoryImage);

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself, so an item's id changes when rows are inserted or removed
        // ahead of it.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }


    /**
     * Looks up the three child views once per inflated row, so later binds skip findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView categoryImage;
        private TextView categoryText;
        private TextView wallCountText;

        private ViewHolder(View itemView) {
            super(itemView);
            categoryImage = (ImageView) itemView.findViewById(R.id.image_category);
            categoryText = (TextView) itemView.findViewById(R.id.txt_allphotos_categty);
            wallCountText = (TextView) itemView.findViewById(R.id.textView_totwall);
        }
    }

}
