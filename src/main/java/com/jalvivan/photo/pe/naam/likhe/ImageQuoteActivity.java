/*
 * Shows one category's wallpapers in a two-column grid, ten at a time. Each FetchImagesTask
 * downloads the whole list for AppConstants.selectedCategoryId, and parseImages appends the next
 * ten entries after those already in imageList. It marks reachedEnd when the response holds
 * nothing past this page. The first page creates the adapter and later pages refresh it, while
 * scrolling to the end triggers a delayed fetch until reachedEnd is set.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivan.photo.pe.naam.likhe.Utils.ConnectionUtils;
import com.jalvivan.photo.pe.naam.likhe.Utils.EndlessRecyclerOnScrollListener;
import com.jalvivan.photo.pe.naam.likhe.adapters.LatestGridAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.WallpaperItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageQuoteActivity extends AppCompatActivity {

    ConnectionUtils networkHelper;
    ArrayList<WallpaperItem> imageList;
    RecyclerView recyclerView;
    LatestGridAdapter adapter;
    GridLayoutManager layoutManager;
    TextView emptyText;
    /**
     * Set once the server array has no entries past the current page, or parsing fails; after
     * that, scrolling only shows a toast.
     */
    Boolean reachedEnd = false;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagequote);

        networkHelper = new ConnectionUtils(this);

        emptyText = (TextView) findViewById(R.id.textView1);
        imageList = new ArrayList<>();

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        //recyclerview grid
        layoutManager = new GridLayoutManager(this, 2);
        // Footer rows span both columns and other items take one; this lookup reads adapter, which
        // refreshList sets before the grid lays out items.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFooterPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_cat_image);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);


        //loadmore of recyclerview
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int total_item_count) {
                // Each end-of-list event waits 2 seconds, then fetches the whole list again; the
                // offset comes from imageList.size() in parseImages, not from current_page.
                adapter.setItemCount(imageList.size());
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new FetchImagesTask().execute(AppConstants.baseUrl + AppConstants.imagesEndpoint + AppConstants.selectedCategoryId);
                        }
                    }, 2000);
                } else {
                    Toast.makeText(ImageQuoteActivity.this, "No more images", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Without a connection no first fetch is made, so no adapter exists until a later fetch
        // succeeds.
        if (ConnectionUtils.isOnline(this)) {
            new FetchImagesTask().execute(AppConstants.baseUrl + AppConstants.imagesEndpoint + AppConstants.selectedCategoryId);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
		
	}

    /**
     * Fewer than 11 items means this is the first page (at most ten), so a new adapter is
     * attached; after that the existing one is refreshed. Sizes 10, 20 and 25 give new adapter,
     * refresh, refresh.
     */
    public void refreshList () {
        if (imageList.size() < 11) {
            adapter = new LatestGridAdapter(this, imageList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.refresh();
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        //show empty screen if no images after refresh
        if (adapter.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Refreshes only an adapter that already holds items; before the first page arrives there
        // is nothing to redraw.
        if ( adapter != null ) {
            if ( adapter.getItemCount() > 0 ) {
                adapter.refresh();
                updateEmptyState();
            }
        }
        super.onResume();
    }

    /**
     * Fetches the raw JSON text off the main thread and parses it on the main thread, where
     * imageList and the views are changed.
     */
    private class FetchImagesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return ConnectionUtils.fetchUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            parseImages(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears only while the list is empty, which means only on the first
            // load.
            if (imageList.size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        protected void parseImages(String result) {
            super.onPostExecute(result);
            if (imageList.size() == 0) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if ( result != null && result.length() != 0 ) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    JSONArray images = responseJson.getJSONArray("HD_WALLPAPER");
                    int imageNum = images.length();
                    // With 25 entries: at 0 held, 25 > 10 keeps paging; at 20 held, 25 <= 30 sets
                    // reachedEnd.
                    if (imageNum <= imageList.size() + 10) {
                        reachedEnd = true;
                    }
                    int start = imageList.size();
                    // Always tries ten entries from the current size. With 25 entries and 20 held,
                    // getJSONObject(25) throws JSONException, the catch sets reachedEnd, and the
                    // five entries already added stay.
                    for (int i = start; i < start + 10; i++) {
                        JSONObject image = images.getJSONObject(i);
                        String id = image.getString("id");
                        String cid = image.getString("cid");
                        String wallpaperImage = image.getString("wallpaper_image");
                        String thumbImage = image.getString("wallpaper_image_thumb");
                        String categoryName = image.getString("category_name");
                        String totalViews = image.getString("total_views");

                        WallpaperItem wallpaperItem = new WallpaperItem(id, cid, wallpaperImage, thumbImage, categoryName, totalViews);
                        imageList.add(wallpaperItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reachedEnd = true;
                }
                // Runs after a parse failure too, so partly added items are still shown.
                refreshList();
            } else {
                // A null or empty response shows this toast but leaves reachedEnd unchanged, so
                // the next scroll tries again.
                Toast.makeText(ImageQuoteActivity.this, "No more images", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
