/*
 * A plain ListView that declares the adapter contract for section headers: such an adapter marks
 * the positions that start a section, maps positions to sections, and supplies each section's
 * header view and view type.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderListAdapter extends ListAdapter {
        boolean isSectionPosition(int position);

        int getSectionForPosition(int position);

        View getSectionView(int section, View convertView, ViewGroup parent);

        int getSectionViewType(int section);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
