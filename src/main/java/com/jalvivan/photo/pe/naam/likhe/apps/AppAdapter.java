/*
 * Binds AppItem rows into an adapter view: getCount caps the shown rows at maxItems, and getView
 * fills an item_app row with the icon loaded from its URL, the name and the package name.
 */
package com.jalvivan.photo.pe.naam.likhe.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivan.photo.pe.naam.likhe.R;
import com.jalvivan.photo.pe.naam.likhe.model.AppItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

/** Grid of promoted apps, at most maxItems; each row keeps the package name in R.id.appURL. */
public class AppAdapter extends BaseAdapter {

    private final Context context;
    private final List<AppItem> apps;
    private final int maxItems;

    public AppAdapter(Context context, List<AppItem> apps) {
        // Integer.MAX_VALUE as the cap means every item is shown.
        this(context, apps, Integer.MAX_VALUE);
    }

    public AppAdapter(Context context, List<AppItem> apps, int maxItems) {
        this.context = context;
        this.apps = apps;
        this.maxItems = maxItems;
    }

    @Override
    public int getCount() {
        return Math.min(apps.size(), maxItems);
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the earlier app's values, so all three views are set on every bind
        // to overwrite them.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        AppItem app = apps.get(position);
        // The placeholder shows until the icon arrives from the URL.
        UrlImageViewHelper.setUrlDrawable((ImageView) row.findViewById(R.id.appIcon), app.getIconUrl(), R.mipmap.placeholder);
        ((TextView) row.findViewById(R.id.appName)).setText(app.getName());
        ((TextView) row.findViewById(R.id.appURL)).setText(app.getPackageName());
        return row;
    }
}
