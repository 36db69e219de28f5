/*
 * Shows each AppItem as one text row built from the item_app layout, and a tap on a row opens that
 * item's link with a VIEW intent. getView lets ArrayAdapter inflate or recycle the row, then sets
 * the text and a fresh click listener on each call.
 */
package com.peldafen.livecricscore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AppAdapter extends ArrayAdapter<AppItem> {

    public AppAdapter(Context context, ArrayList<AppItem> appItems) {
        super(context, R.layout.item_app, appItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates R.layout.item_app or reuses convertView; the cast requires that
        // layout's root to be a TextView, or it throws ClassCastException.
        TextView nameText = (TextView) super.getView(position, convertView, parent);
        final AppItem appItem = getItem(position);
        nameText.setText(appItem.getName());
        // The listener is replaced on every call, so a recycled row always opens the link of the
        // item now at its position.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appItem.getLink())));
            }
        });
        return nameText;
    }
}
