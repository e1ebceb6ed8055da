/*
 * Lists running user apps with their memory use, lets the user tick which ones to stop, and then
 * starts WindowManagerService with the ticked list once this app's accessibility service is on.
 * The list comes from a cache on the application object or from ProcessScanThread, which posts
 * each app it finds and then the sorted full list to resultHandler on the main thread. When the
 * service broadcasts that stopping is done, CleanResultReceiver shows a result panel and an icon
 * animation. Once a native ad has loaded, or a wait has run out, the ad panel slides in. The
 * "super_run" preference gates the result animation: onStart sets it, and onStop, onDestroy and
 * the home or recent-apps keys clear it. Started with "from_window", the screen skips the list and
 * shows only the result count.
 */
package com.vellelix.cleanmyphone.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.application.MyApplication;
import com.vellelix.cleanmyphone.adapter.AdListAdapter;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.dialog.TipsDialog;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.model.WhiteProcess;
import com.vellelix.cleanmyphone.service.WindowManagerService;
import com.vellelix.cleanmyphone.utils.AccelerationPopupWindow;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.CleanTimeUtils;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.MaskWindow;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.utils.ToastUtils;
import com.vellelix.cleanmyphone.view.RippleView;
import com.vellelix.cleanmyphone.view.ShineTextView;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.vellelix.cleanmyphone.utils.AppConstants;

