/*
 * Scans running app processes and services, lists the ones that may be stopped with their memory
 * use, and kills the checked packages behind a "cooling" animation that counts the shown CPU
 * temperature down. It then slides in a native ad once one has loaded. initViews starts the scan
 * sweep, a RAM probe thread and ScanThread, which posts code 0 to uiHandler for each entry and
 * code 1 with the final list. Code 1 fills ProcessAdapter and schedules code 4 two seconds later;
 * code 4 either shows the finished screen or reveals the list. The clear button or an auto-clean
 * starts CleanThread, whose run posts code 2 at least three seconds after it begins, and code 2
 * may schedule the ad reveal (code 3). selectedProcesses, the adLoaded/adFailed flags, the
 * destroyed flag and the "last_tempture_cool_time" preference are shared between the UI thread,
 * the worker threads and the ad callbacks.
 */
package com.vellelix.cleanmyphone.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.MainCleanActivity;
import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.adapter.AdListAdapter;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.dialog.JunkFileDialog;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.model.WhiteProcess;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.CleanTimeUtils;
import com.vellelix.cleanmyphone.utils.ColorUtils;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.CpuTemperatureReader;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.MemoryUtils;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.utils.ToastUtils;
import com.vellelix.cleanmyphone.view.FlowerView;
import com.vellelix.cleanmyphone.view.RippleView;
import com.vellelix.cleanmyphone.view.ShineTextView;
import com.vellelix.cleanmyphone.view.SizeTextView;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TemptureActivity extends BaseActivity implements OnClickListener {

	/**
	 * Drives rotateTask every four seconds; updateSuperCleanCount cancels and replaces it, and
	 * onDestroy cancels it.
	 */
	private Timer rotateTimer;

	private static final int STATE_READY = 1;

	private RelativeLayout frameLayout;
	private RelativeLayout bannerLayout;
	private LinearLayout rootLayout;
	private RelativeLayout scanLayout;
	private LinearLayout cleanResultLayout;
	private TextView cleanResultDesc;
	private RippleView rippleView;
	private ProgressBar scanProgress;
	private LinearLayout scanContainer;
	private View resultView;
	private View resultLayout;
	private TextView cleanResultText;
	private ImageView cpuBgBlue;
	private TextView scanSizeText;
	private ImageView cleanResultImage;
	private ImageView cleanResultCheck;
	private SizeTextView cleanResultSize;
	private View progressView;
	private ImageView cpuScan;
	/**
	 * Final ordered list built by ScanThread: checked entries first, then unchecked ones, each
	 * group sorted. It is handed to the adapter in message 1, and from then on the adapter holds
	 * this same list object.
	 */
	private ArrayList<ProcessInfo> allProcesses;

	private ImageView adImage;
	private ImageView adIcon;
	private TextView adTitle;
	private TextView adContent;
	private ShineTextView adClickText;
	private ListView adListView;
	/**
	 * True once an ad request has finished, whether it succeeded or failed; adFailed tells the two
	 * apart. The ad is revealed only when adLoaded is true and adFailed is false. The ad callbacks
	 * write these flags, and CleanThread polls them from its own thread.
	 */
	private boolean adLoaded;
	private boolean adFailed;
	private CheckBox selectAllBox;
	/**
	 * Packages counted for the super-clean label. ScanThread fills it with every checked entry;
	 * afterwards the checkbox and select-all clicks add or remove only entries whose running flag
	 * is false.
	 */
	private ArrayList<ProcessInfo> selectedProcesses;
	/**
	 * Sum of memory of the checked entries. ScanThread accumulates it as it finds entries, and
	 * updateTotalSize recomputes it from the adapter list.
	 */
	private long selectedTotalSize;
	private ListView processListView;
	private FrameLayout clearButton;
	private View adLayout;

	/**
	 * Set in onDestroy; ScanThread checks it before each process and service so the scan stops
	 * after the screen is gone.
	 */
	private boolean destroyed;
	private View singleAdLayout;
	/**
	 * Fahrenheit reading taken in initAdViews; the cooling countdown subtracts from it.
	 */
	private int totalTemperature;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * While true, onKeyDown swallows the back key. It is set just before the delayed ad reveal
	 * (code 3) is scheduled and cleared when the slide-in animation ends.
	 */
	private boolean blockBack;
	/**
	 * From the "from_notify" intent extra. It enables the automatic clean in message 4 and makes
	 * finish reopen MainCleanActivity.
	 */
	private boolean fromNotify;
	private long ramMax;
	private long ramUsed;
	private TimerTask rotateTask;
	/**
	 * Picks the campaign count passed to the ad loader: 6 when true, 1 otherwise.
	 */
	private boolean fullAdMode;
	private NativeAdLoader adLoader;

	private FlowerView flowerView;

	private ProcessAdapter processAdapter;

	/**
	 * selectedProcesses exists before any callback runs, because ScanThread and the click handlers
	 * add to it without a null check.
	 */
	public TemptureActivity() {
		selectedProcesses = new ArrayList<ProcessInfo>();
	}

	/**
	 * Binds the views, starts the scan sweep, then starts a thread that samples RAM and
	 * ScanThread, which enumerates processes. The ad views and temperature reading come next. If a
	 * cool ran less than 300000 ms (five minutes) ago, loadNativeAd loads and binds an ad right
	 * away, because the result screen will appear at once. Otherwise loadAd only preloads one for
	 * the later clean.
	 */
	@Override
	public void initViews() {
		progressView = findViewById(R.id.view_cpu_tempture_progress);
		rippleView = findViewById(R.id.ripple_view);
		frameLayout = findViewById(R.id.frameLayout);
		scanLayout = findViewById(R.id.scan_layout);
		bannerLayout = findViewById(R.id.banner_layout);
		rootLayout = findViewById(R.id.root_layout);
		// The banner stays hidden until the result screen shows or a clean starts.
		bannerLayout.setVisibility(View.INVISIBLE);
		cpuBgBlue = findViewById(R.id.cpu_bg_blue);
		cpuScan = findViewById(R.id.cpu_scan);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		startScanAnimation();

		selectAllBox = findViewById(R.id.cb_all_enable);
		clearButton = findViewById(R.id.fl_clear_process_bt);
		// Stays disabled until message 1 delivers a non-empty list.
		clearButton.setEnabled(false);
		clearButton.setOnClickListener(this);

		processListView = findViewById(R.id.lv_process_manager);
		allProcesses = new ArrayList<ProcessInfo>();
		// The adapter starts with its own empty list so message-0 updates can append entries as
		// the scan proceeds; message 1 swaps in allProcesses.
		processAdapter = new ProcessAdapter(context,
				new ArrayList<ProcessInfo>());
		processListView.setAdapter(processAdapter);

		scanContainer = findViewById(R.id.ll_scan);
		resultView = findViewById(R.id.ll_result);
		cleanResultImage = findViewById(R.id.iv_clean_result);
		cleanResultCheck = findViewById(R.id.iv_clean_result_gou);
		cleanResultSize = findViewById(R.id.tv_clean_result_1);
		cleanResultDesc = findViewById(R.id.tv_clean_result_1_des);
		cleanResultLayout = findViewById(R.id.ll_clean_result_1);
		cleanResultText = findViewById(R.id.tv_clean_result_2);
		scanSizeText = findViewById(R.id.tv_scan_size);
		scanProgress = findViewById(R.id.pb_scan);
		// Used RAM is total minus available. The percentage is computed only for the log: with 4
		// GB total and 1 GB available it is 3 * 100 / 4 = 75.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long ramMax = MemoryUtils.getTotalMemory();
				long ramAva = MemoryUtils.getAvailableMemory(context);
				TemptureActivity.this.ramMax = ramMax;
				ramUsed = ramMax - ramAva;
				int pg = (int) ((ramMax - ramAva) * 100 / ramMax);
				DebugLog.logInfo(currentPageName,
						"ramMax: " + SizeFormatter.formatSizeShort(ramMax));
				DebugLog.logInfo(currentPageName,
						"ramAva: " + SizeFormatter.formatSizeShort(ramAva));
				DebugLog.logInfo(currentPageName, "ramProgress: " + pg);
			}
		}).start();

		new ScanThread().start();
		initAdViews();
		// The same five-minute window is checked again in message 4 to choose between the result
		// screen and the list.
		if (System.currentTimeMillis()
				- PreferenceUtils.getLongOrZero(this,
						"last_tempture_cool_time") < 300000) {
			loadNativeAd("4734");
		} else {
			loadAd("4734");
		}
	}

	/**
	 * Maps the checked count onto the select-all box in three states. None checked gives unchecked
	 * and not selected. All checked gives checked. A mix gives unchecked but selected, which marks
	 * partial selection. An empty list satisfies the first test (0 == 0), so the box clears.
	 */
	private void updateSelectAllState(ArrayList<ProcessInfo> processes) {
		int ions = 0, uions = 0;
		for (ProcessInfo p : processes) {
			if (p.checked) {
				ions++;
			} else {
				uions++;
			}
		}
		if (ions == 0 && uions == processes.size()) {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
		} else if (uions == 0 && ions == processes.size()) {
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);
		} else {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(true);
		}
	}

	/**
	 * Linear search of selectedProcesses by package name rather than by object identity.
	 */
	private Boolean isProcessSelected(String packageName) {
		Boolean r = false;
		for (int i = 0; i < selectedProcesses.size(); i++) {
			if (packageName.equals(selectedProcesses.get(i).packageName)) {
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * Shows the finished screen without cleaning. It is used when the scan found nothing or a cool
	 * ran within five minutes: the check mark replaces the scan icon, the "just cooled" text shows
	 * and the background fades to the finish color.
	 */
	private void showResult() {
		cleanResultImage.setVisibility(View.GONE);
		cleanResultCheck.setVisibility(View.VISIBLE);
		bannerLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.banner_more).setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		cleanResultLayout.setVisibility(View.GONE);
		cleanResultText.setText(R.string.cool_just);
		animateBackgroundColor();
	}

	/**
	 * Runs a one-second 0-to-1 fraction and blends the loading color into the finish color on both
	 * the result view and the root layout; at fraction 0.5 both views show the midpoint color.
	 */
	private void animateBackgroundColor() {
		// 背景色渐变动画
		final int from = context.getResources().getColor(
				R.color.cpu_loadding_color);
		final int to = context.getResources().getColor(
				R.color.cpu_cool_finish_color);
		ValueAnimator va = ValueAnimator.ofFloat(0, 1);
		va.setDuration(1000);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				int color = ColorUtils.blendColors(from, to, fraction);
				resultView.setBackgroundColor(color);
				rootLayout.setBackgroundColor(color);
			}
		});
		va.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		va.start();
	}

	/**
	 * Binds the single-ad and ad-list views and shows the temperature. It must run after initViews
	 * has bound scanSizeText, which it writes.
	 */
	private void initAdViews() {
		resultLayout = findViewById(R.id.ll_result_layout);
		adLayout = findViewById(R.id.ll_ad);
		singleAdLayout = findViewById(R.id.ad_single_layout);
		adListView = findViewById(R.id.lv_ad);

		adImage = findViewById(R.id.iv_image);
		adIcon = findViewById(R.id.iv_icon);
		adTitle = findViewById(R.id.tv_title);
		adContent = findViewById(R.id.tv_content);
		adClickText = findViewById(R.id.tv_click);

		// Read synchronously on the main thread; the value stays fixed and is the starting point
		// of the countdown in CleanThread.
		totalTemperature = new CpuTemperatureReader(TemptureActivity.this)
				.readFahrenheit();
		scanSizeText.setText(String.valueOf(totalTemperature));
	}

	/**
	 * Sizes FlowerView to the display and density, then loads its bitmaps and particles. It starts
	 * a Timer that posts a message every 10 ms after a 200 ms delay. The Timer thread never
	 * touches the view: flowerHandler receives the message on the main thread and calls redraw.
	 */
	private void initFlowerView() {
		flowerView = findViewById(R.id.flowerview);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		flowerView.configure(screenWidth, screenHeight, density);
		flowerView.loadBitmaps();
		flowerView.initParticles();
		// onDestroy cancels this timer and removes pending redraw messages.
		flowerTimer = new Timer();
		flowerTask = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				flowerHandler.sendMessage(message);
			}
		};
		flowerTimer.schedule(flowerTask, 200, 10);
	}

	/**
	 * Flips every entry together. If none is checked, all become checked and the box is checked;
	 * otherwise, including a mixed list, all are cleared and the box is unchecked. The select-all
	 * listener reads isChecked afterwards, so the box state set here decides the final pass. An
	 * empty list counts as "none checked" and leaves the box checked.
	 */
	private void toggleSelectAll() {
		int ions = 0;
		int uions = 0;

		ArrayList<ProcessInfo> processes = processAdapter.getProcesses();
		for (ProcessInfo p : processes) {
			if (!p.checked) {
				uions++;
			} else {
				ions++;
			}
		}
		boolean select = false;
		if (uions == processes.size()) {
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);

			select = true;
		} else if (ions == processes.size()) {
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
	 * Cancels any previous timer and task so only one rotation runs. When selectedProcesses is not
	 * empty, it shows the app-count label and starts a new timer at a fixed 4000 ms rate. When the
	 * list is empty, the label's visibility is left as it was.
	 */
	@SuppressLint("StringFormatMatches")
	private void updateSuperCleanCount() {
		try {
			if (rotateTask != null) {
				rotateTask.cancel();
			}

			if (rotateTimer != null) {
				rotateTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (selectedProcesses.size() > 0) {
			LinearLayout superCleanLayout = findViewById(R.id.ll_super_clean);
			TextView appCountText = findViewById(R.id.tv_super_app_count);
			appCountText
					.setText(getString(R.string.apps_count_temp,
							selectedProcesses.size()));
			superCleanLayout.setVisibility(View.VISIBLE);

			rotateTask = new TimerTask() {

				private int index = 0;

				@Override
				public void run() {
					// The index cycles through 0..count-1; with count 3 it goes 0, 1, 2, 0. The
					// check before the increment resets it if the list shrank under it.
					int count = selectedProcesses.size();
					if (count > 0) {
						if (index == count) {
							index = 0;
						}
						index++;
						if (index == count) {
							index = 0;
						}
					}
				}
			};
			rotateTimer = new Timer();
			rotateTimer.scheduleAtFixedRate(rotateTask, 0, 4 * 1000);
		}
	}

	/**
	 * Background enumeration of running processes and then running services, merged per package
	 * into ProcessInfo entries.
	 */
	class ScanThread extends Thread {

		/**
		 * Process ids already counted. The service pass skips any service whose pid was seen, so
		 * memory shared with a process entry is not added twice.
		 */
		private ArrayList<Integer> pids;

		public ScanThread() {
			pids = new ArrayList<Integer>();
		}

		/**
		 * Asks ActivityManager for one pid's memory info and returns its total PSS in kilobytes.
		 * Callers multiply by 1000 to feed SizeFormatter a byte-scale value: 20480 kB becomes
		 * 20,480,000.
		 */
		private int getProcessPss(ActivityManager am, int pid) {
			int pss = 0;
			int[] myMempid = new int[] { pid };
			Debug.MemoryInfo memoryInfos[] = am.getProcessMemoryInfo(myMempid);
			pss = memoryInfos[0].getTotalPss();
			return pss;
		}

		@Override
		public void run() {
			super.run();

			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			PackageManager packageManger = getPackageManager();
			List<RunningAppProcessInfo> processes = activityManager
					.getRunningAppProcesses();
			List<RunningServiceInfo> services = activityManager
					.getRunningServices(100);
			ArrayList<ProcessInfo> checkedProcesses = new ArrayList<ProcessInfo>();
			ArrayList<ProcessInfo> uncheckedProcesses = new ArrayList<ProcessInfo>();
			HashMap<String, ProcessInfo> outputList = new HashMap<String, ProcessInfo>();

			// Whitelist entries are matched by position: whitelist.indexOf(name) indexes back into
			// whiteProcesses to read that entry's checked flag.
			ArrayList<WhiteProcess> whiteProcesses = WhitelistDao
					.getInstance().getProcesses(context);
			ArrayList<String> whitelist = new ArrayList<String>();
			for (WhiteProcess whiteProcess : whiteProcesses) {
				whitelist.add(whiteProcess.packageName);
			}

			// Progress bar maximum. Service steps are offset by processes.size(), so both passes
			// share one 1..max range.
			int max = processes.size() + services.size();
			long memorySize = 0;
			for (int i = 0; i < processes.size(); i++) {
				if (destroyed) {
					break;
				}
				RunningAppProcessInfo processInfo = processes.get(i);
				// Processes with no package name are skipped, and the first package in pkgList
				// names the entry.
				if (processInfo.pkgList == null
						|| processInfo.pkgList.length == 0) {
					continue;
				}
				String packageName = processInfo.pkgList[0];
				// This app's own process is never listed or killed.
				if (packageName.equals(getPackageName())) {
					continue;
				}

				boolean runningApp = false;
				boolean systemApp = false;
				ApplicationInfo application = null;
				try {
					application = packageManger.getApplicationInfo(packageName,
							0);
					// runningApp is true for user-installed apps and updated system apps.
					// systemApp really means "not selected by default". A whitelist entry's
					// checked flag decides it when present; otherwise user apps default to false
					// and plain system apps to true.
					if ((application.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
							|| (application.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						runningApp = true;
					}
					if (runningApp) {
						if (whitelist.contains(packageName)) {
							systemApp = whiteProcesses
									.get(whitelist.indexOf(packageName)).checked;
						} else {
							systemApp = false;
						}
					} else {
						if (whitelist.contains(packageName)) {
							systemApp = whiteProcesses
									.get(whitelist.indexOf(packageName)).checked;
						} else {
							systemApp = true;
						}
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// The pid is recorded even when the package lookup failed, so a service on the
				// same pid is skipped later.
				if (!pids.contains(processInfo.pid)) {
					pids.add(processInfo.pid);
				}
				if (application != null) {
					ProcessInfo old = outputList
							.get(packageName);
					ProcessInfo value = null;
					// Another process of a package already listed. Its memory and pid merge into
					// the existing entry, and the totals grow only if that entry is checked.
					if (old != null) {
						old.running = runningApp;
						long memory = getProcessPss(activityManager,
								processInfo.pid) * 1000;
						if (old.checked) {
							memorySize += memory;
							selectedTotalSize += memory;
						}
						old.memory += memory;
						old.sizeText = SizeFormatter.formatSizeShort(old.memory);
						old.pids.add(processInfo.pid);
						value = old;
					} else {
						// A new entry is created only when CleanTimeUtils reports the package as
						// due for cleaning; packages cleaned recently are left out.
						if (CleanTimeUtils.isProcessCleanDue(context,
								packageName)){
							ProcessInfo process = new ProcessInfo();
							process.running = runningApp;
							process.memory = getProcessPss(activityManager,
									processInfo.pid) * 1000;
							// A zero PSS reading drops the entry. The continue skips both the
							// progress message and the map insert.
							if (process.memory == 0) {
								continue;
							}
							process.packageName = packageName;
							process.icon = application
									.loadIcon(packageManger);
							process.name = application.loadLabel(packageManger)
									.toString();
							process.sizeText = SizeFormatter
									.formatSizeShort(process.memory);
							process.pids.add(processInfo.pid);
							// Entries default to checked unless treated as system or whitelisted.
							process.checked = !systemApp;
							process.system = systemApp;
							if (process.checked) {
								memorySize += process.memory;
								selectedTotalSize += process.memory;
							}
							value = process;
						}
					}
					// Sends code 0 with the entry and the running total. formatSize returns number
					// and unit joined by "##", which split turns into the two bundle strings.
					if (value != null) {
						String[] memoryInfo = SizeFormatter.formatSize(
								memorySize).split("##");
						Bundle bundle = new Bundle();
						bundle.putInt("max", max);
						bundle.putInt("progress", i + 1);
						bundle.putString("name", value.name);
						bundle.putString("memory", memoryInfo[0]);
						bundle.putString("unit", memoryInfo[1]);
						Message msg = new Message();
						msg.what = 0;
						msg.setData(bundle);
						msg.obj = value;
						uiHandler.sendMessage(msg);

						outputList.put(packageName, value);
					}
				}
			}
			// Same classification as the process pass. Here the pid is recorded before the lookup,
			// and a service whose package cannot be resolved is skipped outright.
			for (int i = 0; i < services.size(); i++) {
				if (destroyed) {
					break;
				}
				RunningServiceInfo serviceInfo = services.get(i);
				if (serviceInfo.service == null) {
					continue;
				}
				String packageName = serviceInfo.service.getPackageName();
				if (TextUtils.isEmpty(packageName)
						|| packageName.equals(getPackageName())) {
					continue;
				}
				if (pids.contains(serviceInfo.pid)) {
					continue;
				}
				pids.add(serviceInfo.pid);
				boolean runningApp = false;
				ApplicationInfo application = null;
				boolean systemApp = false;
				try {
					application = packageManger.getApplicationInfo(packageName,
							0);
					if ((application.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
							|| (application.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						runningApp = true;
					}
					if (runningApp) {
						if (whitelist.contains(packageName)) {
							systemApp = whiteProcesses
									.get(whitelist.indexOf(packageName)).checked;
						} else {
							systemApp = false;
						}
					} else {
						if (whitelist.contains(packageName)) {
							systemApp = whiteProcesses
									.get(whitelist.indexOf(packageName)).checked;
						} else {
							systemApp = true;
						}
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				if (application == null) {
					continue;
				}

				ProcessInfo value = null;
				ProcessInfo old = outputList
						.get(packageName);
				if (old != null) {
					old.running = runningApp;
					long memory = getProcessPss(activityManager,
							serviceInfo.pid) * 1000;
					if (old.checked) {
						memorySize += memory;
						selectedTotalSize += memory;
					}
					old.memory += memory;
					old.sizeText = SizeFormatter.formatSizeShort(old.memory);
					old.pids.add(serviceInfo.pid);
					value = old;
				} else {
					if (CleanTimeUtils.isProcessCleanDue(context,
							packageName)){
						ProcessInfo process = new ProcessInfo();
						process.running = runningApp;
						process.memory = getProcessPss(activityManager,
								serviceInfo.pid) * 1000;
						if (process.memory == 0) {
							continue;
						}
						process.packageName = packageName;
						process.icon = application.loadIcon(packageManger);
						process.name = application.loadLabel(packageManger)
								.toString();
						process.sizeText = SizeFormatter
								.formatSizeShort(process.memory);
						process.pids.add(serviceInfo.pid);
						process.checked = !systemApp;
						process.system = systemApp;
						if (process.checked) {
							memorySize += process.memory;
							selectedTotalSize += process.memory;
						}
						value = process;
					}
				}
				if (value != null) {
					String[] memoryInfo = SizeFormatter.formatSize(memorySize)
							.split("##");
					Bundle bundle = new Bundle();
					bundle.putInt("max", max);
					// Continues numbering after the process pass: with 10 processes, service i = 0
					// reports progress 11.
					bundle.putInt("progress", processes.size() + i + 1);
					bundle.putString("name", value.name);
					bundle.putString("memory", memoryInfo[0]);
					bundle.putString("unit", memoryInfo[1]);
					Message msg = new Message();
					msg.what = 0;
					msg.setData(bundle);
					msg.obj = value;
					uiHandler.sendMessage(msg);

					outputList.put(packageName, value);
				}
			}

			// Checked entries also go into the shared selectedProcesses; the map order is then
			// replaced by sorting each group.
			Set<String> keys = outputList.keySet();
			for (String key : keys) {
				ProcessInfo p = outputList.get(key);
				if (p.checked) {
					selectedProcesses.add(p);
				}
				if (p.checked) {
					checkedProcesses.add(p);
				} else {
					uncheckedProcesses.add(p);
				}
			}

			// Uses ProcessInfo's own compareTo order within each group, so checked entries stay
			// above unchecked ones in the final list.
			Collections.sort(checkedProcesses);
			Collections.sort(uncheckedProcesses);

			allProcesses.addAll(checkedProcesses);
			allProcesses.addAll(uncheckedProcesses);

			// Code 1 with the final list; an empty list sends the UI straight to the result
			// screen.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = allProcesses;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * One-shot clean. startClean runs on the main thread to set up the UI and then calls start(),
	 * so each instance can be used once; run kills the packages and waits for the ad.
	 */
	class CleanThread extends Thread {

		/**
		 * Picks n in 5..7 with nextInt(3) + 5 and converts it to a Fahrenheit drop m = n * 1.8 +
		 * 32, truncated (n * 10 / 10 is just n in integer math). It animates v from 0 to m over
		 * three seconds, showing totalTemperature - v. For total 104 and n = 6, m = 42: the text
		 * runs from 104 down to 62, and the end text formats k = 62.
		 */
		private void startCountAnimation() {
			final String end = getResources().getString(R.string.cool_clean_f);
			Random r = new Random();
			final int n = r.nextInt(3) + 5;
			final int m = (int) (n * 10 / 10 * 1.8 + 32);
			final int k = totalTemperature - m;

			ValueAnimator n_Animator = ValueAnimator.ofInt(0, m);
			n_Animator.setDuration(3000);
			n_Animator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int v = (Integer) animation.getAnimatedValue();
							v = totalTemperature - v;
							cleanResultSize.setText(v + end);
						}
					});

			n_Animator.addListener(new ValueAnimator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					int fahrenheit = (int) (n * 1.8 + 32);
					cleanResultSize.setText(getResources().getString(
							R.string.cool_clean_2, k)
							+ end);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			n_Animator.start();
		}

		/**
		 * Must run on the main thread because it changes views. It shows the result area, starts
		 * the flower effect and progress sweep, and starts the worker thread and the countdown. It
		 * then stores the cool time, so opening the screen again within five minutes shows the
		 * finished screen instead of a new scan.
		 */
		public void startClean() {
			cleanResultDesc.setVisibility(View.GONE);
			resultView.setVisibility(View.VISIBLE);
			initFlowerView();
			scanContainer.setVisibility(View.INVISIBLE);
			startCleanAnimation();
			start();

			startCountAnimation();

			cleanResultText.setVisibility(View.INVISIBLE);
			PreferenceUtils.putLong(TemptureActivity.this,
					"last_tempture_cool_time", System.currentTimeMillis());
		}

		/**
		 * Bounces progressView between translationY 90 and 360 over 3.5 s, reversing indefinitely
		 * until message 2 hides it.
		 */
		public void startCleanAnimation() {
			progressView.setVisibility(View.VISIBLE);

			ObjectAnimator anim = ObjectAnimator
					.ofFloat(progressView, "translationY", 90, 360)
					.setDuration(3500);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
				}
			});
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(ObjectAnimator.REVERSE);
			anim.start();
		}

		@Override
		public void run() {
			super.run();

			// Works on the adapter's current checked entries; this local list shadows the
			// activity's selectedProcesses field. Each package is killed with
			// killBackgroundProcesses and marked cleaned, so later scans leave it out until it is
			// due again.
			long start = System.currentTimeMillis();
			long now = 0;
			ArrayList<ProcessInfo> selectedProcesses = processAdapter
					.getSelectedProcesses();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			long memorySize = 0;
			for (ProcessInfo process : selectedProcesses) {
				memorySize += process.memory;
				ArrayList<Integer> pids = process.pids;
				for (int pid : pids) {
				}
				activityManager.killBackgroundProcesses(process.packageName);
				CleanTimeUtils.markProcessCleaned(context,
						process.packageName);
			}

			// Waits for the ad request to finish by polling adLoaded every 200 ms, for at most 30
			// rounds, about six seconds.
			int index = 0;
			while (true) {
				if (adLoaded) {
					break;
				}
				index++;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (index >= 30) {
					break;
				}
			}
			// Pads the wait so message 2 arrives no earlier than 3000 ms after run began, matching
			// the countdown. If the work took 1200 ms the delay is 1800 ms; if it took 6000 ms the
			// delay is 0.
			now = System.currentTimeMillis();
			long time = now - start;
			long cp = 3000 - time;
			if (cp < 0) {
				cp = 0;
			}

			Message msg = new Message();
			msg.what = 2;
			msg.obj = memorySize;
			uiHandler.sendMessageDelayed(msg, cp);
		}
	}

	/**
	 * Main-thread dispatcher for the screen's steps: 0 scan progress, 1 scan finished, 2 clean
	 * finished, 3 reveal the ad, 4 transition after the scan. It is created while the activity is
	 * constructed, so it binds to that thread's looper.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Replaces the entry with the same package or appends it, then moves the progress bar
			// using the max and progress sent by ScanThread.
			case 0:
				ProcessInfo p = (ProcessInfo) msg.obj;
				processAdapter.updateProcess(p);
				Bundle data = msg.getData();
				String name = data.getString("name");
				int max = data.getInt("max");
				int progress = data.getInt("progress");
				String memory = data.getString("memory");
				String unit = data.getString("unit");
				scanProgress.setMax(max);
				scanProgress.setProgress(progress);

				break;
			case 1:
				ArrayList<ProcessInfo> processes = (ArrayList<ProcessInfo>) msg.obj;
				// With nothing to clean the result screen shows at once. The ad reveal is
				// scheduled only if the ad had already succeeded at this moment.
				if (processes == null || processes.size() <= 0) {
					showResult();
					if (!adFailed && adLoaded) {
						blockBack = true;
						uiHandler
								.sendEmptyMessageDelayed(3, 2000);
					}
				} else {
					// Hands the full sorted list to the adapter, replacing the list built up from
					// the progress messages.
					processAdapter.setProcesses(processes);
					clearButton.setEnabled(true);
					scanProgress.setProgress(scanProgress.getMax());
					selectAllBox.setEnabled(true);

					updateSelectAllState(processAdapter.getProcesses());
					// toggleSelectAll sets the box and every entry. The loop then applies the box
					// state to each entry again and keeps selectedProcesses in step for entries
					// that are not running, before the count label and total refresh.
					selectAllBox.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleSelectAll();
							boolean select = selectAllBox.isChecked();
							ArrayList<ProcessInfo> processes = processAdapter
									.getProcesses();
							for (int i = 0; i < processes.size(); i++) {
								processes.get(i).checked = select;
								ProcessInfo p = processes.get(i);
								if (select) {
									if (!p.running
											&& !TemptureActivity.this.isProcessSelected(p.packageName)) {
										selectedProcesses.add(p);
									}
								} else {
									if (!p.running
											&& TemptureActivity.this.isProcessSelected(p.packageName)) {
										selectedProcesses.remove(p);
									}
								}
							}
							updateSuperCleanCount();
							processAdapter.notifyDataSetChanged();
							processAdapter.updateTotalSize();
						}
					});

					updateSuperCleanCount();

					// Gives the filled list two seconds before message 4 decides the next screen.
					uiHandler.sendEmptyMessageDelayed(4, 2000);
				}
				break;
			// Clean finished: stops the progress sweep, sets the finish color, shows the check
			// mark and text, then replays the fade from the loading color.
			case 2:
				progressView.setVisibility(View.GONE);// 完成滚动条
				cleanResultImage.clearAnimation();
				resultView
						.setBackgroundColor(context.getResources().getColor(
								R.color.cpu_cool_finish_color));

				rootLayout.setBackgroundColor(context.getResources().getColor(
						R.color.cpu_cool_finish_color));// 根结点背景变色
				cleanResultImage.setVisibility(View.GONE);
				cleanResultCheck.setVisibility(View.VISIBLE);
				cleanResultText.setVisibility(View.VISIBLE);
				animateBackgroundColor();

				// When an ad is ready, the flower bitmaps are released, back is blocked and the ad
				// slides in after three seconds; otherwise the result screen stays.
				if (!adFailed && adLoaded) {
					if (flowerView != null) {
						flowerView.recycleBitmaps();// 去除背景
					}
					blockBack = true;
					uiHandler
							.sendEmptyMessageDelayed(3, 3000);
				}
				break;
			// Hides the result block and slides the ad card in from the bottom over 350 ms with
			// deceleration; back works again when the slide ends.
			case 3:
				Animation inAnim = AnimationUtils.loadAnimation(context,
						R.anim.in_from_bottom);
				inAnim.setDuration(350);
				inAnim.setInterpolator(new DecelerateInterpolator());
				inAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						blockBack = false;
					}
				});
				resultLayout.setVisibility(View.GONE);
				adLayout.setVisibility(View.VISIBLE);
				adLayout.startAnimation(inAnim);
				break;
			// After a cool within five minutes the result screen shows. Otherwise the list
			// container slides up, and when that ends the banner appears, the root takes the
			// loading color and the scan layout is hidden.
			case 4:
				if (System.currentTimeMillis()
						- PreferenceUtils.getLongOrZero(TemptureActivity.this,
								"last_tempture_cool_time") < 300000) {
					showResult();
					if (!adFailed && adLoaded) {
						blockBack = true;
						uiHandler.sendEmptyMessageDelayed(3,
								2000);
					}
				} else {
					scanContainer.setVisibility(View.VISIBLE);

					Animation curCleanAnimation = AnimationUtils
							.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
					curCleanAnimation
							.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									bannerLayout.setVisibility(View.VISIBLE);
									rootLayout
											.setBackgroundColor(getResources()
													.getColor(
															R.color.cpu_loadding_color));// 根结点背景变色
									scanLayout.setVisibility(View.INVISIBLE);
								}
							});
					scanContainer.startAnimation(curCleanAnimation);

					// Opened from a notification and past the five-minute window: the manual
					// controls are hidden and, after 2500 ms, an ad load and a clean start on
					// their own.
					if (fromNotify
							&& System.currentTimeMillis()
									- PreferenceUtils
											.getLongOrZero(
													TemptureActivity.this,
													"last_tempture_cool_time") > 300000) {// 5分钟后
						clearButton.setVisibility(View.INVISIBLE);
						selectAllBox.setVisibility(View.GONE);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								loadNativeAd("4734");
								new CleanThread().startClean();
								EventTracker.trackEvent(context,
										EventTracker.pageTemptureCool,
										EventTracker.eventClick, "CPU降温清理");
							}
						}, 1000 + 1500);
					} else {
						// Manual path: the clear button slides up over 250 ms and waits for a tap.
						clearButton.setVisibility(View.VISIBLE);
						Animation curclearAnimation = AnimationUtils
								.loadAnimation(context,
										R.anim.in_from_bottom_no_alpha);
						curclearAnimation.setDuration(250);
						clearButton.startAnimation(curclearAnimation);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Creates the loader on first use and only preloads campaigns, with no listener; the views are
	 * filled only by loadNativeAd.
	 */
	public void loadAd(String pid) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.preload(pid, fullAdMode ? 6 : 1);
	}

	/**
	 * Sweeps the scan line between translationY -155 and 155 over 1.5 s, reversing indefinitely.
	 * The animator is kept in scanAnimator so onDestroy can cancel it.
	 */
	public void startScanAnimation() {
		cpuScan.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator
				.ofFloat(cpuScan, "translationY", -155, 155)
				.setDuration(1500);
		scanAnimator = anim;
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
			}
		});
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(ObjectAnimator.REVERSE);
		anim.start();
	}

	/**
	 * Starts a load on the shared loader and fills the ad views from the callbacks. One campaign
	 * fills the single-ad card, several fill the list, and none or an error marks the load as
	 * failed. It can run more than once per screen: from initViews, the clear tap and the
	 * auto-clean.
	 */
	public void loadNativeAd(String pid) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.loadNative(pid, fullAdMode ? 6 : 1,
				new NativeAdLoader.NativeLoadListener() {

					// 获得广告
					@Override
					public void onLoaded(List<Campaign> campaigns, int currentCtr) {
						if (campaigns != null && campaigns.size() > 0) {
							DebugLog.logError(currentPageName,
									"campaigns size : " + campaigns.size());
							for (Campaign campaign : campaigns) {
								DebugLog.logDebug(currentPageName,
										"campaign type: " + campaign.getType());
							}
							EventTracker.trackEvent(context,
									EventTracker.pageProcessClean,
									EventTracker.eventShow, "广告");
							// The big image comes from the campaign's drawable when there is one,
							// otherwise from ImageLoader. A non-null direct return is used at
							// once; the callback also sets the flags, marking failure when it
							// receives no bitmap.
							if (campaigns.size() == 1) {
								Campaign c = campaigns.get(0);
								if (c.getBigDrawable() != null) {
									Bitmap bitmap = BitmapUtils.createStackedPhotoFrame(
															context,
															BitmapUtils.drawableToBitmap(
																	context,
																	c.getBigDrawable()));
									adImage.setImageBitmap(bitmap);
									adLoaded = true;
									adFailed = false;
								} else {
									Bitmap bitmap = ImageLoader
											.getInstance(context)
											.loadBitmap(
													c.getImageUrl(),
													new ImageLoader.BitmapCallback() {

														@Override
														public void onBitmapLoaded(
																Bitmap bitmap,
																String imageUrl) {
															if (bitmap != null) {
																Bitmap blur = BitmapUtils.createStackedPhotoFrame(
																						context, bitmap);
																adImage.setImageBitmap(blur);
																adLoaded = true;
																adFailed = false;
															} else {
																adLoaded = true;
																adFailed = true;
															}
														}
													});
									if (bitmap != null) {
										Bitmap blur = BitmapUtils.createStackedPhotoFrame(
												context, bitmap);
										adImage.setImageBitmap(blur);
										adLoaded = true;
										adFailed = false;
									}
								}

								if (c.getIconDrawable() != null) {
									adIcon.setImageDrawable(c.getIconDrawable());
								} else {
									ImageLoader.displayImage(context, adIcon,
											c.getIconUrl());
								}
								adTitle.setText(c.getAppName());
								adContent.setText(c.getAppDesc());
								// Campaigns of type 3 carry a Facebook NativeAd from getNativead,
								// used for the AdChoices overlay; their call-to-action falls back
								// to "learn more" when empty.
								if (3 == c.getType()) {
									if (TextUtils.isEmpty(c.getAdCall())) {
										adClickText
												.setText(R.string.btn_learn_more);
									} else {
										adClickText.setText(c.getAdCall());
									}
									RelativeLayout adChoicesContainer = findViewById(R.id.rl_facebook_adchoicesview_signle);
									AdChoicesHelper.showAdChoices(context,
											adChoicesContainer,
											((NativeAd) c.getNativead()));
								} else {
									adClickText
											.setText(R.string.btn_get_it_now);
								}

								List<View> clickViews = new ArrayList<View>();
								// The cloud setting decides whether the whole card or only its
								// parts are clickable. In the partial case the empty listener lets
								// the card consume taps on the rest of its area.
								if (CloudConfig.isAdClickAreaEnabled(context)) {
									clickViews.add(adLayout);
								} else {
									clickViews.add(adIcon);
									clickViews.add(adImage);
									clickViews.add(adContent);
									clickViews.add(adTitle);
									adLayout.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									});
								}
								clickViews.add(adClickText);
								singleAdLayout.setVisibility(View.VISIBLE);
								adListView.setVisibility(View.GONE);
								adLoader.registerView(adClickText, clickViews,
										c);
							} else {
								adListView.setVisibility(View.VISIBLE);
								singleAdLayout.setVisibility(View.GONE);
								AdListAdapter adapter = new AdListAdapter(
										context, campaigns, adLoader);
								adListView.setAdapter(adapter);
								// With several campaigns, success is marked as soon as the list
								// adapter is set, with no image wait.
								adLoaded = true;
								adFailed = false;
							}
						} else {
							adFailed = true;
							adLoaded = true;
						}
					}

					// Records the click and closes the screen when the single card was the one
					// shown.
					@Override
					public void onClick(Campaign campaign) {
						EventTracker.trackEvent(context,
								EventTracker.pageTemptureCool,
								EventTracker.eventClick, "广告");
						if (singleAdLayout.getVisibility() == View.VISIBLE) {
							finish();
						}
					}

					// 加载失败
					@Override
					public void onError(String error) {
						adFailed = true;
						adLoaded = true;
					}
				});
	}

	/**
	 * When opened from a notification, the main screen opens once this one finishes.
	 */
	@Override
	public void finish() {
		super.finish();
		if (fromNotify) {
			startActivity(new Intent(TemptureActivity.this,
					MainCleanActivity.class));
		}
	}

	/**
	 * For the clear button with at least one checked entry: starts an ad load and plays a ripple.
	 * When the ripple ends it sets the cooling color, hides the button and starts a new
	 * CleanThread. With nothing checked a toast asks for a selection.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fl_clear_process_bt:
			bannerLayout.setVisibility(View.VISIBLE);
			if (processAdapter.getSelectedProcesses().size() > 0) {
				loadNativeAd("4734");
				rippleView.setColor(context.getResources().getColor(
						R.color.cpu_cooling_color));
				rippleView.setStart(false);
				rippleView.setVisibility(View.VISIBLE);
				rippleView.startRipple(v, new RippleView.AnimationEndListener() {
					@Override
					public void onRippleEnd() {
						rootLayout.setBackgroundColor(getResources().getColor(
								R.color.cpu_cooling_color));
						findViewById(R.id.banner_more).setVisibility(View.GONE);
						clearButton.setEnabled(false);
						clearButton.setVisibility(View.INVISIBLE);
						CleanThread cleanThread = new CleanThread();
						cleanThread.startClean();
						EventTracker.trackEvent(context,
								EventTracker.pageTemptureCool,
								EventTracker.eventClick, "清理");
						rippleView.setVisibility(View.INVISIBLE);
					}
				});
			} else {
				clearButton.setEnabled(true);
				ToastUtils.showToast(context, R.string.not_select);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the layout and banner, reads the "from_notify" extra and stores when this screen was
	 * last shown under "last_show_tempture_notification".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpu_tempture);
		BannerUtils.showBannerWithBack(this, R.string.activity_cpu_manager);
		EventTracker.trackEvent(context, EventTracker.pageTemptureCool,
				EventTracker.eventShow, "CPU降温");
		fromNotify = getIntent().getBooleanExtra("from_notify", false);
		PreferenceUtils.putLong(TemptureActivity.this,
				"last_show_tempture_notification", System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ScanThread at its next check and releases the ad loader.
		this.destroyed = true;
		if (adLoader != null) {
			adLoader.destroy();
		}
		// The timers and the endless scan sweep end with the screen.
		if (flowerTimer != null) {
			flowerTimer.cancel();
		}
		// Queued redraw messages are dropped because flowerHandler calls flowerView directly.
		flowerHandler.removeMessages(1);
		if (rotateTimer != null) {
			rotateTimer.cancel();
		}
		if (scanAnimator != null) {
			scanAnimator.cancel();
		}
		if (flowerView != null) {
			flowerView.recycleBitmaps();
		}
	}

	/**
	 * Swallows back only while blockBack is set, during the wait before the ad slides in and the
	 * slide itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && blockBack) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * ListView adapter over a ProcessInfo list it shares by reference: setProcesses stores the
	 * caller's list, so after message 1 it edits allProcesses directly.
	 */
	class ProcessAdapter extends BaseAdapter {
		private ArrayList<ProcessInfo> processes;
		private LayoutInflater inflater;
		private Context context;
		private Drawable defaultIcon;
		private PackageManager packageManager;

		public ProcessAdapter(Context context, ArrayList<ProcessInfo> processes) {
			super();
			this.context = context;
			this.processes = processes;
			inflater = LayoutInflater.from(context);
			defaultIcon = context.getResources().getDrawable(
					android.R.drawable.sym_def_app_icon);
			packageManager = context.getPackageManager();
		}

		/**
		 * Recomputes the selected total, then rebuilds the list in place with non-system entries
		 * first and system entries after, each sorted. Clearing and refilling keeps the same list
		 * object the activity holds.
		 */
		private void sortProcesses() {
			updateTotalSize();

			ArrayList<ProcessInfo> systems = new ArrayList<ProcessInfo>();
			ArrayList<ProcessInfo> notSystems = new ArrayList<ProcessInfo>();
			for (ProcessInfo p : processes) {
				if (p.system) {
					systems.add(p);
				} else {
					notSystems.add(p);
				}
			}
			Collections.sort(systems);
			Collections.sort(notSystems);
			processes.clear();
			processes.addAll(notSystems);
			processes.addAll(systems);
			notifyDataSetChanged();
		}

		/**
		 * Sums memory over checked entries and writes it to the activity's selectedTotalSize.
		 */
		private void updateTotalSize() {
			long sum = 0;
			for (ProcessInfo p : processes) {
				if (p.checked) {
					sum += p.memory;
				}
			}
			TemptureActivity.this.selectedTotalSize = sum;

			SizeFormatter.formatSize(sum).split("##");
		}

		public ArrayList<ProcessInfo> getProcesses() {
			return processes;
		}

		/**
		 * Replaces the list reference and refreshes the view.
		 */
		public void setProcesses(ArrayList<ProcessInfo> processes) {
			this.processes = processes;
			notifyDataSetChanged();
		}

		public void addProcess(ProcessInfo process) {
			processes.add(process);
			notifyDataSetChanged();
		}

		/**
		 * Returns a new list of the checked entries; CleanThread and the clear tap use it.
		 */
		public ArrayList<ProcessInfo> getSelectedProcesses() {
			ArrayList<ProcessInfo> ps = new ArrayList<ProcessInfo>();
			for (ProcessInfo p : processes) {
				if (p.checked) {
					ps.add(p);
				}
			}
			return ps;
		}

		/**
		 * Matches by package name. A scan update replaces the existing row or adds a new one at
		 * the end.
		 */
		public void updateProcess(ProcessInfo process) {
			for (int i = 0; i < processes.size(); i++) {
				if (processes.get(i).packageName.equals(process.packageName)) {
					processes.set(i, process);
					notifyDataSetChanged();
					return;
				}
			}
			processes.add(process);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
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
		 * Reuses row views through a ViewHolder. A reused row's unfinished icon task is cancelled
		 * so an older load cannot paint over the new row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_process_manager, null);
				holder = new ViewHolder();

				holder.nameText = convertView
						.findViewById(R.id.tv_name);
				holder.sizeText = convertView
						.findViewById(R.id.tv_size);
				holder.checkBox = convertView
						.findViewById(R.id.cb_enable);
				holder.icon = convertView
						.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (holder.iconTask != null) {
					holder.iconTask.cancel(true);
				}
			}
			final ProcessInfo info = processes.get(position);
			holder.nameText.setText(info.name);
			holder.sizeText.setText(info.sizeText);
			// Icons are normally loaded during the scan. Otherwise the default icon shows while an
			// AsyncTask fetches the real one and caches it on the entry.
			if (info.icon != null) {
				holder.icon.setImageDrawable(info.icon);
			} else {
				holder.icon.setImageDrawable(defaultIcon);
				holder.iconTask = new AsyncTask<ViewHolder, Void, Drawable>() {
					private ViewHolder viewHolder;

					protected Drawable loadIcon(ViewHolder... params) {
						viewHolder = params[0];
						Drawable icon;
						try {
							icon = packageManager
									.getApplicationIcon(info.packageName);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
							icon = defaultIcon;
						}
						return icon;
					}

					protected void applyIcon(Drawable result) {
						info.icon = result;
						viewHolder.icon.setImageDrawable(result);
					}

					@Override
					protected Drawable doInBackground(ViewHolder... params) {
						return loadIcon(params);
					}

					@Override
					protected void onPostExecute(Drawable result) {
						applyIcon(result);
					}
				}.execute(holder);
			}
			holder.checkBox.setChecked(info.checked);
			// Toggling a row also changes its whitelist state: unchecking marks it system and
			// passes 1, checking clears system and passes 0. selectedProcesses changes only for
			// entries that are not running, then the count label, total and select-all box
			// refresh.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					info.checked = !info.checked;
					if (!info.checked) {
						info.system = true;
						WhitelistDao.getInstance().setProcessEnabled(context,info, 1);
						if (!info.running && isProcessSelected(info.packageName)) {
							selectedProcesses.remove(info);
						}
					} else {
						info.system = false;
						WhitelistDao.getInstance().setProcessEnabled(context, info, 0);
						if (!info.running && !isProcessSelected(info.packageName)) {
							selectedProcesses.add(info);
						}

						for (int i = 0; i < processes.size(); i++) {
							ProcessInfo p = processes.get(i);
							if (!p.checked) {
								break;
							}
						}
					}
					updateSuperCleanCount();

					updateTotalSize();
					updateSelectAllState(getProcesses());
				}
			});
			// A row tap opens a dialog that can kill the package or move it into or out of the
			// whitelist.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final JunkFileDialog dialog = new JunkFileDialog(context, new JunkFileDialog.JunkFileActionListener() {
								@Override
								public void onLeftClick() {

								}

								// Kills the row's package, shows the freed size, removes the row
								// and recomputes the total. The row is found by the position
								// captured when the view was bound.
								@Override
								public void onRightClick() {
									ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
									ProcessInfo process = processes
											.get(position);
									for (int pid : process.pids) {
									}
									am.killBackgroundProcesses(process.packageName);
									ToastUtils.showToastText(
											context,
											getString(
													R.string.clean_size,
													SizeFormatter
															.formatSizeShort(process.memory)));
									processes.remove(process);
									notifyDataSetChanged();
									updateTotalSize();
								}
							});
					dialog.bindProcess(info);
					dialog.setContentText(getString(
							R.string.process_file, info.sizeText,
							info.packageName));
					dialog.setRightButtonText(R.string.dialog_btn_kill_process);

					// Whitelisted (system) entries are offered removal: pass 0, check and re-sort.
					// Others are offered addition: pass 1, uncheck and re-sort, which moves them
					// below the non-system entries.
					if (info.system) {
						dialog.setExpandButton(R.string.process_remove_white,
								R.drawable.icon_pop_remove,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										WhitelistDao.getInstance().setProcessEnabled(
												context,
												info, 0);
										ProcessInfo process = processes
												.get(position);
										process.checked = true;
										process.system = false;
										sortProcesses();
									}
								});
					} else {
						dialog.setExpandButton(R.string.process_add_white,
								R.drawable.icon_small_add,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										WhitelistDao.getInstance().setProcessEnabled(
												context,
												info, 1);
										ProcessInfo process = processes
												.get(position);
										process.checked = false;
										process.system = true;
										sortProcesses();
									}
								});
					}
					dialog.setLeftButtonText(R.string.dialog_btn_cancel);
					dialog.show();
				}
			});
			return convertView;
		}

		/**
		 * Holds the row widgets and the pending icon task, so getView can cancel that task when
		 * the row is reused.
		 */
		private class ViewHolder {
			private ImageView icon;
			private TextView nameText;
			private TextView sizeText;
			private CheckBox checkBox;

			AsyncTask<ViewHolder, Void, Drawable> iconTask;
		}
	}

	/**
	 * Created in initFlowerView only when a clean starts; null before that.
	 */
	Timer flowerTimer = null;
	TimerTask flowerTask = null;
	/**
	 * The endless scan sweep started in startScanAnimation, kept so onDestroy can cancel it.
	 */
	private ObjectAnimator scanAnimator;
	/**
	 * Overrides dispatchMessage, so every message it gets redraws flowerView whatever its code is.
	 * It is created with the activity on the main thread and receives the flower timer's posts
	 * every 10 ms.
	 */
	private Handler flowerHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			flowerView.redraw();
		}
	};
}
