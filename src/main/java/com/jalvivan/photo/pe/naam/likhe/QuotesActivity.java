/*
 * Shows the quotes of one category and returns the chosen quote with its styling. onCreate builds
 * a URL from the "categoryid" extra, and loadQuotes fetches it with AsyncHttpClient. The success
 * callback fills quotes from the "quotes" array and calls showQuotes, which sets the adapter and
 * the row click handler. A tap copies the quote into previewText and asks for confirmation.
 * Confirming finishes with result -2 and an intent carrying the text plus previewText's colour,
 * size and shadow.
 */
package com.jalvivan.photo.pe.naam.likhe;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivan.photo.pe.naam.likhe.adapters.QuotesAdapter;
import com.jalvivan.photo.pe.naam.likhe.config.AppConstants;
import com.jalvivan.photo.pe.naam.likhe.model.QuoteItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesActivity extends AppCompatActivity {

    QuotesAdapter adapter;
    ListView quotesList;
    /**
     * Reused for each array entry during parsing, so after a load it holds the last quote object
     * rather than the whole response.
     */
    JSONObject responseJson;
    JSONArray quotesArray;
    String responseText;
    ArrayList<QuoteItem> quotes = new ArrayList<QuoteItem>();
    TextView previewText;
    String selectedQuote;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);


        quotesList = (ListView) findViewById(R.id.quotesList);
        previewText = (TextView) findViewById(R.id.tv_preview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The spinner is hidden in both the success and the failure callbacks.
        progressBar.setIndeterminate(true);

        //load the intent
        String categoryId = getIntent().getStringExtra("categoryid");

        //load quotes
        loadQuotes(AppConstants.quotesUrl + "?r=2&c="+categoryId);
    }

    public void showQuotes() {

        // With no parsed quotes, no adapter or click handler is set and the list stays blank.
        if(quotes.size() > 0)
        {
            adapter = new QuotesAdapter(QuotesActivity.this, quotes);
            quotesList.setAdapter(adapter);

            quotesList.setOnItemClickListener(
                    new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The id and text are read back from the tapped row's TextViews, not
                            // from the quotes list.
                            TextView qId = (TextView) view.findViewById(R.id.categoryID);
                            TextView qName = (TextView) view.findViewById(R.id.categoryName);

                            String quoteId = qId.getText().toString();
                            selectedQuote = qName.getText().toString();

                            // The preview is filled before the dialog opens, so the size and style
                            // sent on confirm are those of this text.
                            previewText.setText(selectedQuote);

                            final SweetAlertDialog alertDialog = new SweetAlertDialog(QuotesActivity.this, SweetAlertDialog.WARNING_TYPE);
                            alertDialog.setTitleText("Quote");
                            alertDialog.setContentText(selectedQuote);
                            alertDialog.setCancelable(false);
                            alertDialog.setConfirmText("Copy quote");
                            alertDialog.setCancelText("Cancel");

                            //add button listener
                            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent quoteIntent = new Intent();
                                    // The quote is returned with a space on each side.
                                    quoteIntent.putExtra(AppConstants.TEXT_KEY, " " +previewText.getText().toString()+ " ");

                                    quoteIntent.putExtra(AppConstants.COLOR_KEY,QuotesActivity.this.previewText.getCurrentTextColor());
                                    quoteIntent.putExtra("HEIGHT", QuotesActivity.this.previewText.getHeight());
                                    quoteIntent.putExtra("WIDTH", QuotesActivity.this.previewText.getWidth());
                                    // An empty font path is returned with the quote.
                                    quoteIntent.putExtra(AppConstants.FONT_PATH_KEY, "");

                                    quoteIntent.putExtra("shadowX", QuotesActivity.this.previewText.getShadowDx());
                                    quoteIntent.putExtra("shadowY", QuotesActivity.this.previewText.getShadowDy());
                                    quoteIntent.putExtra("shadowR", QuotesActivity.this.previewText.getShadowRadius());
                                    quoteIntent.putExtra("shadowC", QuotesActivity.this.previewText.getShadowColor());

                                    // -2 is the code QuotesCategoryActivity forwards to its own
                                    // caller for request 100.
                                    setResult(-2, quoteIntent);

                                    alertDialog.dismiss();
                                    finish();
                                }
                            });
                            alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    });
        }
    }

    /**
     * Returns the list immediately, before the response arrives; it is filled later in onSuccess,
     * which then calls showQuotes.
     */
    public ArrayList<QuoteItem> loadQuotes(String url)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset.
                responseText = new String(responseBody);
                progressBar.setVisibility(ProgressBar.GONE);

                Log.e("RESPONSE",responseText);

                try {
                    responseJson = new JSONObject(responseText);
                    quotesArray = responseJson.getJSONArray("quotes");

                    for ( int i = 0; i < quotesArray.length(); i++)
                    {
                        QuoteItem qItem = new QuoteItem("","","");
                        responseJson = quotesArray.getJSONObject(i);
                        qItem.setId(responseJson.getString("quoteid"));
                        qItem.setName(responseJson.getString("quote"));

                        quotes.add(qItem);
                    }
                }catch (Exception ne)
                {
                    // A parse failure stops the loop; quotes added before it are still shown.
                    ne.printStackTrace();
                }

                showQuotes();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(ProgressBar.GONE);
                // On failure the list stays empty and no retry is made.
                Toast.makeText(QuotesActivity.this, "Could not load the quotes. Try again.", Toast.LENGTH_SHORT).show();
            }
        });
        return quotes;
    }
}
