/*
 * Shows toasts with a custom layout at the bottom centre of the screen. The three convenience
 * methods resolve a string resource or fill in Toast.LENGTH_SHORT, then defer to
 * showToastDuration.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelix.cleanmyphone.R;

public class Toasts {

    public static void showToastRes(Context mContext, int resString) {
        showToastDuration(mContext, mContext.getString(resString), Toast.LENGTH_SHORT);
    }

    public static void showToastResDuration(Context mContext, int resString, int duration) {
        showToastDuration(mContext, mContext.getString(resString), duration);
    }

    public static void showToast(Context mContext, String message) {
        showToastDuration(mContext, message, Toast.LENGTH_SHORT);
    }

    /**
     * Inflates R.layout.toast_layout without a parent, puts message into toast_message_textview
     * and lifts the toast 80dp above the bottom, converted to pixels by DensityUtils. duration is
     * meant to be Toast.LENGTH_SHORT or LENGTH_LONG. Toast needs a thread with a Looper, normally
     * the main thread.
     */
    public static void showToastDuration(Context mContext, String message, int duration) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View toastLayout = inflater.inflate(R.layout.toast_layout, null);
        TextView tv = toastLayout.findViewById(R.id.toast_message_textview);
        tv.setText(message);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, DensityUtils.dpToPx(mContext, 80f));
        toast.setDuration(duration);
        toast.setView(toastLayout);
        toast.show();
    }
}
