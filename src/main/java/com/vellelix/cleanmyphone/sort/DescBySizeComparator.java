/*
 * Sorts AppInfo entries by totalSize, largest first. For example, sizes 5 and 9 give 1, so 9 comes
 * before 5.
 */
package com.vellelix.cleanmyphone.sort;

import com.vellelix.cleanmyphone.model.AppInfo;

import java.util.Comparator;

public class DescBySizeComparator implements Comparator<AppInfo> {
    public int compareItems(AppInfo lhs, AppInfo rhs) {
        long lhsSize = lhs.totalSize;
        long rhsSize = rhs.totalSize;
        int result = 0;
        // Explicit comparisons avoid the overflow that casting a long difference to int could
        // cause.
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
    public int compare(AppInfo lhs, AppInfo rhs) {
        return compareItems(lhs, rhs);
    }
}
