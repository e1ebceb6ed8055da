/*
 * Shows an app or APK entry with its icon, its package name, a text line and two buttons. Either
 * button records itself and starts the animated dismiss. onDismissed then calls onLeftClick or
 * onRightClick on the ActionListener given to the constructor. A close by back key or backdrop tap
 * leaves clickedView null, so neither callback runs.
 */
package com.vellelix.cleanmyphone.dialog;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.model.AdItem;
import com.vellelix.cleanmyphone.model.AppInfo;

public class AppManagerDialog extends BaseDialog implements OnClickListener {

    /**
     * Stored only after the base constructor returns. It must be non-null by the time a button is
     * pressed, because onDismissed calls it without a check.
     */
    private ActionListener listener;

    public interface ActionListener {
        public void onLeftClick();

        public void onRightClick();
    }

    private View clickedView;
    private ImageView icon;
    private TextView nameView;
    private TextView contentView;
    private Button leftButton;
    private Button rightButton;

    /**
     * Centred, wrap-content, animationStyle 1 (middle animations) and a translucent backdrop.
     */
    public AppManagerDialog(Context context, ActionListener listener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.listener = listener;

        // Draw behind a transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
            // Resets fitsSystemWindows, which BaseDialog had set to true, so the backdrop runs
            // under the transparent status bar.
            View v = findViewById(R.id.root_layout);
            if (v != null) {
                v.setFitsSystemWindows(false);
            }
        }
    }

    @Override
    protected View createContentView() {
        // Runs inside the BaseDialog constructor, before this.listener is assigned, so it may bind
        // views but must not use the listener.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_app_manager, null);

        icon = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.tv_name);
        contentView = view.findViewById(R.id.tv_content);
        leftButton = view.findViewById(R.id.btn_left);
        rightButton = view.findViewById(R.id.btn_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        return view;
    }

    public void setLeftButtonText(int id) {
        leftButton.setText(id);
    }

    /**
     * Falls back to the platform's default app icon when the item has no drawable. The name line
     * shows the package name, not a label.
     */
    public void bindAppItem(AdItem item) {
        if (item.icon != null) {
            icon.setImageDrawable(item.icon);
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        nameView.setText(item.packageName);
    }

    /**
     * Same binding as bindAppItem, for an AppInfo.
     */
    public void bindApkItem(AppInfo item) {
        if (item.icon != null) {
            icon.setImageDrawable(item.icon);
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        nameView.setText(item.packageName);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Runs after the shrink animation has ended and the window is gone, so the listener may
        // safely open another screen or dialog.
        if (clickedView != null) {
            if (R.id.btn_left == clickedView.getId()) {
                listener.onLeftClick();
            } else if (R.id.btn_right == clickedView.getId()) {
                listener.onRightClick();
            }
        }
        // Cleared on every dismiss, so the next close does not reuse an old click.
        clickedView = null;
    }

    public void setRightButtonText(int id) {
        rightButton.setText(id);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        clickedView = v;
        dismiss();
    }

}
