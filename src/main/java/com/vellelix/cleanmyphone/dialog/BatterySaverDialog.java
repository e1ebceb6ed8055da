/*
 * Bottom-anchored dialog with a close icon and an open button. The open button switches the
 * battery saver setting on and then closes the dialog. The close icon only closes it, and taps on
 * the backdrop are ignored.
 */
package com.vellelix.cleanmyphone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.utils.AppSettings;

public class BatterySaverDialog extends BaseDialog implements OnClickListener {
    private View clickedView = null;
    private int state;

    public BatterySaverDialog(Context context) {
        // Uses BaseDialog's bottom gravity, full width and bottom animations, with a translucent
        // backdrop.
        super(context, android.R.style.Theme_Light_NoTitleBar, false, R.color.translucent);
        // Backdrop taps do nothing. Only the two buttons close the dialog.
        setCancelOnTouchOutside(false);
    }

    @Override
    protected View createContentView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_batterysaver_open, null);
        ImageView closeButton = view.findViewById(R.id.dialog_battery_saver_close_bt);
        Button openButton = view.findViewById(R.id.dialog_battery_saver_open_bt);
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (clickedView != null) {

            clickedView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Writes the setting before dismiss, so the change is stored even though the window closes
        // only after the animation.
        switch (v.getId()) {
            case R.id.dialog_battery_saver_close_bt:
                dismiss();
                clickedView = v;
                break;
            case R.id.dialog_battery_saver_open_bt:
                AppSettings.setSmartLockEnable(context, true);
                dismiss();
                break;
            default:
                break;
        }
    }
}
