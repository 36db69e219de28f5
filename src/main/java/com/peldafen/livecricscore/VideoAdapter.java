/*
 * Shows each VideoItem as one TextView row from the item_video layout, with its title only.
 * ArrayAdapter inflates or recycles the row, so that layout's root must be a TextView; the adapter
 * handles no clicks itself.
 */
package com.peldafen.livecricscore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<VideoItem> {

    public VideoAdapter(Context context, ArrayList<VideoItem> videoItems) {
        super(context, R.layout.item_video, videoItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleText = (TextView) super.getView(position, convertView, parent);
        titleText.setText(getItem(position).getTitle());
        return titleText;
    }
}
