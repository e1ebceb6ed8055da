package com.vellelix.cleanmyphone.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad placement ids: the splash interstitial's, and for each native unit the unit loaded once when
 * it gives no ad.
 */
public class PlacementCodes {
    public static final String placementId = "YOUR_FACEBOOK_PLACEMENT_ID";

    private static final Map<String, String> NEXT = new HashMap<String, String>();

    static {
        NEXT.put("4729", "4732");
        NEXT.put("4732", "4734");
        NEXT.put("4734", "4736");
        NEXT.put("4736", "4738");
        NEXT.put("4738", "4729");
    }

    /** The fallback unit; an unknown unit falls back to itself. */
    public static String mapToNext(String unitId) {
        String next = NEXT.get(unitId);
        return next == null ? unitId : next;
    }
}
