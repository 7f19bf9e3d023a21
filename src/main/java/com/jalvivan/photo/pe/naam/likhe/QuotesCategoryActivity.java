/*
 * Loads quote categories from AppConstants.quotesUrl with r=1 and shows them in a grid. Tapping a
 * cell opens QuotesActivity for that category under request code 100. A RESULT_OK result is sent
 * on to AddText under the same code. A -2 result, from either screen, is passed to this screen's
 * caller before it closes.
 */
package com.jalvivan.photo.pe.naam.likhe;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivan.photo.pe.naam.likhe.adapters.CategoryAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.QuoteItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesCategoryActivity extends AppCompatActivity {

    CategoryAdapter adapter;
    GridView categoriesGrid;
    JSONObject responseJson;
    JSONArray categoriesArray;
    String responseText;
    ArrayList<QuoteItem> categories = new ArrayList<QuoteItem>();
    ProgressBar progressBar;

    /**
     * Used for both the QuotesActivity and the AddText launches, so onActivityResult cannot tell
     * them apart by request code.
     */
    int quoteRequestCode = 100;
    int secondaryRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_category);

        categoriesGrid = (GridView) findViewById(R.id.catView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.setIndeterminate(true);

        loadCategories(AppConstants.quotesUrl+ "?r=1");
    }

    public void showCategories() {

        // With an empty list, no adapter or click handler is installed.
        if(categories.size() > 0) {
        adapter = new CategoryAdapter(QuotesCategoryActivity.this, categories);
        categoriesGrid.setAdapter( adapter );



            categoriesGrid.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The category id comes from the tapped cell's categoryID TextView,
                            // filled by CategoryAdapter.
                            TextView catId = (TextView) view.findViewById(R.id.categoryID);

                            String categoryId = catId.getText().toString();
                            Intent quoteIntent = new Intent(QuotesCategoryActivity.this, QuotesActivity.class);
                            quoteIntent.putExtra("categoryid", categoryId);
                            startActivityForResult(quoteIntent, quoteRequestCode);

                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the quote goes to AddText with caller "qca". The same request code is
        // reused so AddText's result also returns through this method.
        if (resultCode == RESULT_OK && requestCode == quoteRequestCode) {
            // A RESULT_OK result is expected to carry data with a "quote" extra; AddText receives
            // it under "quotes".
            String quote = data.getStringExtra("quote");

            Intent addTextscreen = new Intent(QuotesCategoryActivity.this, AddText.class);
            addTextscreen.putExtra("quotes", quote);
            addTextscreen.putExtra("caller", "qca");
            startActivityForResult(addTextscreen, quoteRequestCode);
        }

        // The intent is passed through unchanged. When data is null, no result is set, so the
        // caller receives the default RESULT_CANCELED.
        if (resultCode == -2 && requestCode == quoteRequestCode) {

            if (data != null)
                setResult(-2, data);

            finish();
        }
    }
    /**
     * Returns the list before the request completes; onSuccess fills it and then calls
     * showCategories.
     */
    public ArrayList<QuoteItem> loadCategories(String url)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                responseText = new String(responseBody);
                progressBar.setVisibility(ProgressBar.GONE);

                Log.e("RESPONSE",responseText);

                try {
                    responseJson = new JSONObject(responseText);
                    categoriesArray = responseJson.getJSONArray("categories");

                    // Example: a "categories" array of three objects adds three QuoteItems with
                    // id, name and image name in server order.
                    for ( int i = 0; i < categoriesArray.length(); i++)
                    {
                        QuoteItem qItem = new QuoteItem("","","");
                        responseJson = categoriesArray.getJSONObject(i);
                        qItem.setId(responseJson.getString("categoryid"));
                        qItem.setName(responseJson.getString("categoryname"));
                        qItem.setImageName(responseJson.getString("categoryimage"));

                        categories.add(qItem);
                    }
                }catch (Exception ne)
                {
                    // A missing key or malformed JSON stops parsing; categories added before the
                    // error are still shown.
                    ne.printStackTrace();
                }

                showCategories();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(ProgressBar.GONE);
                // On failure the grid stays empty, and reloading means starting the screen again.
                Toast.makeText(QuotesCategoryActivity.this, "Could not load the categories. Try again.", Toast.LENGTH_SHORT).show();
            }
        });
        return categories;
    }
}
