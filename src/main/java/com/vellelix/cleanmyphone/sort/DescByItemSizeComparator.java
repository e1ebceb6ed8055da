/*
 * Sorts AdItem entries by size, largest first. For example, sizes 5 and 9 give 1, so 9 comes
 * before 5.
 */
package com.vellelix.cleanmyphone.sort;

import com.vellelix.cleanmyphone.model.AdItem;

import java.util.Comparator;

public class DescByItemSizeComparator implements Comparator<AdItem> {

    public int compareItems(AdItem lhs, AdItem rhs) {
        long lhsSize = lhs.size;
        long rhsSize = rhs.size;
        int result = 0;
        // Comparing with < and > instead of subtracting keeps a large long difference from
        // overflowing the int result.
        if(lhsSize<rhsSize){
            result = 1;
        } else if(lhsSize==rhsSize){
            result = 0;
        }else if(lhsSize>rhsSize){
            result = -1;
        }
        return result;
    }

    @Override
    public int compare(AdItem lhs, AdItem rhs) {
        return compareItems(lhs, rhs);
    }
}
