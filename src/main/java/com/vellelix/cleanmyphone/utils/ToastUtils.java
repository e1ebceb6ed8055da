/*
 * Forwards each toast request unchanged to the matching Toasts method, whether it passes a string
 * resource or text and whether it sets a duration.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;

public class ToastUtils {
    public static void showToast(Context context, int resId) {
        Toasts.showToastRes(context, resId);
    }
    
    public static void showToastWithDuration(Context context, int resId, int duration) {
        Toasts.showToastResDuration(context, resId, duration);
    }

    public static void showToastText(Context context, String content) {
        Toasts.showToast(context, content);
    }
    
    public static void showToastTextWithDuration(Context context, String content, int duration) {
        Toasts.showToastDuration(context, content, duration);
    }
}
