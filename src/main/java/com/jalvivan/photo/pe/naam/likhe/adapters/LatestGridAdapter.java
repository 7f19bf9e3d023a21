/*
 * Shows wallpapers in a two-column RecyclerView grid of square thumbnails, each with a view count.
 * The constructor works out the square size from the screen width and stores it in the shared
 * AppConstants.gridItemSize, which every bind then applies. Tapping an image returns its full
 * image URL to the host Activity as a result and finishes that Activity. setItemCount and refresh
 * are used as a pair for paging: the caller records the shown count, appends new items to the
 * shared list, then calls refresh.
 */
package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvivan.photo.pe.naam.likhe.R;
import com.jalvivan.photo.pe.naam.likhe.Utils.ConnectionUtils;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.WallpaperItem;

import java.util.ArrayList;

public class LatestGridAdapter extends RecyclerView.Adapter {

    private final int footerViewType = 0, itemViewType = 1;
    private Context context;
    private ArrayList<WallpaperItem> items;
    private ConnectionUtils tileHelper;
    /**
     * The item count the RecyclerView was last told about; 0 means no count has been recorded yet.
     */
    private int shownCount;

    public LatestGridAdapter(Context context, ArrayList<WallpaperItem> item) {

        this.items = item;
        this.context = context;
        tileHelper = new ConnectionUtils(context);
        // Converts 3dp to pixels at the current display density.
        float dpAsPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()); //item_margin_3dp

        // Takes the screen width minus three margins and splits it over two columns. For example,
        // at 1080px wide and density 3, 3dp is 9px, so (1080 - 27) / 2 = 526.5, truncated to 526.
        // The value goes into a static field, so the adapter constructed last sets the size for
        // every grid.
        AppConstants.gridItemSize = (int) ((tileHelper.getScreenWidth() - (dpAsPixels * 3)) / 2); //width of image
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.latest_grid_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ViewHolder) holder).imageView.setLayoutParams(new RelativeLayout.LayoutParams(AppConstants.gridItemSize, AppConstants.gridItemSize));
            ((ViewHolder) holder).viewsText.setText(this.items.get(position).getTotalViews());
            Glide
                    .with(context)
                    .load(this.items.get(position).getThumbUrl().replace(" ", "%20"))
                    .placeholder(R.mipmap.placeholder)
                    .into(((ViewHolder) holder).imageView);
            ((ViewHolder) holder).favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    items.get(position).getId();
                }
            });
            ((ViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item at the position captured when the row was bound and returns
                    // its image URL under the key "imageurl". The context must be an Activity, and
                    // the caller receives the URL only if it started this screen for a result.
                    Intent intent = new Intent();
                    intent.putExtra("imageurl", items.get(position).getImageUrl());
                    ((Activity)context).setResult(Activity.RESULT_OK, intent);
                    ((Activity)context).finish();
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Remembers how many items are shown before the next page is fetched. */
    public void setItemCount(int count) {
        shownCount = count;
    }

    /** Inserts the items fetched since setItemCount, or redraws all when there are none. */
    public void refresh() {
        // For example, with 20 recorded and 30 in the list, positions 20 to 29 are announced as 10
        // insertions. When nothing was recorded or the list did not grow, the whole list is
        // redrawn.
        if (shownCount > 0 && items.size() > shownCount) {
            notifyItemRangeInserted(shownCount, items.size() - shownCount);
        } else {
            notifyDataSetChanged();
        }
        // Records the new size so the next refresh announces only items added after this call.
        shownCount = items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * True only for the index one past the last item, for example 30 when the list holds 30.
     */
    public boolean isFooterPosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    /**
     * Looks up the image, view-count text and favourite icon once per inflated row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView viewsText;
        private ImageView favoriteIcon;

        private ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item);
            viewsText = (TextView) itemView.findViewById(R.id.textView_totviews);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.imageView_favourite);
        }
    }

}
