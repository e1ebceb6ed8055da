package com.vellelix.cleanmyphone.utils;

import android.content.Context;

/**
 * Converts dp values to pixels for the screen's density, rounded to the nearest pixel.
 */
public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
