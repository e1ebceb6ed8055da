/*
 * Shows a dialog-styled screen that offers to delete the installer files named in the launching
 * intent, then a short result panel that can carry a native ad. initViews reads the extras, sums
 * the file sizes into apkSize, and waits for the dialog's first layout before it plays the grow-in
 * animation. The buttons and the back key all go through animateDismiss, whose
 * DismissAnimationListener either finishes the activity or, after a clean, calls showResult. The
 * ad is preloaded in initViews and requested again when the result appears, both only when
 * CloudConfig allows install ads.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Context;
import android.content.Intent;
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

/**
 * Handles clicks for both dialog buttons itself, with the view id choosing the action.
 */
public class ClearApkFileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Byte total of apkFiles, measured once in initViews and used unchanged in both the prompt and
	 * the result text.
	 */
	private long apkSize;
	/**
	 * Paths from the "files" extra; null when the extra is absent, and handed as-is to
	 * FileUtils.deleteAll on clean.
	 */
	private ArrayList<String> apkFiles;
	private String mAppName;
	private View dialogView;
	private Button cancelButton;
	private Button cleanButton;

	/**
	 * Inflated with no parent in bindAdViews; it goes into adContainer2 only when a campaign
	 * loads, and the image and text fields below point into it.
	 */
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
	 * Set by showResult and cleared 250 ms later by message 0; while it is true onKeyDown swallows
	 * back without dismissing.
	 */
	private boolean busy;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required when the caller's context is not an Activity. The "name",
	 * "packageName" and "files" extras are read back in initViews.
	 */
	public static void start(Context context, String packageName, String name, ArrayList<String> files) {
		Intent intent = new Intent(context, ClearApkFileActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("name", name);
		intent.putExtra("packageName", packageName);
		intent.putStringArrayListExtra("files", files);
		context.startActivity(intent);
	}

	/**
	 * Background layer that fades in with the dialog and fades out on every dismiss.
	 */
	private View rootLayout;

	/**
	 * Plays the exit animation of whichever panel is visible; the listener then finishes the
	 * activity (finish true) or opens the result (finish false). The dialog is checked first, so
	 * after a clean the dismiss goes from dialog to result. If neither panel is visible, for
	 * example when back arrives before the first layout has shown the dialog, nothing runs and the
	 * activity stays open.
	 */
	private void animateDismiss(boolean finish) {
		if (dialogView.getVisibility() == View.VISIBLE) {
			// Hidden before the animation starts, so a repeated call no longer matches this branch
			// and cannot start a second dismiss.
			dialogView.setVisibility(View.INVISIBLE);
			Animation inAnimation = android.view.animation.AnimationUtils
					.loadAnimation(context, R.anim.shrink_from_bottom);
			inAnimation.setAnimationListener(new DismissAnimationListener(
					finish));
			dialogView.startAnimation(inAnimation);
			rootLayout.startAnimation(android.view.animation.AnimationUtils
					.loadAnimation(context, R.anim.overflow_menu_fade_out));
		} else if (resultView.getVisibility() == View.VISIBLE) {
			// GONE for the same reason: a later call matches neither branch while the shrink is
			// running.
			resultView.setVisibility(View.GONE);
			// Scales from full size to 0 about the panel's centre (pivots 0.5, 0.5 of its own
			// size) over 150 ms; fill-after holds it at scale 0 until the activity finishes.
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

	private void bindViews() {
		adContainer1 = findViewById(R.id.ll_ad_container_1);
		adContainer2 = findViewById(R.id.ll_ad_container_2);
		resultView = findViewById(R.id.rl_result);
		resultText = findViewById(R.id.tv_clear_result);
	}

	/**
	 * Message 0 clears busy and message 1 runs a finishing dismiss. The no-argument Handler binds
	 * to the looper of the thread that builds the activity, which is the main thread.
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
	 * Runs when the dialog's dismiss animation ends after a clean. The 250 ms busy window outlasts
	 * the 200 ms grow-in below, so back cannot start the shrink while the panel is still growing.
	 */
	private void showResult() {
		busy = true;
		handler.sendEmptyMessageDelayed(0, 250);
		if(CloudConfig.isInstallAdEnabled(context)){
			// Requests the campaign preloaded in initViews under the same id; the panel appears at
			// once and the ad is placed in adContainer2 later, when onLoaded fires.
			loadAd("4736");
		}
		// Reports the size measured in initViews before deletion; it is not measured again after
		// the files are removed.
		resultText.setText(context.getString(R.string.apk_file_clean_result,
				SizeFormatter.formatSizeShort(apkSize)));
		resultView.setVisibility(View.VISIBLE);
		// Grows from scale 0 to full size about the panel's centre over 200 ms.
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
		mAppName = getIntent().getStringExtra("name");
		// The size is that of the installer files handed on; without them it is 0.
		apkFiles = getIntent().getStringArrayListExtra("files");
		apkSize = apkFiles == null ? 0 : FileUtils.totalSize(apkFiles);
		String msg = context.getString(R.string.apk_file_remind_message,
				mAppName, SizeFormatter.formatSizeShort(apkSize));
		// The app name goes to HighlightText.highlight with the blue_text colour so that it stands
		// out in the prompt.
		message.setText(HighlightText.highlight(
				context.getResources().getColor(R.color.blue_text), msg,
				mAppName));
		cancelButton.setText(R.string.dialog_btn_cancel);
		cleanButton.setText(R.string.dialog_btn_clean);
		dialogView = findViewById(R.id.ll_dialog);
		rootLayout = findViewById(R.id.root_layout);

		// Waits for the first layout so the fade and grow animations start once the dialog has
		// been measured. The listener removes itself, so later layouts, such as adding the ad, do
		// not replay them.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older
						// releases only offer removeGlobalOnLayoutListener.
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
		// bindViews finds views in the content layout and bindAdViews inflates the separate ad
		// layout; both must run before showResult or a load callback touches these fields.
		bindViews();
		bindAdViews();
		// Must be created before showAd, because showAd and loadAd use adLoader without a null
		// check.
		adLoader = new NativeAdLoader(context);
		if (CloudConfig.isInstallAdEnabled(context)) {
			showAd("4736");
		}
	}

	public void showAd(String native_id) {
		adLoader.preload(native_id);
	}

	public void bindAdViews() {
		// Because the parent is null, the root's layout_* attributes are not applied until the
		// view is added to adContainer2.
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
	 * Requests native campaigns for native_id; on success, the callback fills adView and puts it
	 * into adContainer2.
	 */
	public void loadAd(String native_id) {
		adLoader.loadNative(native_id, 1, new NativeAdLoader.NativeLoadListener() {

			@Override
			public void onClick(Campaign campaign) {
				EventTracker.trackEvent(context, EventTracker.junkfileRemain,
						EventTracker.eventClick, "apk安装提醒广告");
			}

			@Override
			public void onError(String error) {
				// An error only sets flags; the result panel stays without an ad.
				adLoaded = true;
				adFailed = true;
			}

			@Override
			public void onLoaded(List<Campaign> campaigns, int template) {
				// A null or empty list leaves the flags untouched and shows nothing.
				if (campaigns == null || campaigns.size() <= 0) {
					return;
				}
				// Chooses one campaign uniformly: with 3 campaigns, nextInt(3) returns 0, 1 or 2.
				Campaign campaign = campaigns.get(new Random()
						.nextInt(campaigns.size()));
				DebugLog.logDebug(currentPageName,
						"campaign type: " + campaign.getType());
				adLoaded = true;
				adFailed = false;
				EventTracker.trackEvent(context, EventTracker.junkfileRemain,
						EventTracker.eventShow, "apk安装提醒广告");
				// A drawable that is already loaded is converted and shown directly; otherwise
				// ImageLoader fetches the image from its URL.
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
				// The whole adView, the icon and the call-to-action text are passed to
				// registerView below as the click targets.
				List<View> clickViews = new ArrayList<View>();
				clickViews.add(adView);
				clickViews.add(iconImage);
				clickViews.add(clickText);
				// Cleared first because a view can have only one parent: a second onLoaded then
				// replaces the ad instead of failing on addView.
				adContainer2.removeAllViews();
				adContainer2.addView(adView);
				adLoader.registerView(clickText, clickViews, campaign);
			}
		});
	}

	/**
	 * Clean deletes the installer files, plays the dismiss and then shows the result. The cancel
	 * event is tracked after the dismiss starts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			animateDismiss(true);
			EventTracker.trackEvent(context, EventTracker.junkfileRemain,
					EventTracker.eventClick, "apk安装提醒-取消");
			break;
		}
		case R.id.btn_right: {
			EventTracker.trackEvent(context, EventTracker.junkfileRemain,
					EventTracker.eventClick, "apk安装提醒-清理");
			// Deletion is called before the dismiss starts; false makes the dismiss end in
			// showResult rather than finish.
			FileUtils.deleteAll(apkFiles);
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
		// Called right after super.onCreate so that it applies to this activity's opening
		// transition; DismissAnimationListener does the same after finish.
		overridePendingTransition(-1, -1);
		// Supplies the tv_message, button, dialog and root views that initViews looks up.
		setContentView(R.layout.activity_apkfile_remain);
		EventTracker.trackEvent(context, EventTracker.junkfileRemain,
				EventTracker.eventShow, "apk安装包提醒");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initViews has created the loader.
		if (adLoader != null) {
			adLoader.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is always consumed, so the system never closes the screen directly; while busy it
		// does nothing, and otherwise the visible panel shrinks and the activity finishes.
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
	 * Remembers whether the end of the exit animation should finish the activity or continue to
	 * the result panel.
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
				// Called after finish so the closing transition is overridden as well.
				ClearApkFileActivity.this.overridePendingTransition(-1, -1);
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
