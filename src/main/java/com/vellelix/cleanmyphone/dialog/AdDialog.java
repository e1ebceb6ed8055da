/*
 * Shows a centred confirm dialog with a title, a message, OK and cancel buttons, and a native ad
 * block filled from a Campaign. The views are built in createContentView while the BaseDialog
 * constructor runs, so every setter and bindCampaign may be called as soon as the dialog exists.
 * Clicks on the title, OK or cancel all record the clicked view and start the animated dismiss.
 * Once the shrink animation ends, onDismissed calls OkListener.onOk, but only when OK was the view
 * pressed.
 */
package com.vellelix.cleanmyphone.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;

public class AdDialog extends BaseDialog implements OnClickListener{
	
	/**
	 * Optional listener. When it is null, pressing OK only closes the dialog.
	 */
	private OkListener okListener;
	
	/**
	 * Written by onClick just before dismiss and read in onDismissed once the animation has
	 * finished. It is cleared there, so a later close by back key or backdrop tap finds null and
	 * never fires onOk.
	 */
	private View clickedView;
	
	private View adContainer;
	private ImageView bigImage;
	private ImageView iconImage;
	private TextView adTitle;
	private TextView adDescription;
	private TextView callToActionView;
	private RelativeLayout adChoicesContainer;
	
	private NativeAdLoader adLoader;
	private Campaign campaign;

	private TextView titleView;
	private TextView messageView;
	
	private TextView okButton;
	private TextView cancelButton;
	
	/**
	 * Passes centred gravity, wrap-content size, animationStyle 1 (the grow and shrink from middle
	 * animations) and a translucent backdrop to BaseDialog.
	 */
	public AdDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);

		// Undoes the base window setup, which had turned fitsSystemWindows on. With a transparent
		// status bar and fitsSystemWindows false, the backdrop extends under the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
			View v = findViewById(R.id.root_layout);
			if (v != null) {
				v.setFitsSystemWindows(false);
			}
		}
	}

	/**
	 * Called from createContentView, which runs inside the base constructor. The fields assigned
	 * here must therefore keep no initializers, because initializers run after super() and would
	 * reset them.
	 */
	private void bindViews(View view) {
		adContainer = view.findViewById(R.id.ll_ad);
		bigImage = view.findViewById(R.id.iv_image);
		iconImage = view.findViewById(R.id.iv_icon);
		adTitle = view.findViewById(R.id.tv_title);
		adDescription = view.findViewById(R.id.tv_content);
		callToActionView = view.findViewById(R.id.tv_click);
		adChoicesContainer = view.findViewById(R.id.rl_facebook_adchoicesview);
	}
	
	@Override
	protected View createContentView() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_flashlight_ad, null);
		titleView = view.findViewById(R.id.tv_name);
		messageView = view.findViewById(R.id.tv_message);
	
		bindViews(view);
		
		// A tap on the title also dismisses the dialog, but onOk stays silent because the title is
		// not OK.
		titleView.setOnClickListener(this);
		
		okButton = view.findViewById(R.id.btn_ok);
		cancelButton = view.findViewById(R.id.btn_cancel);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return view;
	}
	
	public void setMessage(int id) {
		messageView.setText(id);
	}
	
	public void setMessage(SpannableString content) {
		messageView.setText(content);
	}
	
	/**
	 * Shows the ad block and fills it from the campaign, which must be non-null. The loader and
	 * campaign are kept in fields.
	 */
	public void bindCampaign(NativeAdLoader adLoader, final Campaign campaign) {
		this.adLoader = adLoader;
		this.campaign = campaign;
		
		
	    adContainer.setVisibility(View.VISIBLE);
	    
        // Uses a drawable the campaign already holds when there is one. Otherwise ImageLoader
        // fetches the image from its URL, and the icon is handled the same way below.
        if (campaign.getBigDrawable() != null) {
            bigImage.setImageDrawable(campaign.getBigDrawable());
        } else {
            ImageLoader.displayImage(context, bigImage, campaign.getImageUrl());
        }
        
        if (campaign.getIconDrawable() != null) {
            iconImage.setImageDrawable(campaign.getIconDrawable());
        } else {
            ImageLoader.displayImage(context, iconImage, campaign.getIconUrl());
        }

        adTitle.setText(campaign.getAppName());
        adDescription.setText(campaign.getAppDesc());
        
        // Campaign type 3 carries a Facebook NativeAd. It uses the ad's own call-to-action text,
        // or "learn more" when that text is empty, and fills the AdChoices container. Every other
        // type gets "install now".
        if (3 == campaign.getType()) {
            if (TextUtils.isEmpty(campaign.getAdCall())) {
                callToActionView.setText(R.string.btn_learn_more);
            } else {
                callToActionView.setText(campaign.getAdCall());
            }

            // facebook
            AdChoicesHelper.showAdChoices(context, // context
                    adChoicesContainer, // adChoiceContainer
                    (NativeAd) campaign.getNativead() // ad
                    );
        } else {
            callToActionView.setText(R.string.btn_install_now);
        }

        
        // Hands the ad container and the icon to the loader as the views list, with the icon as
        // the main view.
        List<View> list = new ArrayList<View>();
        list.add(adContainer);
        list.add(iconImage);
        adLoader.registerView(iconImage, list, campaign);
        // Records one show event each time an ad is bound.
        EventTracker.trackEvent(context,EventTracker.pageTurbowidget,EventTracker.eventShow,"手电筒广告");
	}

	public void setOkListener(OkListener listener) {
		this.okListener = listener;
	}

	public void setTitleText(String text){
		titleView.setText(text);
	}
	
	@Override
	protected void onDismissed() {
		super.onDismissed();
		if (clickedView != null) {
			// Only the OK button triggers onOk. The cancel button and the title just close the
			// dialog.
			if (R.id.btn_cancel != clickedView.getId() && R.id.btn_ok == clickedView.getId() && okListener != null) {
				okListener.onOk();
			}
			clickedView = null;
		}
	}
	
	@Override
	public void setTitle(int id) {
		titleView.setText(id);
	}
	
	public void setMessage(String text) {
		messageView.setText(text);
	}
	
	@Override
	public void onClick(View v) {
		clickedView = v;
		dismiss();
	}
	
	/**
	 * Callback for the OK button, called after the close animation has finished.
	 */
	public static interface OkListener{
		public void onOk();
	}

}
