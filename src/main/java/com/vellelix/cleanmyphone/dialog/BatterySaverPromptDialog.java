/*
 * Centred prompt asking the user to keep the battery saver on. showIfNeeded displays it at most
 * once, tracked by a stored preference flag, and only while the setting is off. The dialog cannot
 * be cancelled until its grow animation finishes. On close, a ticked checkbox enables the setting,
 * and pressing OK also finishes the host Activity.
 */
package com.vellelix.cleanmyphone.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

public class BatterySaverPromptDialog extends BaseDialog implements OnClickListener {

    private View clickedView;
    private Button okButton;
    private CheckBox dontShowAgainBox;

    // Shows the prompt once, only while the battery saver is off
    public static boolean showIfNeeded(Context context){
        // Shows the prompt only when the setting is off and the flag is unset, then sets the flag.
        // Once it has been shown, later calls return false even if the user left the setting off.
        if(!AppSettings.isSmartLockEnable(context)
			&&!PreferenceUtils.getBooleanOrFalse(context, "battery_saver_open_dialog_2")){
			new BatterySaverPromptDialog(context).show();
			PreferenceUtils.putBoolean(context, "battery_saver_open_dialog_2", true);
		}else{
			return false;
		}
        return true;
    }
    public BatterySaverPromptDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
            View v = findViewById(R.id.root_layout);
            if (v != null) {
                v.setFitsSystemWindows(false);
            }
        }

        // Blocks back-key and backdrop closing while the entrance animation plays. onShown turns
        // both back on.
        setCancelable(false);
        setCancelOnTouchOutside(false);
    }

    @Override
    protected View createContentView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_batterysaver_open_2,
                null);
        // Only the OK button gets a click handler. The checkbox is read in onDismissed.
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        dontShowAgainBox = view.findViewById(R.id.cb_checked);
        return view;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();

        // Checked on every close, whether by OK, back key or backdrop tap.
        if (dontShowAgainBox.isChecked()) {
            AppSettings.setSmartLockEnable(context, true);
        }

        // context must be an Activity here, because the cast would fail for any other Context.
        if (clickedView != null && R.id.btn_ok == clickedView.getId()) {
            ((Activity) context).finish();
        }
        
        clickedView = null;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Runs after the grow animation ends. From then on, back and backdrop taps can close the
        // dialog.
        setCancelable(true);
        setCancelOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        clickedView = view;
        dismiss();
    }
}
