/*
 * Shows background images from a remote server, one category at a time, starting with "love". Each
 * category tile calls loadCategory, which fetches a JSON list of file names asynchronously and, if
 * it is still the latest request, calls showImages to fill the grid with a RemoteImageAdapter.
 * Tapping an image returns "category/filename" under the "imagefile" extra with RESULT_OK.
 */
package com.jalvivan.photo.pe.naam.likhe;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.adapters.RemoteImageAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.ImageItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Scratch state from the latest response, overwritten on every successful fetch.
     */
    String responseText;
    JSONObject currentJson;
    JSONArray filesArray;
    ArrayList<ImageItem> imageItems;
    RemoteImageAdapter adapter;

    ImageView morningImage, wishesImage, loveImage, sadImage, indiaImage, birthdayImage, diwaliImage, natureImage, nightImage, patternImage, flowersImage;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_image);
        initViews();
        loadCategory("love");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        loveImage = (ImageView) findViewById(R.id.iv_love);
        morningImage = (ImageView) findViewById(R.id.iv_morning);
        wishesImage = (ImageView) findViewById(R.id.iv_wishes);
        sadImage = (ImageView) findViewById(R.id.iv_sad);
        patternImage = (ImageView) findViewById(R.id.iv_pattern);

        natureImage = (ImageView) findViewById(R.id.iv_nature);
        nightImage = (ImageView) findViewById(R.id.iv_night);
        flowersImage = (ImageView) findViewById(R.id.iv_flowers);
        birthdayImage = (ImageView) findViewById(R.id.iv_birthday);
        indiaImage = (ImageView) findViewById(R.id.iv_india);
        diwaliImage = (ImageView) findViewById(R.id.iv_diwali);

        gridView = (GridView) findViewById(R.id.gridView);

        loveImage.setOnClickListener(this);
        morningImage.setOnClickListener(this);
        wishesImage.setOnClickListener(this);
        sadImage.setOnClickListener(this);
        patternImage.setOnClickListener(this);

        natureImage.setOnClickListener(this);
        nightImage.setOnClickListener(this);
        flowersImage.setOnClickListener(this);
        indiaImage.setOnClickListener(this);
        diwaliImage.setOnClickListener(this);
        birthdayImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_love == v.getId()) {
            loadCategory("love");
            return;
        } else if (R.id.iv_morning == v.getId()) {
            loadCategory("morning");
            return;
        } else if (R.id.iv_flowers == v.getId()) {
            loadCategory("flowers");
            return;
        } else if (R.id.iv_sad == v.getId()) {
            loadCategory("sad");
            return;
        } else if (R.id.iv_nature == v.getId()) {
            loadCategory("nature");
            return;
        } else if (R.id.iv_pattern == v.getId()) {
            loadCategory("pattern");
            return;
        } else if (R.id.iv_wishes == v.getId()) {
            loadCategory("wish");
            return;
        } else if (R.id.iv_night == v.getId()) {
            loadCategory("night");
            return;
        } else if (R.id.iv_india == v.getId()) {
            loadCategory("india");
            return;
        } else if (R.id.iv_diwali == v.getId()) {
            loadCategory("diwali");
            return;
        } else if (R.id.iv_birthday == v.getId()) {
            loadCategory("birthday");
            return;
        } else if (R.id.iv_back == v.getId()) {
            finish();
            return;
        }
    }

    /**
     * Each call swaps in a new empty list before sending, so imageItems always refers to the
     * newest request's list; the identity check in onSuccess relies on this.
     */
    public void loadCategory(final String category) {
        final ArrayList<ImageItem> items = new ArrayList<>();
        imageItems = items;
        // Counts every category request, including ones whose answer is later dropped.
        AppConstants.requestCount += 1;
        AsyncHttpClient client = new AsyncHttpClient();
        // The category is appended as the d query parameter without encoding; the values come from
        // the fixed strings in onClick, e.g. "wish" for the wishes tile.
        client.get("http://api.example/newnameart/imageserver.php?d=" + category,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // Decoded with the platform default charset.
                responseText = new String(data);
                try {
                    currentJson = new JSONObject(responseText);
                    filesArray = currentJson.getJSONArray("files");
                    for (int h = 0; h < filesArray.length(); h++) {
                        ImageItem item = new ImageItem("");
                        // currentJson is reused for each entry, so after the loop it holds the
                        // last file entry, not the whole response.
                        currentJson = filesArray.getJSONObject(h);
                        // A missing "filename" key throws a JSONException, which skips showImages
                        // for the whole response.
                        item.setFileName(currentJson.getString("filename"));
                        items.add(item);
                    }
                    // a category tapped since then has its own list: this late answer is dropped
                    if (items == imageItems) showImages(category);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    public void showImages(final String category) {
        // An empty list leaves the previous adapter and click handler in place.
        if (imageItems.size() > 0) {
            adapter = new RemoteImageAdapter(this, imageItems, category);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView textView = (TextView) view.findViewById(R.id.filename);
                    String filename = textView.getText().toString();
                    // Built from the TextView text; for example "a.jpg" in category "love" gives
                    // "love/a.jpg".
                    String tempfile = category + '/' + filename;
                    Intent intent = new Intent();
                    intent.putExtra("imagefile", tempfile);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
