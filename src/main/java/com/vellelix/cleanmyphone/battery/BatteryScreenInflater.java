/*
 * Inflates the charging screen layout with no parent, returning a new view on each call;
 * BatteryProtectorOld uses it as pager page 0.
 */
package com.vellelix.cleanmyphone.battery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.vellelix.cleanmyphone.R;

public class BatteryScreenInflater {
    private Context context;
    public BatteryScreenInflater(Context context) {
        this.context=context;
    }

    public View inflateScreen() {
        return LayoutInflater.from(context).inflate(R.layout.layout_battery_screen_new_0, null, false);
    }
}
