/*
 * Orders AppInfo entries by appName using case-sensitive String.compareTo, so "Zoo" sorts before
 * "apple". A null name on either side throws.
 */
package com.vellelix.cleanmyphone.sort;

import com.vellelix.cleanmyphone.model.AppInfo;

import java.util.Comparator;

public class AscByNameComparator implements Comparator<AppInfo> {
    public int compareItems(AppInfo lhs, AppInfo rhs) {
        return lhs.appName.compareTo(rhs.appName);
    }

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return compareItems(lhs, rhs);
    }
}