public class SuperAccelerationActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView processListView;
	private ProcessListAdapter processAdapter;
	private View contentLayout;
	private FrameLayout accelerateButton;
	private CheckBox selectAllBox;
	private View superListLayout;
	private View resultLayout;
	private CleanResultReceiver cleanResultReceiver;
	private TextView cleanResultText;
	private ImageView cleanResultIcon;
	private View emptyLayout;

	private View adLayout;
	private View singleAdLayout;
	private ListView adListView;
	private View resultContainer;
	private RippleView rippleView;
	/**
	 * Buckets used by loadProcessList to put checked apps ahead of unchecked ones. Each bucket is
	 * sorted by the natural order of ProcessInfo.
	 */
	private ArrayList<ProcessInfo> unselectedProcesses = new ArrayList<ProcessInfo>();
	private ArrayList<ProcessInfo> selectedProcesses = new ArrayList<ProcessInfo>();
	private ImageView adImage;
	private ImageView adIcon;
	private TextView adTitle;
	private ShineTextView adClickText;
	private TextView adContent;
	/**
	 * Set in animHandler case 0 once an ad is ready, and cleared when the ad panel's slide-in
	 * ends. While it is set, onKeyDown swallows Back.
	 */
	private boolean backKeyEnabled;
	private NativeAdLoader adLoader;
	/**
	 * Means the ad load attempt has ended, not that it worked: the error and empty paths set it
	 * true together with adFailed. AccelerationAnimThread polls it from a background thread.
	 */
	private boolean adLoaded;
	private boolean adFailed;
	/**
	 * Set in onDestroy. Both ProcessScanThread loops test it so a scan stops early once the screen
	 * is gone.
	 */
	private boolean destroyed;
	private View selectAllLayout;
	/**
	 * Picks the ad count requested from the loader: 6 when true, otherwise 1.
	 */
	private boolean fullScreenAd;
	/**
	 * Set when the user is sent to accessibility settings. onResume consumes it once to retry
	 * startAcceleration.
	 */
	private boolean accessibilityRequested;

	/**
	 * The list travels through the application singleton, not the intent; the intent carries only
	 * the SuperBoost flag. A null or empty list starts nothing.
	 */
	private void startBoostService(ArrayList<ProcessInfo> processes) {
		if (processes != null && processes.size() > 0) {
			MyApplication.getInstance().setBackgroundProcesses(processes);
			Intent intent = new Intent(context, WindowManagerService.class);
			intent.putExtra("SuperBoost", true);
			startService(intent);
		}
	}

	/**
	 * Listens for the two broadcasts that mark the start of the result animation and the end of
	 * stopping. onDestroy unregisters it, guarded by a null check.
	 */
	private void registerCleanReceiver() {
		cleanResultReceiver = new CleanResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.FORCE_STOP_OVER_START_ANIM_ACTION);
		filter.addAction(AppConstants.FORCE_STOP_OVER_ACTION);
		registerReceiver(cleanResultReceiver, filter);
	}

	/**
	 * Maps row states onto the header box. No rows checked gives unchecked. All rows checked gives
	 * checked. A mix gives unchecked with the selected state set, for example 2 of 3 checked. An
	 * empty list has 0 checked and 0 unchecked, so it takes the first branch.
	 */
	private void updateSelectAllState(ArrayList<ProcessInfo> result) {
		int selected = 0;
		int unselected = 0;
		for (int index = 0; index < result.size(); index++) {
			ProcessInfo app = result.get(index);
			if (app.checked) {
				selected++;
			} else {
				unselected++;
			}
		}
		if (selected == 0 && unselected == result.size()) {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
		} else if (unselected == 0 && selected == result.size()) {
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);
		} else {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(true);
		}
	}

	/**
	 * Uses the list cached on the application object when it has entries, and reorders that list
	 * in place as checked apps then unchecked apps. With no cache, a new ProcessScanThread fills
	 * the adapter through resultHandler instead.
	 */
	private void loadProcessList() {
		ArrayList<ProcessInfo> processes = MyApplication.getInstance().getRunningProcesses();
		if (processes != null && processes.size() > 0) {
			for (int index = 0; index < processes.size(); index++) {
				if (processes.get(index).checked) {
					selectedProcesses.add(processes.get(index));
				} else {
					unselectedProcesses.add(processes.get(index));
				}
			}
			Collections.sort(selectedProcesses);
			Collections.sort(unselectedProcesses);
			// Refills the same list object with the two ordered groups, then hands it to the
			// adapter, which copies the entries into its own list.
			processes.clear();
			processes.addAll(selectedProcesses);
			processes.addAll(unselectedProcesses);
			processAdapter.setProcesses(processes);
			processAdapter.notifyDataSetChanged();
			updateSelectAllState(processes);
			// The accelerate button is revealed only when there is at least one app to show.
			accelerateButton.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.in_from_bottom_no_alpha);
			animation.setDuration(250);
			accelerateButton.startAnimation(animation);

		} else {
			new ProcessScanThread().start();
		}
	}

	private void bindViews() {
		adListView = findViewById(R.id.lv_ad);
		resultContainer = findViewById(R.id.ll_result_layout);
		adLayout = findViewById(R.id.ll_ad);
		adImage = findViewById(R.id.iv_image);
		adIcon = findViewById(R.id.iv_icon);
		adTitle = findViewById(R.id.tv_title);
		adContent = findViewById(R.id.tv_content);
		adClickText = findViewById(R.id.tv_click);
		singleAdLayout = findViewById(R.id.ad_single_layout);
	}

	/**
	 * Runs after the box's own click has toggled it. applySelectAllState then recomputes the box
	 * from the rows, and this loop copies the resulting box state onto every row.
	 */
	private void toggleSelectAll() {
		applySelectAllState();
		boolean checked = selectAllBox.isChecked();
		ArrayList<ProcessInfo> processes = processAdapter.getProcesses();
		for (int index = 0; index < processes.size(); index++) {
			processes.get(index).checked = checked;
		}
		processAdapter.notifyDataSetChanged();
	}

	/**
	 * Decides the new state from the rows, not from the click. If no row is checked, every row
	 * becomes checked. If some or all rows are checked, every row becomes unchecked. Example: 5
	 * rows with 2 checked leaves the box unchecked and all 5 cleared. The selected state is
	 * cleared in every branch.
	 */
	private void applySelectAllState() {
		ArrayList<ProcessInfo> processes = processAdapter.getProcesses();
		int selected = 0;
		int unselected = 0;
		for (ProcessInfo app : processes) {
			if (!app.checked) {
				unselected++;
			} else {
				selected++;
			}
		}
		boolean select = false;
		if (unselected == processes.size()) {
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);
			select = true;
		} else if (selected == processes.size()) {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
		} else {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
		}
		for (ProcessInfo p : processAdapter.getProcesses()) {
			if (select) {
				p.checked = true;
			} else {
				p.checked = false;
			}
		}
	}

	/**
	 * Works only on the checked rows. The auxiliaryIsrunnig flag is written before the
	 * accessibility check, so it is set even when the user is sent to settings; onDestroy clears
	 * it. With the service on, the button hides and the list turns blue before the service starts.
	 */
	private void startAcceleration() {
		ArrayList<ProcessInfo> processes = processAdapter
				.getSelectedProcesses();
		if (processes.size() > 0) {
			PreferenceUtils.putBoolean(context, "auxiliaryIsrunnig",
					true);
			if (!isAccessibilityServiceEnabled()) {
				showAccessibilityDialog();
			} else {
				accelerateButton.setVisibility(View.INVISIBLE);
				findViewById(R.id.rl_superlist).setBackgroundColor(
						context.getResources().getColor(R.color.blue_bg));
				processListView.setBackgroundColor(context.getResources()
						.getColor(R.color.blue_bg));
				startBoostService(processes);
			}
		} else {
			ToastUtils.showToastText(context, getString(R.string.not_select));
		}

	}

	/**
	 * The right button opens the system accessibility settings without keeping them in history. It
	 * also starts the window service with isMaskTips and sets accessibilityRequested, so onResume
	 * retries when the user comes back.
	 */
	private void showAccessibilityDialog() {
		TipsDialog tipsDialog = new TipsDialog(context, false, true,
				new TipsDialog.ButtonClickListener() {

					@Override
					public void onLeftClick() {
						overridePendingTransition(-1, -1);
					}

					@Override
					public void onRightClick() {
						overridePendingTransition(-1, -1);

						Intent intent = new Intent(
								Settings.ACTION_ACCESSIBILITY_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
						Intent maskIntent = new Intent(context,
								WindowManagerService.class);
						maskIntent.putExtra("isMaskTips", true);
						startService(maskIntent);
						accessibilityRequested = true;
					}
				});

		tipsDialog.setIconRes(R.mipmap.ic_launcher);
		tipsDialog.setTitle(R.string.app_name);
		tipsDialog.setLeftTextRes(R.string.dialog_btn_cancel);
		tipsDialog.setRightTextRes(R.string.dialog_btn_ok);
		tipsDialog.setMessageText(context
				.getString(R.string.open_accessibility_tip_content));
		tipsDialog.setCancelOnTouchOutside(false);
		tipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				overridePendingTransition(-1, -1);
			}
		});
		tipsDialog.show();
	}

	/**
	 * Reads the global accessibility switch, then walks the colon-separated list of enabled
	 * services looking for this app's "package/class" name, ignoring case. Example: "a/x.Y:b/z.W"
	 * is checked as "a/x.Y" and then "b/z.W". A missing switch setting leaves the value at 0, so
	 * the result is false.
	 */
	private boolean isAccessibilityServiceEnabled() {
		String service = getPackageName() + "/"
				+ MyAccessibility.class.getCanonicalName();
		boolean enabled = false;
		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = Settings.Secure.getInt(
					getApplicationContext().getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
		}
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
				':');
		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(
					getApplicationContext().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext()) {
					String accessibilityService = mStringColonSplitter.next();
					if (accessibilityService.equalsIgnoreCase(service)) {
						return true;
					}
				}
			}
		}

		return enabled;
	}

	@Override
	public void initViews() {
		selectAllLayout = findViewById(R.id.ll_select_all);
		contentLayout = findViewById(R.id.fl_content);
		emptyLayout = findViewById(R.id.ll_empty);
		rippleView = findViewById(R.id.ripple_view);

		// 选中全部checkbox
		selectAllBox = findViewById(R.id.cb_all_enable);
		accelerateButton = findViewById(R.id.fl_super_acceleration_bt);
		accelerateButton.setOnClickListener(this);
		selectAllBox.setOnClickListener(this);
		superListLayout = findViewById(R.id.rl_superlist);
		resultLayout = findViewById(R.id.ll_result);
		cleanResultIcon = findViewById(R.id.iv_clean_result);
		cleanResultText = findViewById(R.id.tv_clean_result);
		bindViews();
		// Preloads the ad while the list is shown, so an ad may already be ready when the result
		// panel asks for it.
		loadAd("4734");
	}

	/**
	 * Keeps its own copy of the rows. getProcesses hands out that live list, so checked flags
	 * changed through it show on the next notify.
	 */
	class ProcessListAdapter extends BaseAdapter {

		private ArrayList<ProcessInfo> processes = new ArrayList<ProcessInfo>();
		private LayoutInflater inflater;
		private final Drawable defaultIcon;
		private final PackageManager packageManager;

		public ProcessListAdapter(ArrayList<ProcessInfo> processes) {
			this.processes.clear();
			this.processes.addAll(processes);
			inflater = LayoutInflater.from(context);
			defaultIcon = context.getResources().getDrawable(
					android.R.drawable.sym_def_app_icon);
			packageManager = context.getPackageManager();
		}

		public void clearProcesses() {
			processes.clear();
			notifyDataSetChanged();
		}

		/**
		 * Rows are keyed by package name. A repeat report for a package replaces the old row and
		 * keeps its position, while a new package is appended. The scanner posts the same object
		 * it keeps adding memory to, so a replace refreshes the shown size.
		 */
		public void updateOrAddProcess(ProcessInfo process) {
			for (int index = 0; index < processes.size(); index++) {
				ProcessInfo info = processes.get(index);
				if (info.packageName.equals(process.packageName)) {
					processes.set(index, process);
					notifyDataSetChanged();
					return;
				}
			}
			processes.add(process);
			notifyDataSetChanged();
		}

		public void setProcesses(ArrayList<ProcessInfo> processes) {
			this.processes.clear();
			this.processes.addAll(processes);
			notifyDataSetChanged();
		}

		/**
		 * Builds a new list, but its ProcessInfo objects are the same ones the adapter holds.
		 */
		public ArrayList<ProcessInfo> getSelectedProcesses() {
			ArrayList<ProcessInfo> result = new ArrayList<ProcessInfo>();
			for (int index = 0; index < processes.size(); index++) {
				if (processes.get(index).checked) {
					result.add(processes.get(index));
				}
			}
			return result;
		}

		public ArrayList<ProcessInfo> getProcesses() {
			return processes;
		}

		/**
		 * Also hides the select-all header whenever the list is empty, because the list view calls
		 * getCount on each refresh.
		 */
		@Override
		public int getCount() {
			if (processes.size() == 0) {
				selectAllLayout.setVisibility(View.GONE);
			} else {
				selectAllLayout.setVisibility(View.VISIBLE);
			}
			return processes.size();
		}

		@Override
		public Object getItem(int position) {
			return processes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through the holder. A recycled row's pending icon load is cancelled so
		 * that a late result does not land on the wrong row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProcessViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_process_manager,
						null);
				viewHolder = new ProcessViewHolder();
				viewHolder.nameView = convertView
						.findViewById(R.id.tv_name);
				viewHolder.sizeView = convertView
						.findViewById(R.id.tv_size);
				viewHolder.checkBox = convertView
						.findViewById(R.id.cb_enable);
				viewHolder.iconView = convertView
						.findViewById(R.id.iv_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProcessViewHolder) convertView.getTag();
				if (viewHolder.iconTask != null) {
					viewHolder.iconTask.cancel(true);
				}
			}
			final ProcessInfo info = processes.get(position);
			viewHolder.nameView.setText(info.name);
			viewHolder.sizeView.setText(info.sizeText);
			// With no cached icon, the default icon shows while the package manager loads the real
			// one off the main thread. onPostExecute stores it on the ProcessInfo, so later binds
			// of that row skip the load.
			if (info.icon != null) {
				viewHolder.iconView.setImageDrawable(info.icon);
			} else {
				viewHolder.iconView.setImageDrawable(defaultIcon);
				viewHolder.iconTask = new AsyncTask<ProcessViewHolder, Void, Drawable>() {

					private ProcessViewHolder viewHolder;

					@Override
					protected Drawable doInBackground(ProcessViewHolder... params) {
						viewHolder = params[0];
						Drawable drawable = null;
						try {
							drawable = packageManager
									.getApplicationIcon(info.packageName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							drawable = defaultIcon;
						}
						return drawable;
					}

					@Override
					protected void onPostExecute(Drawable result) {
						info.icon = result;
						viewHolder.iconView.setImageDrawable(result);
					}
				};
				viewHolder.iconTask.execute(viewHolder);
			}
			viewHolder.checkBox.setChecked(info.checked);
			// Flips the row's own flag and refreshes the header box from every row. The list is
			// not redrawn, since the tapped checkbox already shows the new state.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					info.checked = !info.checked;
					if (info.checked) {
						boolean all = true;
						for (int index = 0; index < processes.size(); index++) {
							ProcessInfo process = processes.get(index);
							if (!process.checked) {
								all = false;
							}
						}
					}
					updateSelectAllState(processes);
				}
			});
			return convertView;
		}

		private class ProcessViewHolder {
			private TextView nameView;
			private TextView sizeView;
			private CheckBox checkBox;
			private ImageView iconView;
			AsyncTask<ProcessViewHolder, Void, Drawable> iconTask;
		}

	}

	/**
	 * Holds the result sequence. showResultAnimation runs on the main thread; when the panel has
	 * slid in, it starts this thread, whose run waits for the ad and then posts to animHandler.
	 * CleanResultReceiver builds a new instance for each broadcast, so each thread starts only
	 * once.
	 */
	class AccelerationAnimThread extends Thread {

		public void showResultAnimation() {
			// Starts the ad load that run waits on through adLoaded.
			loadAdWithCallback("4734");
			resultLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.in_from_bottom_no_alpha);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					superListLayout.setVisibility(View.INVISIBLE);
					animateCleanIcon();
					// Starts this thread only after the result panel is fully in view, so the
					// minimum 3 s wait is counted from that point.
					start();
				}
			});
			resultLayout.startAnimation(animation);
		}

		/**
		 * Built while the thread object is created on the main thread in CleanResultReceiver, so
		 * it is bound to the main looper and its messages run there.
		 */
		Handler animHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Acts only when a load ended with an ad: Back is blocked, and after 2000 ms
					// message 3 slides the ad in. A failed load leaves the result panel as it is.
					if (!adFailed && adLoaded) {
						backKeyEnabled = true;
						animHandler.sendEmptyMessageDelayed(3, 2000);
					}

					break;
				case 3:
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.in_from_bottom);
					animation.setDuration(350);
					animation.setInterpolator(new DecelerateInterpolator());
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							backKeyEnabled = false;
						}
					});
					// Swaps the result text block for the ad panel. Back stays blocked until the
					// slide-in animation ends.
					resultContainer.setVisibility(View.GONE);
					adLayout.setVisibility(View.VISIBLE);
					adLayout.startAnimation(animation);
					break;

				default:
					break;
				}
			}

		};

		/**
		 * Chains three moves. First the icon rises from below over 700 ms, starting at an offset
		 * of its bottom plus 3 times its height. After 300 ms it shoots up by its bottom with
		 * overshoot over 600 ms. After 500 ms it rises from below again. Example: bottom 400 px
		 * and height 100 px give a start 700 px below. fillAfter keeps each end position.
		 */
		public void animateCleanIcon() {
			TranslateAnimation translateAnimation = new TranslateAnimation(0,
					0, cleanResultIcon.getBottom()
							+ cleanResultIcon.getHeight() * 3, 0);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(700);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					TranslateAnimation translateAnimation = new TranslateAnimation(
							0, 0, 0, -(cleanResultIcon.getBottom()));
					translateAnimation.setDuration(600);
					translateAnimation.setStartOffset(300);
					translateAnimation
							.setInterpolator(new AnticipateOvershootInterpolator(
									1.2f));
					translateAnimation.setFillAfter(true);
					translateAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									TranslateAnimation translateAnimation = new TranslateAnimation(
											0,
											0,
											cleanResultIcon.getBottom()
													+ cleanResultIcon
															.getHeight() * 3, 0);
									translateAnimation.setFillAfter(true);
									translateAnimation.setDuration(700);
									translateAnimation.setStartOffset(500);
									cleanResultIcon
											.startAnimation(translateAnimation);
								}
							});
					cleanResultIcon.startAnimation(translateAnimation);
				}
			});
			cleanResultIcon.startAnimation(translateAnimation);
		}

		/**
		 * Polls adLoaded every 300 ms, at most 30 times (about 9 s). It then sends message 0,
		 * delayed so that at least 3 s pass from the start of the wait. Example: an ad ready after
		 * 1200 ms gives a 1800 ms delay; a wait that runs out at about 9000 ms gives no delay.
		 */
		@Override
		public void run() {
			super.run();
			int count = 0;

			long start = System.currentTimeMillis();
			while (!adLoaded) {
				count++;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (count >= 30) {
					break;
				}
			}
			long duration = 3000 - (System.currentTimeMillis() - start);
			duration = duration > 0 ? duration : 0;
			animHandler.sendEmptyMessageDelayed(0, duration);
		}

	}

	/**
	 * Creates the loader lazily. The same loader is shared with loadAdWithCallback and destroyed
	 * in onDestroy.
	 */
	public void loadAd(String adId) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.preload(adId, fullScreenAd ? 6 : 1);
	}

	public void loadAdWithCallback(String adId) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.loadNative(adId, fullScreenAd ? 6 : 1, new NativeAdLoader.NativeLoadListener() {

			@Override
			public void onClick(Campaign campaign) {
				EventTracker.trackEvent(context, EventTracker.pageSuperClean,
						EventTracker.eventClick, "\u5e7f\u544a");
				// An ad click closes the screen only when the single-ad layout is showing.
				if (singleAdLayout.getVisibility() == View.VISIBLE) {
					finish();
				}
			}

			@Override
			public void onError(String adId) {
				// A failed load still sets adLoaded, so the waiting thread stops polling early.
				adFailed = true;
				adLoaded = true;
			}

			@Override
			public void onLoaded(List<Campaign> campaigns, int showAdLogo) {
				if (campaigns != null && campaigns.size() > 0) {
					EventTracker.trackEvent(context,
							EventTracker.pageSuperClean,
							EventTracker.eventShow, "\u5e7f\u544a");
					// One campaign fills the single-ad layout; several campaigns go to the list
					// adapter instead.
					if (campaigns.size() == 1) {
						Campaign campaign = campaigns.get(0);
						if (campaign.getBigDrawable() != null) {
							Bitmap header = BitmapUtils.createStackedPhotoFrame(
									context, BitmapUtils.drawableToBitmap(
											context, campaign.getBigDrawable()));
							adImage.setImageBitmap(header);
							adLoaded = true;
							adFailed = false;
						} else {
							// Both the return value and the callback are handled. Whichever
							// delivers a bitmap sets the framed image and marks the ad ready, and
							// a null bitmap in the callback marks the load as failed.
							Bitmap bitmap = ImageLoader.getInstance(context).loadBitmap(campaign.getImageUrl(), new ImageLoader.BitmapCallback() {

								@Override
								public void onBitmapLoaded(Bitmap bitmap, String url) {
									if (bitmap != null) {
										Bitmap header = BitmapUtils.createStackedPhotoFrame(
												context, bitmap);
										adImage.setImageBitmap(header);
										adLoaded = true;
										adFailed = false;
									} else {
										adLoaded = true;
										adFailed = true;
									}
								}
							});
							if (bitmap != null) {
								Bitmap header = BitmapUtils.createStackedPhotoFrame(
										context, bitmap);
								adImage.setImageBitmap(header);
								adLoaded = true;
								adFailed = false;
							}
						}

						if (campaign.getIconDrawable() != null) {
							adIcon.setImageDrawable(campaign.getIconDrawable());
						} else {
							ImageLoader.displayImage(context, adIcon,
									campaign.getIconUrl());
						}


						adTitle.setText(campaign.getAppName());
						adContent.setText(campaign.getAppDesc());
						// type 3 campaigns carry a Facebook native ad
						if (campaign.getType() == 3) {
							if (TextUtils.isEmpty(campaign.getAdCall())) {
								adClickText.setText(R.string.btn_learn_more);
							} else {
								adClickText.setText(campaign.getAdCall());
							}
							RelativeLayout adChoicesView = findViewById(R.id.rl_facebook_adchoicesview_signle);
							AdChoicesHelper.showAdChoices(context, adChoicesView,  (NativeAd) campaign.getNativead());
						} else {
							adClickText.setText(R.string.btn_get_it_now);
						}
						// When the cloud setting allows it, the whole ad panel is clickable.
						// Otherwise only the icon, image and texts are, and the panel gets a click
						// listener that does nothing. The button text is registered in both cases.
						List<View> views = new ArrayList<View>();
						if (CloudConfig
								.isAdClickAreaEnabled(context)) {
							views.add(adLayout);
						} else {
							views.add(adIcon);
							views.add(adImage);
							views.add(adContent);
							views.add(adTitle);
							adLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
						}
						views.add(adClickText);
						adLoader.registerView(adClickText,
								views, campaign);
					} else {
						// For several campaigns, the list view replaces the single layout, and the
						// ad counts as ready at once.
						adListView.setVisibility(View.VISIBLE);
						singleAdLayout.setVisibility(View.GONE);
						AdListAdapter adapter = new AdListAdapter(context,
								campaigns, adLoader);
						adListView.setAdapter(adapter);
						adLoaded = true;
						adFailed = false;
					}
				} else {
					// A null or empty campaign list counts as a failed load.
					adFailed = true;
					adLoaded = true;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Follows the popup's dismissAction. 1 ignores Back, 2 closes this screen and hides the
		// popup, and any other value is the normal Back.
		if (AccelerationPopupWindow.getInstance().dismissAction == 1) {

		} else if (AccelerationPopupWindow.getInstance().dismissAction == 2) {
			finish();
			AccelerationPopupWindow.getInstance().hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tracks the event after startAcceleration, including when nothing was ticked.
		case R.id.fl_super_acceleration_bt:
			startAcceleration();
			EventTracker.trackEvent(context, EventTracker.pageSuperClean,
					EventTracker.eventClick, "\u6e05\u7406");
			break;
		case R.id.cb_all_enable:
			toggleSelectAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one ProcessInfo per package, first from running processes and then from running
	 * services, summing PSS over each package's pids. It skips this app, system apps that have not
	 * been updated, and new packages that CleanTimeUtils does not report as due.
	 */
	class ProcessScanThread extends Thread {

		/**
		 * Pids already seen. The service pass uses it to skip services whose process the first
		 * pass already handled.
		 */
		private ArrayList<Integer> scannedPids = new ArrayList<Integer>();

		/**
		 * Returns total PSS for a single pid, which Debug.MemoryInfo reports in kilobytes.
		 */
		private int getProcessPss(ActivityManager activityManager, int pid) {
			Debug.MemoryInfo[] pids = activityManager
					.getProcessMemoryInfo(new int[] { pid });
			return pids[0].getTotalPss();
		}

		@Override
		public void run() {
			super.run();
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			PackageManager pm = getPackageManager();
			List<ActivityManager.RunningAppProcessInfo> runningList = mActivityManager
					.getRunningAppProcesses();

			// Asks for at most 100 running services.
			List<ActivityManager.RunningServiceInfo> serviceInfos = mActivityManager
					.getRunningServices(100);
			ArrayList<ProcessInfo> checkedList = new ArrayList<ProcessInfo>();
			ArrayList<ProcessInfo> uncheckedList = new ArrayList<ProcessInfo>();

			HashMap<String, ProcessInfo> processInfos = new HashMap<String, ProcessInfo>();

			// Whitelisted packages whose entry is checked are still listed, but start unchecked
			// and are flagged system.
			ArrayList<WhiteProcess> whiteList = WhitelistDao.getInstance()
					.getProcesses(context);
			ArrayList<String> whiteString = new ArrayList<String>();
			for (WhiteProcess t : whiteList) {
				whiteString.add(t.packageName);
			}

			for (int index = 0; index < runningList.size() && !destroyed; index++) {
				ActivityManager.RunningAppProcessInfo app = runningList.get(index);
				boolean whiteCheck = false;
				boolean selected = false;
				if (app.pkgList != null && app.pkgList.length != 0) {
					// Only the first package of a shared process is considered.
					String pkg = app.pkgList[0];
					if (!pkg.equals(getPackageName())) {
						ApplicationInfo appInfo = null;
						try {
							appInfo = pm.getApplicationInfo(
									pkg, 0);
							// Keeps user-installed apps, and system apps that have received an
							// update.
							if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
									|| (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
								selected = true;
								if (whiteString.contains(pkg)) {
									int w = whiteString.indexOf(pkg);
									whiteCheck = whiteList.get(w).checked;
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						// The pid is recorded whether or not the package is kept.
						if (!scannedPids.contains(app.pid)) {
							scannedPids.add(app.pid);
						}

						if (appInfo != null && selected) {
							ProcessInfo processInfo = processInfos.get(pkg);
							if (processInfo != null) {
								processInfo.running = selected;
								// Multiplying by 1000 scales the kilobyte PSS toward bytes for
								// SizeFormatter. Example: 25,000 KB becomes 25,000,000.
								processInfo.memory += getProcessPss(
										mActivityManager, app.pid) * 1000;
								processInfo.sizeText = SizeFormatter
										.formatSizeShort(processInfo.memory);
								processInfo.pids.add(app.pid);
							} else {
								// A new entry is made only for packages that are due for cleaning;
								// otherwise processInfo stays null and nothing is posted.
								if (CleanTimeUtils.isProcessCleanDue(context,
										pkg)) {
									processInfo = new ProcessInfo();
									processInfo.running = selected;
									processInfo.memory = getProcessPss(
											mActivityManager, app.pid) * 1000;
									// A zero-PSS process gets no entry, and continue skips the
									// post and the map insert below.
									if (processInfo.memory == 0) {
										continue;
									}
									processInfo.packageName = pkg;
									processInfo.icon = appInfo
											.loadIcon(pm);
									processInfo.name = appInfo
											.loadLabel(pm).toString();

									processInfo.sizeText = SizeFormatter
											.formatSizeShort(processInfo.memory);
									processInfo.pids.add(app.pid);
									// Checked unless the package has a checked whitelist entry.
									processInfo.checked = !whiteCheck;
									processInfo.system = whiteCheck;
								}
							}
							// Each change is posted at once, so rows appear while scanning
							// continues. The handler and the map share the same object, so later
							// additions change a row the adapter already holds.
							if (processInfo != null) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = processInfo;
								resultHandler.sendMessage(msg);
								processInfos.put(pkg, processInfo);
							}
						}
					}
				}
			}

			// Second pass for processes that are found only through their services. It skips empty
			// package names, this app, and pids already seen.
			for (int i = 0; i < serviceInfos.size() && !destroyed; i++) {
				ActivityManager.RunningServiceInfo service = serviceInfos.get(i);
				if (service.service != null) {
					String pkg = service.service.getPackageName();
					if (TextUtils.isEmpty(pkg)
							|| pkg.equals(getPackageName())) {
						continue;
					}
					if (scannedPids.contains(service.pid)) {
						continue;
					}
					scannedPids.add(service.pid);
					boolean selected = false;
					boolean whiteChecked = false;
					ApplicationInfo appInfo = null;
					try {
						appInfo = pm.getApplicationInfo(pkg, 0);
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
								|| (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
							selected = true;
							if (whiteString.contains(pkg)) {
								int w = whiteString.indexOf(pkg);
								whiteChecked = whiteList.get(w).checked;
							}
						}
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					if (appInfo != null && selected) {
						ProcessInfo processInfo = processInfos.get(pkg);
						if (processInfo != null) {
							processInfo.running = selected;
							processInfo.memory += getProcessPss(
									mActivityManager, service.pid) * 1000;
							processInfo.sizeText = SizeFormatter
									.formatSizeShort(processInfo.memory);
							processInfo.pids.add(service.pid);
						} else {
							if (CleanTimeUtils
									.isProcessCleanDue(context, pkg)) {
								processInfo = new ProcessInfo();
								processInfo.running = selected;
								processInfo.memory = getProcessPss(
										mActivityManager, service.pid) * 1000;
								if (processInfo.memory == 0) {
									continue;
								}
								processInfo.packageName = pkg;
								processInfo.icon = appInfo
										.loadIcon(pm);
								processInfo.name = appInfo
										.loadLabel(pm).toString();

								processInfo.sizeText = SizeFormatter
										.formatSizeShort(processInfo.memory);
								processInfo.pids.add(service.pid);
								processInfo.checked = !whiteChecked;
								processInfo.system = whiteChecked;
							}
						}
						if (processInfo != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = processInfo;
							resultHandler.sendMessage(msg);
							processInfos.put(pkg, processInfo);
						}
					}
				}
			}

			// Splits the final map by checked state and sorts each group, giving the same order
			// loadProcessList builds.
			Iterator<String> processIterator = processInfos.keySet().iterator();
			while (processIterator.hasNext()) {
				String key = processIterator.next();
				ProcessInfo process = processInfos.get(key);
				if (process.checked) {
					checkedList.add(process);
				} else {
					uncheckedList.add(process);
				}
			}

			Collections.sort(checkedList);
			Collections.sort(uncheckedList);
			ArrayList<ProcessInfo> result = new ArrayList<ProcessInfo>();
			result.addAll(checkedList);
			result.addAll(uncheckedList);

			// Message 1 carries the full sorted list and replaces the adapter's rows.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Built as an activity field on the main thread, so its handling runs there. Message 0 adds or
	 * updates one row; message 1 installs the final list, or shows the empty layout when the list
	 * is empty.
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				emptyLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				ProcessInfo result = (ProcessInfo) msg.obj;
				processAdapter.updateOrAddProcess(result);
				updateSelectAllState(processAdapter.getProcesses());

				break;
			}

			case 1:
				ArrayList<ProcessInfo> result = (ArrayList<ProcessInfo>) msg.obj;
				if (result != null && result.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					processAdapter.setProcesses(result);
					updateSelectAllState(processAdapter.getProcesses());
					accelerateButton.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.in_from_bottom_no_alpha);
					animation.setDuration(250);
					accelerateButton.startAnimation(animation);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Without from_window, it builds the list and loads processes. With from_window, no adapter is
	 * set up; after the first layout pass it shows the result panel with the intent's count, which
	 * is 0 when missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_acceleration);
		BannerUtils.showBannerWithBack(activity,
				R.string.activity_super_acceleration);
		EventTracker.trackEvent(context, EventTracker.pageSuperClean,
				EventTracker.eventShow, "\u8d85\u5f3a\u6e05\u7406");
		if (!getIntent().getBooleanExtra("from_window", false)) {
			processListView = findViewById(R.id.lv_super_acceleration);
			processAdapter = new ProcessListAdapter(
					new ArrayList<ProcessInfo>());
			processListView.setAdapter(processAdapter);
			loadProcessList();
		} else {
			DebugLog.logError(currentPageName,
					"from_window from_window from_window from_window");
			superListLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The name of the remove method changed at API 16, so the call is
							// picked by version.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								superListLayout.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								superListLayout.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
							resultLayout.setVisibility(View.VISIBLE);
							superListLayout.setVisibility(View.GONE);
							cleanResultText.setText(context.getString(
									R.string.super_clean_app_count, ""
											+ getIntent().getIntExtra("count",
													0)));
						}
					});

		}
		// Both receivers are registered on each create and unregistered in onDestroy.
		registerCleanReceiver();
		registerReceiver(homeKeyReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Clears both preference flags, unregisters the receivers and destroys the ad loader. Setting
	 * destroyed makes a running scan stop at its next loop test.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug(currentPageName, "onDestroy");
		PreferenceUtils.putBoolean(context, "super_run", false);
		if (cleanResultReceiver != null){
		unregisterReceiver(cleanResultReceiver);
		}
		unregisterReceiver(homeKeyReceiver);
		PreferenceUtils
				.putBoolean(context, "auxiliaryIsrunnig", false);
		if (adLoader != null) {
			adLoader.destroy();
		}
		destroyed = true;
	}

	/**
	 * The START_ANIM action runs the result sequence only while super_run is true, meaning between
	 * onStart and onStop. Any other action, here the stop-finished broadcast, writes the
	 * stopped-app count.
	 */
	class CleanResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.logDebug(currentPageName,
					"MyReceiver action: " + intent.getAction());
			if (intent.getAction().equals(
					AppConstants.FORCE_STOP_OVER_START_ANIM_ACTION)) {
				if (PreferenceUtils.getBooleanOrFalse(
						SuperAccelerationActivity.this.context, "super_run")) {
					AccelerationAnimThread animThread = new AccelerationAnimThread();
					animThread.showResultAnimation();
				}
			} else {
					cleanResultText.setText(SuperAccelerationActivity.this.context.getString(
							R.string.super_clean_app_count,
							""
									+ intent.getIntExtra("count",
													0)));
					// Empties the list once cleaning has finished. The count comes from the
					// broadcast and defaults to 0. Opened from the window, the screen has no list.
					if (processAdapter != null) {
						processAdapter.clearProcesses();
					}
			}
		}

	}

	/**
	 * The close-system-dialogs broadcast carries a reason extra. The home key and the recent-apps
	 * key both clear super_run, so a result broadcast that arrives while the screen is being left
	 * starts no animation.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					DebugLog.logInfo("home:", SYSTEM_HOME_KEY);
					PreferenceUtils.putBoolean(
							SuperAccelerationActivity.this.context, "super_run",
							false);
				} else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
					DebugLog.logInfo("home:", SYSTEM_RECENT_APPS);
					PreferenceUtils.putBoolean(
							SuperAccelerationActivity.this.context, "super_run",
							false);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only while backKeyEnabled is set, meaning during the wait before the ad
		// panel and its slide-in.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyEnabled) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.logDebug(currentPageName, "onPause");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch with from_window switches an existing screen to the result panel and shows
		// the new intent's count.
		if (intent.getBooleanExtra("from_window", false)) {
			resultLayout.setVisibility(View.VISIBLE);
			superListLayout.setVisibility(View.GONE);
			cleanResultText.setText(context.getString(
					R.string.super_clean_app_count, ""
							+ intent.getIntExtra("count", 0)));
		}
	}

	@Override
	protected void onResume() {
		// Hides the mask window, which the isMaskTips start of the service may have shown, before
		// resuming.
		MaskWindow.getInstance().hide();
		super.onResume();
		DebugLog.logDebug(currentPageName, "onResume");
		// After a trip to accessibility settings, retries startAcceleration once. It does so only
		// if the service is now on and the popup's dismissAction is 0.
		if (accessibilityRequested) {
			accessibilityRequested = false;
			if (isAccessibilityServiceEnabled()) {
				if (AccelerationPopupWindow.getInstance().dismissAction == 0) {
					startAcceleration();
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.logDebug(currentPageName, "onStart");
		// super_run stays true only while the screen is started; CleanResultReceiver reads it to
		// decide whether to animate.
		PreferenceUtils.putBoolean(context, "super_run", true);
		if (getIntent().getBooleanExtra("from_window", false)) {
			resultLayout.setVisibility(View.VISIBLE);
			superListLayout.setVisibility(View.GONE);
			cleanResultText.setText(context.getString(
					R.string.super_clean_app_count, ""
							+ getIntent().getIntExtra("count", 0)));
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		DebugLog.logDebug(currentPageName, "onStop");
		// Clearing super_run here stops result animations while the screen is not visible.
		PreferenceUtils.putBoolean(context, "super_run", false);
	}

}
