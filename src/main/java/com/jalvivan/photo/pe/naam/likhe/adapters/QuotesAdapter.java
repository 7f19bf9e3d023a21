/*
 * Binds quote entries to ListView rows, each showing the entry's name at 18sp and its id. Rows are
 * recycled through a holder kept in the row tag. The inflater is taken from the context cast to
 * Activity, so the context must be an Activity.
 */
package com.jalvivan.photo.pe.naam.likhe.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.R;
import com.jalvivan.photo.pe.naam.likhe.model.QuoteItem;

import java.util.ArrayList;

public class QuotesAdapter extends BaseAdapter {

    ArrayList<QuoteItem> items;
    Context context;

    /**
     * Reassigned to the item being drawn on each getView call; it carries nothing meaningful
     * between calls.
     */
    QuoteItem currentItem;

    public QuotesAdapter(Context context, ArrayList<QuoteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null here, and getItemId returns 0, for every position, so listeners must look up
     * entries in the list themselves.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        currentItem = items.get(position);
        ViewHolder holder;


        // Inflates a new row only when none is offered for reuse, caching its two text views in
        // the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.quotesview, parent, false);
            holder = new ViewHolder();

            holder.titleView = (TextView) row.findViewById(R.id.categoryName);
            holder.idView = (TextView) row.findViewById(R.id.categoryID);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Text size is set on every bind, so reused rows match new ones. Any exception is printed
        // and the row is still returned.
        try {
            holder.titleView.setText(currentItem.getName());
            holder.titleView.setTextSize(18f);

            holder.idView.setText(currentItem.getId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    static class ViewHolder {
        TextView titleView;
        TextView idView;

    }


}
