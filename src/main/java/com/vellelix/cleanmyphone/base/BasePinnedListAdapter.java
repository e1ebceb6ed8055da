package com.vellelix.cleanmyphone.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellelix.cleanmyphone.view.PinnedHeaderListView.PinnedHeaderListAdapter;

/**
 * Flattens sections into one list, with a header row followed by each section's children. Child
 * counts 2 and 3 give: position 0 header of section 0, 1–2 its children, 3 header of section 1,
 * 4–6 its children, count 7.
 */
public abstract class BasePinnedListAdapter extends BaseAdapter implements
		PinnedHeaderListAdapter {
	
	private static int sectionViewType=0;
	private static int childViewType=0;
	private SparseArray<Integer> sectionPositionCache = new SparseArray<Integer>();
	private SparseArray<Integer> positionCache = new SparseArray<Integer>();
	private SparseArray<Integer> childCountCache=new SparseArray<Integer>();
	/**
	 * -1 means not yet computed. Every cache stays valid until notifyDataSetChanged or
	 * notifyDataSetInvalidated, so data changes must go through one of them.
	 */
	private int cachedCount = -1;
	private int cachedSectionCount = -1;

	private int getCachedSectionCount() {
		
		if (cachedSectionCount >= 0) {
			return cachedSectionCount;
		}
		else {
			cachedSectionCount = getSectionCount();
			return cachedSectionCount;
		}
	}
	
	private int getCachedChildCount(int section){
		Integer cachedChildCount=childCountCache.get(section);
		if (cachedChildCount != null) {
			return cachedChildCount;
		}
		else {
			cachedChildCount=getChildCount(section);
			childCountCache.put(section, cachedChildCount);
			return cachedChildCount;
		}
	}
	/**
	 * Method allowing you to split your data as seemed appropriate for your
	 * data.
	 * You can return the amount of sections you would need.
	 * @return the amount of sections needed.
	 */
	public abstract int getSectionCount();
	
	/**
	 * Method allowing you to split your data as seemed appropriate for your
	 * data. You can return the amount of items needed in the requested section
	 * @param section the requested section
	 * @return the amount of items needed.
	 */
	public abstract int getChildCount(int section);
	
	/**
	 * Method allowing you to display the data as you want for your item, in the
	 * requested section
	 * @param section the requested section
	 * @param position the requested position
	 * @param convertView convertView of the item view
	 * @param parent the parent ViewGroup of the item view
	 * @return the filled View
	 */
	public abstract View getItemView(int section, int position, View convertView,
			ViewGroup parent);

	public int getChildViewType(int section, int childPosition) {
		return childViewType;
	}
	
	/**
	 * Method allowing you to display the data as you want for your section
	 * @param section the section to display
	 * @param convertView convertView of the section view
	 * @param parent the parent ViewGroup of the section view
	 * @return the filled View
	 */
	@Override
	public abstract View getSectionView(int section, View convertView,
			ViewGroup parent);

	@Override
	public int getSectionViewType(int section) {
	   return sectionViewType;
	}

	public int getSectionViewTypeCount() {
		return 1;
	}
	
	
	
	public int getChildViewTypeCount() {
		return 1;
	}
	
	@Override
	public final boolean isSectionPosition(int position) {
		int sectionStart = 0;
		// Steps from one header position to the next and stops once the position has been passed.
		for (int section = 0; section < getCachedSectionCount(); section++) {
			if (position == sectionStart) {
				return true;
			}
			else if (position < sectionStart) {
				break;
			}
			sectionStart += getCachedChildCount(section) + 1;
		}
		return false;
	}

	@Override
    public final int getSectionForPosition(int position) {
		Integer section=sectionPositionCache.get(position);
		// On a cache miss, scan the sections. A position past the last row returns 0 and is not
		// cached.
		if(section==null){
        int sectionStart=0;
        for (int sec = 0; sec < getCachedSectionCount(); sec++) {
            int nextSectionStart=sectionStart+getCachedChildCount(sec)+1;
            if (position >= sectionStart && position < nextSectionStart) {
            	sectionPositionCache.put(position, sec);
                return sec;
            }
            sectionStart=nextSectionStart;
        }
	     // not found
	     return 0;
		}
		return section;
    }
	
	
	
	public int getPositionInSection(int position) {
		Integer section=positionCache.get(position);
		if(section==null){
        int sectionStart=0;
        for (int sec = 0; sec < getCachedSectionCount(); sec++) {
        	int nextSectionStart=sectionStart+getCachedChildCount(sec)+1;
        	
               if(position >= sectionStart && position < nextSectionStart) {
            	// A header row gives -1 and children count from 0. With section start 3, position
            	// 3 gives -1 and position 5 gives 1.
            	positionCache.put(position, position - sectionStart - 1);
                return position - sectionStart - 1;
            }
            sectionStart=nextSectionStart;
        }
        return 0;
		}
		return section;
	}

	@Override
    public final int getCount() {
		if (cachedCount >= 0) {
			return cachedCount;
		}
		else {
			cachedCount = 0;
			for (int i = 0; i < getCachedSectionCount(); i++) {
				cachedCount += getCachedChildCount(i) + 1;
			}
			return cachedCount;
		}
	}

    public abstract Object getSectionItem(int section, int position);

	@Override
    public final long getItemId(int position) {
	       // On a header row, the in-section position passed here is -1.
	       return getSectionItemId(getSectionForPosition(position), getPositionInSection(position));
	    }
	public abstract long getSectionItemId(int section, int position);
	
	@Override
	public final Object getItem(int position) {
			return getSectionItem(getSectionForPosition(position), getPositionInSection(position));
		}


	@Override
	public final int getItemViewType(int position) {
		if(isSectionPosition(position)){
			// With the default counts, children use view type 0 and headers use 1, both below
			// getViewTypeCount() of 2. Overrides must keep types below that count.
			return getSectionViewTypeCount() + getSectionViewType(getSectionForPosition(position));
		}
		else
		return getChildViewType(getSectionForPosition(position), getPositionInSection(position));
	}

	@Override
    public final View getView(int position, View convertView, 
    		 ViewGroup parent) {
		if (isSectionPosition(position)) {
 	       return getSectionView(getSectionForPosition(position), convertView, parent);
 	   } else {
 	       return getItemView(getSectionForPosition(position), getPositionInSection(position), convertView, parent);
 	   }
 	}

	@Override
	public final int getViewTypeCount() {
		return getSectionViewTypeCount() + getChildViewTypeCount();
	}
	
	
	@Override
    public void notifyDataSetChanged() {
       // Drop every cache before notifying, so the list sees fresh counts and positions.
       positionCache.clear();
       sectionPositionCache.clear();
       childCountCache.clear();
       cachedSectionCount=-1;
       cachedCount = -1;
       super.notifyDataSetChanged();
    }

	 @Override
	    public void notifyDataSetInvalidated() {
			positionCache.clear();
			sectionPositionCache.clear();
			childCountCache.clear();
			cachedSectionCount=-1;
			cachedCount = -1;
			super.notifyDataSetInvalidated();
		}
}
