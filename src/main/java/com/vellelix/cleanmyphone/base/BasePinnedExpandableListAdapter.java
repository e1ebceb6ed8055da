/*
 * Base class for expandable list adapters that work with PinnedHeaderExpandableListView.
 * getHeaderState derives a state code from a child position and whether the group is expanded,
 * while getGroupState and setGroupState keep one int per group in a SparseIntArray, defaulting to
 * 0. The list view has to be supplied through the constructor or setListView before
 * collapsed-group checks run.
 */
package com.vellelix.cleanmyphone.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.BaseExpandableListAdapter;

import com.vellelix.cleanmyphone.view.PinnedHeaderExpandableListView;
import com.vellelix.cleanmyphone.view.PinnedHeaderExpandableListView.PinnedHeaderAdapter;

public abstract class BasePinnedExpandableListAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderAdapter {
	
	  private Context context;
	  private PinnedHeaderExpandableListView listView;
	  private SparseIntArray groupStates = new SparseIntArray();

	public BasePinnedExpandableListAdapter(Context context) {
	    this.context = context;
	  }
	
	public BasePinnedExpandableListAdapter(Context context, PinnedHeaderExpandableListView listView) {
	    this.context = context;
	    this.listView = listView;
	    
	  }

	public void setListView(PinnedHeaderExpandableListView listView){
	    this.listView = listView;
	  }
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
	    if (childPosition == childCount - 1) {
	        return 2;
	    } else if (childPosition == -1
	   && !listView.isGroupExpanded(groupPosition)) {
	        return 0;
	    } else {
	        return 1;
	    }
	}

	@Override
	public int getGroupState(int groupPosition) {
		// Groups that were never set report 0.
		if (groupStates.indexOfKey(groupPosition) >= 0) {
	        return groupStates.get(groupPosition);
	    }
	    return 0;
	}

	@Override
	public void setGroupState(int groupPosition, int state) {
		 groupStates.put(groupPosition, state);
	}

}
