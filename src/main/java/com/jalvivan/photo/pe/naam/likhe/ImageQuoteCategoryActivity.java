/*
 * Lists image categories fetched from AppConstants.categoriesUrl and lets the user pick one to
 * browse its images. A background LoadCategoriesTask downloads the JSON, and parseResponse appends
 * the next ten entries of its "HD_WALLPAPER" array to categories. refreshList then shows them, and
 * scrolling near the end repeats the fetch after a delay until allLoaded is set. Each page
 * downloads the whole response again and takes its slice from the current list size. A chosen
 * category is stored in static AppConstants fields and ImageQuoteActivity opens under request 10;
 * an image URL it returns is passed on to this screen's caller.
 */
package com.jalvivan.photo.pe.naam.likhe;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivan.photo.pe.naam.likhe.Utils.ConnectionUtils;
import com.jalvivan.photo.pe.naam.likhe.Utils.EndlessRecyclerOnScrollListener;
import com.jalvivan.photo.pe.naam.likhe.Utils.RecyclerItemClickListener;
import com.jalvivan.photo.pe.naam.likhe.adapters.AllPhotosAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.ImageCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageQuoteCategoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    AllPhotosAdapter adapter;
    ArrayList<ImageCategory> categories;
    ProgressBar progressBar;

    TextView emptyView;
    private ImageCategory selectedCategory;
    /**
     * Set once the server array has no more than ten entries beyond those already loaded, or when
     * parsing throws; after that, scrolling shows a toast instead of fetching.
     */
    Boolean allLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_quote_category);


        emptyView = (TextView) findViewById(R.id.textView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        categories = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_cat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager( layoutManager);


        // initialize click events on category items

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes categories directly, because that list is the one backing
                // the adapter.
                selectedCategory = categories.get(position);
                String catid = selectedCategory.getCategoryId();
                // The id and name travel through static AppConstants fields; the intent started
                // below carries no extras.
                AppConstants.selectedCategoryId = selectedCategory.getCategoryId();
                Log.e("cat_id", ""+ catid);

                AppConstants.selectedCategoryName = selectedCategory.getCategoryName();

                Intent imagesPageIntent = new Intent(ImageQuoteCategoryActivity.this, ImageQuoteActivity.class);
                startActivityForResult(imagesPageIntent, 10);
            }
        }));

        // initialize pagination for list view
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                //do pagination.. i.e. fetch new data
                //data loading on scroll
                if (!allLoaded)
                {
                    // Each page waits 2000 ms before fetching. It requests the same URL as the
                    // first load; the offset comes from categories.size() in parseResponse.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run(){
                            new LoadCategoriesTask().execute(new String[]{AppConstants.categoriesUrl});
                        }
                    }, 2000);
                }
                else{
                    Toast.makeText(ImageQuoteCategoryActivity.this, "No more images", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //check for internet connection
        if (ConnectionUtils.isOnline(this))
        {
            //pull latest images
            new LoadCategoriesTask().execute(new String[]{AppConstants.categoriesUrl});
        }
        else
        {
            // Without a connection no first load starts, so the list stays without an adapter
            // until a later fetch runs.
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter is created while the list holds at most ten items, that is after the first
     * batch; later batches only notify it. Example: 10 items gives a new adapter, 20 items gives
     * notifyDataSetChanged. An empty first response also creates an adapter, so updateEmptyView
     * always has one.
     */
    public void refreshList() {
        if (categories.size() < 11)
        {
            // create the adapter for the first batch
            adapter = new AllPhotosAdapter(this, categories);
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Shows emptyView only when the adapter reports no items.
     */
    private void updateEmptyView() {
        int datasetCount = adapter.getItemCount();
        if(datasetCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Raw AsyncTask: the download runs off the main thread, and parsing and view updates run in
     * onPostExecute on the main thread.
     */
    private class LoadCategoriesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            parseResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner appears only for the first load; the list is hidden during every load.
            if (categories.size() == 0)
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            recyclerView.setVisibility(View.GONE);

        }


        protected String fetchData(String... params) {

            return ConnectionUtils.fetchUrl(params[0]);
        }

        protected void parseResponse(String result) {
            // parseResponse is called from onPostExecute, so the super call for that step is made
            // here.
            super.onPostExecute(result);

            if (categories.size() == 0)
            {
                progressBar.setVisibility(View.INVISIBLE);
            }
            recyclerView.setVisibility(View.VISIBLE);

            // A null or empty body leaves allLoaded unchanged and skips refreshList, so the next
            // scroll to the end fetches again.
            if (result == null || result.length() == 0) {
                Toast.makeText(ImageQuoteCategoryActivity.this, "No more images", Toast.LENGTH_SHORT).show();
                return;
            }
            try {

                JSONObject responseJson = new JSONObject(result);

                JSONArray images = responseJson.getJSONArray("HD_WALLPAPER");

                // Example with 25 server entries: at 10 loaded, 25 <= 20 is false and loading
                // continues; at 20 loaded, 25 <= 30 sets allLoaded, the loop adds entries 20 to
                // 24, and reading entry 25 throws.
                if ((images.length()) <= ((categories.size())+10))
                {
                    allLoaded = true;
                }

                // reading past the end of the array ends loading through the exception below
                int start = categories.size();
                for (int i = start; i < start+10; i++)
                {
                    JSONObject photo = images.getJSONObject(i);
                    String cat_id = photo.getString("cid");
                    String category_name = photo.getString("category_name");
                    String category_image = photo.getString("category_image");
                    String category_image_thumb = photo.getString("category_image_thumb");
                    String total_wallpaper = photo.getString("total_wallpaper");

                    // total_wallpaper is kept as the raw string from the JSON.
                    ImageCategory cat = new ImageCategory(cat_id,category_name,category_image,category_image_thumb,total_wallpaper);

                    categories.add(cat);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                allLoaded = true;
            }

            // This runs after a JSONException too, so entries added before the failure are shown.
            refreshList();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request 10 is the one used to open ImageQuoteActivity. The URL is
        // handed on to this screen's caller and the screen closes.
        if (resultCode == RESULT_OK && requestCode == 10) {
            // get the selected image url from extras
            String imageUrl = data.getStringExtra("imageurl");

            //set it as a result and finish
            Intent resultIntent = new Intent();
            // The extra is forwarded under the same "imageurl" key it arrived with.
            resultIntent.putExtra("imageurl", imageUrl);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
