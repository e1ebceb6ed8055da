/*
 * Shows a centred two-button tip dialog with an icon, title and message, and reports which button
 * closed it through a ButtonClickListener. createContentView inflates the layout and caches the
 * five views that every setter writes to, so the setters only work once it has run. A button click
 * stores the pressed view and dismisses the dialog. onDismissed then maps the stored view's id to
 * onLeftClick or onRightClick and clears it. On API 21 and later, the first constructor always
 * makes the window draw behind a transparent status bar, and the second does so only when
 * hasTitleBar is true.
 */
package com.vellelix.cleanmyphone.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;

public class TipsDialog extends BaseDialog implements View.OnClickListener {

    private Button btnLeft;
    private TextView tvMessage;
    /**
     * The button that started the current dismissal; it stays null when the dialog is closed any
     * other way, so onDismissed fires no callback then.
     */
    private View clickedView;
    private ImageView ivIcon;
    private TextView tvTitle;
    private Button btnRight;
    /**
     * Receives the button choice once the dialog is being dismissed, not at click time.
     */
    private ButtonClickListener listener;

    /**
     * This setter, like the others, writes to a view found in createContentView, so calling it
     * before that has run dereferences a null field.
     */
    public void setIconRes(int resId) {
        ivIcon.setImageResource(resId);
    }

    /**
     * Takes a SpannableString so the message can carry styled spans.
     */
    public void setMessage(SpannableString spannableString) {
        tvMessage.setText(spannableString);
    }

    /**
     * Redirects the dialog's own title setter into the title view of the inflated layout.
     */
    @Override
    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }
    public void setMessageRes(int resId) {
        tvMessage.setText(resId);
    }

    public void setMessageText(String text) {
        tvMessage.setText(text);
    }
    public void setRightTextRes(int resId) {
        btnRight.setText(resId);
    }
    public void setRightText(String text){
        btnRight.setText(text);
    }
    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Only the two button ids map to callbacks; a stored view with any other id fires nothing.
        if (clickedView != null) {
            if (R.id.btn_left == clickedView.getId()) {
                listener.onLeftClick();
            } else if (R.id.btn_right == clickedView.getId()) {
                listener.onRightClick();
            }
        }
        // Reset so that a later dismissal not started by onClick does not repeat the last button's
        // callback.
        clickedView = null;
    }

    public TipsDialog(Context context, ButtonClickListener listener) {
        // Uses the fullscreen light theme without a title bar and the translucent background
        // colour; the other constructor chooses both differently.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.listener = listener;
        //5.0以上沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Together these steps lay the content out under the status bar and let the window
            // paint that bar itself in the transparent colour, so the dialog background shows
            // through it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));
            View rootView = findViewById(R.id.root_layout);
            if (null != rootView) {
                rootView.setFitsSystemWindows(false);
            }
        }
    }

    public TipsDialog(Context context, boolean isContentImgFull, boolean hasTitleBar, ButtonClickListener listener) {
        // isContentImgFull is forwarded and also picks the background colour: true gives
        // transparent, false gives the same translucent colour as the first constructor.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, isContentImgFull, isContentImgFull ? R.color.transparent : R.color.translucent);
        this.listener = listener;
        //5.0以上沉浸式
        if (hasTitleBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));
            View rootView = findViewById(R.id.root_layout);
            if (null != rootView) {
                rootView.setFitsSystemWindows(false);
            }
        }
    }


    @Override
    protected View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the inflater does not apply the layout params of
        // dialog_tips's root element.
        LinearLayout rootView = (LinearLayout) layoutInflater.inflate(R.layout.dialog_tips, null);

        ivIcon = rootView.findViewById(R.id.iv_icon);
        tvTitle = rootView.findViewById(R.id.tv_name);
        tvMessage = rootView.findViewById(R.id.tv_message);
        btnLeft = rootView.findViewById(R.id.btn_left);
        btnRight = rootView.findViewById(R.id.btn_right);

        // Both buttons route to onClick on this dialog, which holds back the callback until
        // dismissal.
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        return rootView;
    }

    public void setLeftText(String text) {
        btnLeft.setText(text);
    }

    public void setLeftTextRes(int resId) {
        btnLeft.setText(resId);
    }

    @Override
    public void onClick(View v) {
        // The view is stored before dismiss() so that onDismissed can tell which button closed the
        // dialog.
        clickedView = v;
        dismiss();
    }

    /**
     * Both callbacks run from onDismissed, while the dialog is closing, not from the click itself.
     */
    public interface ButtonClickListener {
        public void onLeftClick();

        public void onRightClick();
    }

}
