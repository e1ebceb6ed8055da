/*
 * Shows a dialog-styled prompt about files left behind by an app, with their name, size and count
 * taken from the launching intent, then a result panel that can carry a native ad. initViews picks
 * one of two prompts depending on whether the size is positive, and showResult makes the same
 * choice for the result text. Dismissal, the busy guard on back and the ad binding work as in
 * ClearApkFileActivity. Here, though, adLoader is created by whichever of showAd or loadAd runs
 * first, a click on the ad also closes the screen, and ads depend on CloudConfig's uninstall-ad
 * flag.
 */
package com.vellelix.cleanmyphone.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.FileUtils;
import com.vellelix.cleanmyphone.utils.HighlightText;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ClearRemainFileActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Count read from the "flleSize" extra; it appears only in the result text, and only when
	 * totalSize is positive.
	 */
	private int fileCount;
	/**
	 * Read from the "size" extra rather than measured from junkFiles; when it is 0 or absent, both
	 * texts switch to their name-only forms.
	 */
	private long totalSize;
	/**
	 * Name from the "name" extra; highlighted in the prompt, and shown alone in the result when no
	 * size is known.
	 */
	private String junkName;
	private View dialogView;
	private Button cancelButton;
	private Button cleanButton;

	private View adView;
	private ImageView bigImage;
	private ImageView iconImage;
	private TextView clickText;
	private TextView titleText;
	private TextView contentText;
	private NativeAdLoader adLoader;
	private RelativeLayout adChoicesContainer;
	private LinearLayout adContainer1;
	private LinearLayout adContainer2;
	private View resultView;
	private TextView resultText;

	private boolean adLoaded;

	private boolean adFailed;
	/**
	 * True during the 250 ms after showResult begins; back presses are ignored until message 0
	 * clears it.
	 */
	private boolean busy;

	/**
	 * Shrinks the dialog if it is visible, otherwise the result panel. The listener then finishes
	 * the activity or shows the result, according to finish. When neither panel is visible the
	 * call does nothing.
	 */
	private void animateDismiss(boolean finish) {
		if (dialogView.getVisibility() == View.VISIBLE) {
			// Made INVISIBLE before animating, so a second call during the shrink matches neither
			// branch.
			dialogView.setVisibility(View.INVISIBLE);
			Animation inAnimation = android.view.animation.AnimationUtils
					.loadAnimation(context, R.anim.shrink_from_bottom);
			inAnimation.setAnimationListener(new DismissAnimationListener(
					finish));
			dialogView.startAnimation(inAnimation);
			rootLayout.startAnimation(android.view.animation.AnimationUtils
					.loadAnimation(context, R.anim.overflow_menu_fade_out));
		} else if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.GONE);
			// Scales the result panel down to 0 about its centre in 150 ms and holds it there with
			// fill-after.
			ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
					0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation
					.setAnimationListener(new DismissAnimationListener(finish));
			animation.setFillAfter(true);
			animation.setDuration(150);
			resultView.startAnimation(animation);
			rootLayout.startAnimation(android.view.animation.AnimationUtils
					.loadAnimation(context, R.anim.overflow_menu_fade_out));
		}
	}

	private View rootLayout;

	/**
	 * Paths from the "files" extra; when this is null or empty, clean deletes nothing but still
	 * shows the result.
	 */
	private ArrayList<String> junkFiles;

	private void bindViews() {
		adContainer1 = findViewById(R.id.ll_ad_container_1);
		adContainer2 = findViewById(R.id.ll_ad_container_2);
		resultView = findViewById(R.id.rl_result);
		resultText = findViewById(R.id.tv_clear_result);
	}

	/**
	 * what 0 ends the busy window; what 1 dismisses the visible panel and finishes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				busy = false;
				break;
			case 1:
				animateDismiss(true);
				break;
			}
		}
	};

	/**
	 * Reached when the dialog's dismiss ends after clean; it blocks back for 250 ms while the 200
	 * ms grow-in runs.
	 */
	private void showResult() {
		busy = true;
		handler.sendEmptyMessageDelayed(0, 250);
		// Requests a campaign only under the same flag that guarded the preload in initViews.
		if (CloudConfig.isUninstallAdEnabled(context)) {
			loadAd("4736");
		}
		// Example: size 2048 with count 3 uses the count-and-size message, while size 0 uses the
		// name-only message whatever the count is.
		if (totalSize > 0) {
			resultText.setText(context.getString(R.string.junkfile_clean_result,
					fileCount + "", SizeFormatter.formatSizeShort(totalSize)));
		} else {
			resultText.setText(context.getString(R.string.junkfile_clean_result_2,
					junkName));
		}
		resultView.setVisibility(View.VISIBLE);
		ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(200);
		this.resultView.startAnimation(animation);
	}

	@Override
	public void initViews() {
		TextView message = findViewById(R.id.tv_message);
		cancelButton = findViewById(R.id.btn_left);
		cleanButton = findViewById(R.id.btn_right);
		cancelButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		// None of these extras is required; a missing one reads as null or 0.
		junkFiles = getIntent().getStringArrayListExtra("files");
		totalSize = getIntent().getLongExtra("size", 0);
		// A sender must use this exact key, or the count reads 0.
		fileCount = getIntent().getIntExtra("flleSize", 0);
		junkName = getIntent().getStringExtra("name");
		String msg;
		// A positive size highlights both the name and the formatted size; otherwise only the name
		// is highlighted.
		if (totalSize > 0) {
			msg = context.getString(R.string.junk_file_found, junkName,
					SizeFormatter.formatSizeShort(totalSize));
			message.setText(HighlightText.highlight(
					context.getResources().getColor(R.color.blue_text), msg,
					junkName, SizeFormatter.formatSizeShort(totalSize)));
		} else {
			msg = context.getString(R.string.junkfile_remain_message, junkName);
			message.setText(HighlightText.highlight(
					context.getResources().getColor(R.color.blue_text), msg,
					junkName));
		}

		cancelButton.setText(R.string.dialog_btn_cancel);
		cleanButton.setText(R.string.dialog_btn_clean);
		dialogView = findViewById(R.id.ll_dialog);
		rootLayout = findViewById(R.id.root_layout);

		// Starts the fade-in and grow-in after the dialog's first layout, then unregisters so that
		// adding the ad later does not trigger them again.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Below API 16 only the older removeGlobalOnLayoutListener name exists.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							dialogView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							dialogView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						rootLayout
								.startAnimation(android.view.animation.AnimationUtils
										.loadAnimation(context,
												R.anim.overflow_menu_fade_in));
						dialogView.setVisibility(View.VISIBLE);
						dialogView
								.startAnimation(android.view.animation.AnimationUtils
										.loadAnimation(context,
												R.anim.grow_from_bottom));
					}
				});
		// Both must run before any load callback or showResult writes to the ad or result views.
		bindViews();
		bindAdViews();
		// When uninstall ads are off, adLoader stays null, because loadAd runs under the same
		// flag.
		if (CloudConfig.isUninstallAdEnabled(context)) {
			showAd("4736");
		}
	}

	/**
	 * Creates the loader on first use; loadAd does the same, so either order of calls works.
	 */
	public void showAd(String native_id) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.preload(native_id);
	}

	public void bindAdViews() {
		adView = LayoutInflater.from(context).inflate(
				R.layout.ad_dialog_layout, null);
		bigImage = adView.findViewById(R.id.iv_image);
		iconImage = adView.findViewById(R.id.iv_icon);
		clickText = adView.findViewById(R.id.tv_click);
		titleText = adView.findViewById(R.id.tv_title);
		contentText = adView.findViewById(R.id.tv_content);
		adChoicesContainer = adView
				.findViewById(R.id.rl_facebook_adchoicesview);
	}

	/**
	 * Requests campaigns for native_id and, on success, fills adView and places it in
	 * adContainer2.
	 */
	public void loadAd(String native_id) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.loadNative(native_id, 1, new NativeAdLoader.NativeLoadListener() {

			@Override
			public void onClick(Campaign campaign) {
				EventTracker.trackEvent(context, EventTracker.junkfileRemain,
						EventTracker.eventClick, "卸载残留广告");
				// An ad click also runs a finishing dismiss, so the screen closes after the click.
				animateDismiss(true);
			}

			@Override
			public void onError(String error) {
				adLoaded = true;
				adFailed = true;
			}

			@Override
			public void onLoaded(List<Campaign> campaigns, int template) {
				// A null or empty list shows no ad and changes no flag.
				if (campaigns == null || campaigns.size() <= 0) {
					return;
				}
				// Uniform choice: for a list of 4, nextInt(4) yields an index from 0 to 3.
				Campaign campaign = campaigns.get(new Random()
						.nextInt(campaigns.size()));
				DebugLog.logDebug(currentPageName,
						"campaign type: " + campaign.getType());
				adLoaded = true;
				adFailed = false;
				EventTracker.trackEvent(context, EventTracker.junkfileRemain,
						EventTracker.eventShow, "卸载残留广告");
				// Uses the bundled drawable when there is one, and otherwise lets ImageLoader load
				// the image URL.
				if (campaign.getBigDrawable() != null) {
					Bitmap bigMap = BitmapUtils.drawableToBitmap(context,
							campaign.getBigDrawable());
					bigImage.setImageBitmap(bigMap);
					adLoaded = true;
					adFailed = false;
				} else {
					ImageLoader.displayImage(context, bigImage,
							campaign.getImageUrl());
				}
				if (campaign.getIconDrawable() != null) {
					iconImage.setImageDrawable(campaign.getIconDrawable());
				} else {
					ImageLoader.displayImage(context, iconImage,
							campaign.getIconUrl());
				}
				titleText.setText(campaign.getAppName());
				contentText.setText(campaign.getAppDesc());
				// type 3: Facebook native ad, needs the AdChoices view
				if (3 == campaign.getType()) {
					if (TextUtils.isEmpty(campaign.getAdCall())) {
						clickText.setText(R.string.btn_learn_more);
					} else {
						clickText.setText(campaign.getAdCall());
					}
					AdChoicesHelper.showAdChoices(context, adChoicesContainer,
							(NativeAd) campaign.getNativead());
				} else {
					clickText.setText(R.string.btn_get_it_now);
				}

				List<View> clickViews = new ArrayList<View>();
				clickViews.add(adView);
				clickViews.add(iconImage);
				clickViews.add(clickText);
				// Emptying the container first lets a repeated onLoaded re-add the same adView
				// without it already having a parent.
				adContainer2.removeAllViews();
				adContainer2.addView(adView);
				adLoader.registerView(clickText, clickViews, campaign);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			animateDismiss(true);
			EventTracker.trackEvent(context, EventTracker.junkfileRemain,
					EventTracker.eventClick, "取消");
			break;
		}
		case R.id.btn_right: {
			// Skips deletion for a null or empty list; the events and the result panel still
			// follow.
			if (junkFiles != null && junkFiles.size() > 0) {
				FileUtils.deleteAll(junkFiles);
			}
			// The clean is counted under both the remindNotification and the junkfileRemain
			// categories.
			EventTracker.trackEvent(context, EventTracker.remindNotification,
					EventTracker.eventClick, "卸载残留");
			EventTracker.trackEvent(context, EventTracker.junkfileRemain,
					EventTracker.eventClick, "卸载残留");
			animateDismiss(false);
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed directly after super.onCreate so that it affects this activity's opening
		// transition.
		overridePendingTransition(-1, -1);
		setContentView(R.layout.activity_junkfile_remain);
		EventTracker.trackEvent(context, EventTracker.junkfileRemain,
				EventTracker.eventShow, "卸载残留提醒");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when neither showAd nor loadAd ever ran, for example with uninstall ads turned off.
		if (adLoader != null) {
			adLoader.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Always returns true, so back never closes the activity without the exit animation; while
		// busy the press is simply dropped.
		case KeyEvent.KEYCODE_BACK:
			if (!busy) {
				animateDismiss(true);
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Holds the choice made in animateDismiss and acts on it once the exit animation ends.
	 */
	private class DismissAnimationListener implements Animation.AnimationListener {
		private boolean finishAfter;

		public DismissAnimationListener(boolean finishAfter) {
			this.finishAfter = finishAfter;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (finishAfter) {
				finish();
				// Called after finish so that the closing transition is replaced as well.
				ClearRemainFileActivity.this.overridePendingTransition(-1, -1);
			} else {
				showResult();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
