package com.vellelix.cleanmyphone.sort;

import com.vellelix.cleanmyphone.model.AdItem;

import java.util.Comparator;

public class DescByItemSizeComparator implements Comparator<AdItem> {

    /**
     * Largest size first; equal sizes give 0, so a stable sort keeps their order. Example: sizes 5
     * and 9 give 1, so 9 sorts first.
     */
    public int compareItems(AdItem lhs, AdItem rhs) {
        long l0 = lhs.size;
        long l1 = rhs.size;
        int result = 0;
        if(l0<l1){
            result = 1;
        } else if(l0==l1){
            result = 0;
        }else if(l0>l1){
            result = -1;
        }
        return result;
    }

    @Override
    public int compare(AdItem lhs, AdItem rhs) {
        return compareItems(lhs, rhs);
    }
}
