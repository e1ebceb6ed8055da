/*
 * Sorts AppInfo entries by lastModified, largest value first. For example, times 100 and 200 give
 * 1, so 200 comes before 100.
 */
package com.vellelix.cleanmyphone.sort;

import com.vellelix.cleanmyphone.model.AppInfo;

import java.util.Comparator;

public class DescByTimeComparator implements Comparator<AppInfo> {

    public int compareItems(AppInfo lhs, AppInfo rhs) {
        long lhsTime = lhs.lastModified;
        long rhsTime = rhs.lastModified;
        int result = 0;
        // Explicit comparisons avoid the overflow that casting a long difference to int could
        // cause.
        if(lhsTime<rhsTime){
            result = 1;
        } else if(lhsTime==rhsTime){
            result = 0;
        }else if(lhsTime>rhsTime){
            result = -1;
        }
        return result;
    }

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return compareItems(lhs, rhs);
    }
}
