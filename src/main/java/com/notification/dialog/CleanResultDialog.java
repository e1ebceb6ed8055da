/*
 * Shows a cleaning result message above a native ad card inside a dialog. createContentView
 * inflates the dialog layout and, through findAdViews, a separate ad card whose views showCampaign
 * later fills from a Campaign, choosing a ready drawable or a URL load for each image.
 * showCampaign then places the card in the second ad container and hands the card, icon and button
 * to the NativeAdLoader for click tracking. A handler message with what 1 dismisses the dialog,
 * and both onShown and onDismissed drop any pending one. onClick records the tapped view and
 * closes the dialog.
 */
package com.notification.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.dialog.BaseDialog;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;

public class CleanResultDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set by onClick and cleared again in onDismissed.
     */
    private View clickedView;

    private ImageView bigImage;
    private ImageView iconImage;
    private TextView actionText;
    private TextView titleText;
    private TextView descText;
    private TextView resultText;
    private LinearLayout adContainer1;
    private LinearLayout adContainer2;
    private RelativeLayout adChoicesContainer;
    private View adView;

    private NativeAdLoader adLoader;

    private Campaign campaign;

    /**
     * Message what 1 closes the dialog; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
            }
        }
    };

    public CleanResultDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lay the dialog out behind a transparent status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.context.getResources().getColor(R.color.transparent));
            // The root layout may not be found at this point, so the guard leaves the window's
            // default fitting in place when it is null.
            View contentView = findViewById(R.id.root_layout);
            if (contentView != null) {
                contentView.setFitsSystemWindows(false);
            }
        }
    }

    /**
     * The card is inflated without a parent, so it only appears once showCampaign adds it to
     * adContainer2; its views therefore exist before any campaign is shown.
     */
    private void findAdViews() {
        adView = LayoutInflater.from(context).inflate(R.layout.ad_dialog_layout, null);
        bigImage = adView.findViewById(R.id.iv_image);
        iconImage = adView.findViewById(R.id.iv_icon);
        actionText = adView.findViewById(R.id.tv_click);
        titleText = adView.findViewById(R.id.tv_title);
        descText = adView.findViewById(R.id.tv_content);
        adChoicesContainer = findViewById(R.id.rl_facebook_adchoicesview);
    }

    /**
     * Assigns every view field, so the setResultText overloads and showCampaign need this to have
     * run first.
     */
    @Override
    protected View createContentView() {
        final LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_notify_clean_ad, null);
        adContainer1 = contentView.findViewById(R.id.ll_ad_container_1);
        adContainer2 = contentView.findViewById(R.id.ll_ad_container_2);
        resultText = contentView.findViewById(R.id.tv_clear_result);
        findAdViews();
        return contentView;
    }

    public void setResultText(int stringId) {
        resultText.setText(stringId);
    }

    public void setResultText(SpannableString ss) {
        resultText.setText(ss);
    }

    /**
     * Each image prefers the campaign's drawable; if that is null it falls back to loading the
     * URL. The big image needs a Bitmap for setImageBitmap, so its drawable is converted, while
     * the icon drawable is set directly.
     */
    public void showCampaign(NativeAdLoader nativeAdLoader, Campaign campaign) {
        adLoader = nativeAdLoader;
        this.campaign = campaign;
        if (campaign.getBigDrawable() != null) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(context, campaign.getBigDrawable());
            bigImage.setImageBitmap(bitmap);
        } else {
            ImageLoader.displayImage(context, bigImage, campaign.getImageUrl());
        }
        if (campaign.getIconDrawable() != null) {
            iconImage.setImageDrawable(campaign.getIconDrawable());
        } else {
            ImageLoader.displayImage(context, iconImage, campaign.getIconUrl());
        }
        titleText.setText(campaign.getAppName());
        descText.setText(campaign.getAppDesc());
        // Type 3 carries a Facebook native ad
        if (3 == campaign.getType()) {
            // An empty or null call-to-action from the ad falls back to the stock learn-more
            // label.
            if (TextUtils.isEmpty(campaign.getAdCall())) {
                actionText.setText(R.string.btn_learn_more);
            } else {
                actionText.setText(campaign.getAdCall());
            }
            AdChoicesHelper.showAdChoices(context, adChoicesContainer, (NativeAd) campaign.getNativead());
        } else {
            actionText.setText(R.string.btn_get_it_now);
        }
        List<View> viewList = new ArrayList<>();
        viewList.add(adView);
        viewList.add(iconImage);
        viewList.add(actionText);
        // Clearing first makes a repeated call replace the card instead of stacking a second copy.
        adContainer2.removeAllViews();
        adContainer2.addView(adView);
        // The action button is the main click target; the list also makes the whole card and the
        // icon clickable for the ad.
        nativeAdLoader.registerView(actionText, viewList, campaign);
    }

    public void setResultText(String text) {
        resultText.setText(text);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (clickedView != null) {
            clickedView = null;
        }
        // Stops a queued message with what 1 from firing after the dialog has already closed.
        handler.removeMessages(1);
    }

    @Override
    protected void onShown() {
        super.onShown();
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        clickedView = v;
        dismiss();
    }
}
