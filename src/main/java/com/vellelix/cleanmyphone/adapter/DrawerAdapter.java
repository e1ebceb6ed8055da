/*
 * Feeds the drawer list from a list of CountRecord rows: each row view is reused when the list
 * hands one back, then filled with the icon and title of the record at that position.
 */
package com.vellelix.cleanmyphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.model.CountRecord;

import java.util.List;

/**
 * The home drawer's rows: an icon (the record's count holds its resource) and a title.
 */
public class DrawerAdapter extends BaseAdapter {
    private final Context context;
    private final List<CountRecord> items;

    public DrawerAdapter(Context context, List<CountRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the records carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has no recycled view to reuse; passing the
        // parent with false gives the row its layout params without attaching it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false);
        }
        CountRecord item = items.get(position);
        ImageView icon = convertView.findViewById(R.id.iv_icon);
        // A count of 0 leaves the icon view untouched, and any other count is taken as a drawable
        // resource id.
        if (item.count != 0) {
            icon.setImageResource(item.count);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.name);
        return convertView;
    }
}
