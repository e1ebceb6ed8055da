/*
 * Scans running app processes and running services, merges them per package with summed PSS
 * memory, lists them with checkboxes, kills the checked packages' background processes and then
 * plays a result animation that can give way to a native ad. initViews starts ScanProcessThread,
 * which posts message 0 to the handler for each package it adds or updates and message 1 with the
 * finished list; from there the clean button, or fromNotify, starts KillProcessThread. That thread
 * posts message 2 no sooner than three seconds after it starts, and message 2 schedules message 3
 * to reveal the ad only if one arrived. cleanableMemory, selectedProcesses and the
 * adLoaded/adFailed flags are shared between worker threads, ad callbacks and the main thread. The
 * destroyed flag set in onDestroy stops the scan loops early.
 */
package com.vellelix.cleanmyphone.activity;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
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
import com.vellelix.cleanmyphone.application.MyApplication;
import com.vellelix.cleanmyphone.adapter.AdListAdapter;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.dialog.JunkFileDialog;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.model.WhiteProcess;
import com.vellelix.cleanmyphone.utils.AccelerationPopupWindow;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.CleanTimeUtils;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.MemoryUtils;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.utils.ToastUtils;
import com.vellelix.cleanmyphone.view.RippleView;
import com.vellelix.cleanmyphone.view.ShineTextView;
import com.vellelix.cleanmyphone.view.SizeTextView;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessManagerActivity extends BaseActivity implements View.OnClickListener{
	private TextView scanResultText, scanSizeText, memoryUnitText;
	private ProgressBar scanProgress;
	private ListView processListView;
	private CheckBox selectAllBox;
	private ArrayList<ProcessInfo> processList;
	private ProcessAdapter adapter;
	/**
	 * totalMemory and usedMemory are written by the worker thread started in initViews and shown
	 * as "used / total" when message 1 arrives.
	 */
	private long totalMemory;
	private long usedMemory;
	/**
	 * Sum of memory over checked entries: the scan thread adds to it as it goes, updateTotalSize
	 * overwrites it, and message 1 reads it to choose between offering a clean and showing the
	 * no-need-clean screen.
	 */
	private long cleanableMemory;
	private FrameLayout cleanButton;
	private LinearLayout scanLayout;
	private View resultView;
	private ImageView cleanResultIcon;
	private SizeTextView cleanResultSize;
	private TextView cleanResultText;
	/**
	 * Holds every scanned entry whose running flag is true, plus any entry with running false that
	 * the user checks; it feeds the rotating icon strip and is handed to
	 * SuperAccelerationActivity.
	 */
	private final ArrayList<ProcessInfo> selectedProcesses = new ArrayList<ProcessInfo>();
	/**
	 * Set in onDestroy; both scan loops test it on every iteration and stop early once it is true.
	 */
	private boolean destroyed;
	private RippleView rippleView;

	private ListView adListView;
	private View resultLayout;
	private View adLayout;
	private View singleAdLayout;
	/**
	 * True from the moment message 2 schedules the ad reveal until the reveal animation ends;
	 * onKeyDown ignores Back while it is set.
	 */
	private boolean isCleaning;
	private NativeAdLoader adLoader;
	private ImageView adIcon, adImage;
	private TextView adTitle, adContent;
	private ShineTextView adClickButton;
	/**
	 * Selects six ads instead of one, for both preloading and loading.
	 */
	private boolean largeAdMode;
	/**
	 * Read from the "from_notify" intent extra; when true, cleaning starts on its own after the
	 * scan, and finish also opens MainCleanActivity.
	 */
	private boolean fromNotify;
	
	@Override
	public void initViews() {
		selectAllBox = findViewById(R.id.cb_all_enable);
		cleanButton = findViewById(R.id.fl_clear_process_bt);
		cleanButton.setEnabled(false);
		cleanButton.setOnClickListener(this);
		processListView = findViewById(R.id.lv_process_manager);
		processList = new ArrayList<ProcessInfo>();
		adapter = new ProcessAdapter(context, new ArrayList<ProcessInfo>());
		processListView.setAdapter(adapter);
		rippleView = findViewById(R.id.ripple_view);
		
		scanLayout = findViewById(R.id.ll_scan);
		resultView = findViewById(R.id.ll_result);
		cleanResultIcon = findViewById(R.id.iv_clean_result);
		cleanResultSize = findViewById(R.id.tv_clean_result_1);
		cleanResultText = findViewById(R.id.tv_clean_result_2);

		scanSizeText = findViewById(R.id.tv_scan_size);
		memoryUnitText = findViewById(R.id.tv_memory_unit);
		scanResultText = findViewById(R.id.tv_scan_result);
		scanProgress = findViewById(R.id.pb_scan);
		// Reads total and available RAM off the main thread. Example: a total of 4,000,000,000 and
		// 1,000,000,000 available give usedMemory 3,000,000,000 and ramProgress 75, which is only
		// logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long ramMax = MemoryUtils.getTotalMemory();
				long ramAva = MemoryUtils.getAvailableMemory(context);
				totalMemory = ramMax;
				usedMemory = ramMax - ramAva;
				int ramProgress = (int)((ramMax - ramAva) * 100 / ramMax);
				DebugLog.logInfo(currentPageName, "ramMax: " + SizeFormatter.formatSizeShort(ramMax));
				DebugLog.logInfo(currentPageName, "ramAva: " + SizeFormatter.formatSizeShort(ramAva));
				DebugLog.logInfo(currentPageName, "ramProgress: " + ramProgress);
			}
		}).start();
		// The scan runs in parallel with the memory thread; its results reach the views only
		// through handler messages.
		new ScanProcessThread().start();
		//初始设置 白名单
		findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
		// Opens the whitelist screen, where packages excluded from cleaning are managed.
		findViewById(R.id.banner_more).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProcessWhiteListActivity.class);
				startActivity(intent);
				EventTracker.trackEvent(context, EventTracker.pageProcessClean, EventTracker.eventClick, "白名单");
			}
		});
		bindViews();
		// Preloads ads early so that requestAd, called when cleaning starts, has a better chance
		// of answering quickly.
		loadAd("4734");
	}

	private void bindViews(){
		resultLayout = findViewById(R.id.ll_result_layout);
		adLayout = findViewById(R.id.ll_ad);
		singleAdLayout = findViewById(R.id.ad_single_layout);
		adListView = findViewById(R.id.lv_ad);
		adImage = findViewById(R.id.iv_image);
		adIcon = findViewById(R.id.iv_icon);
		adTitle = findViewById(R.id.tv_title);
		adContent = findViewById(R.id.tv_content);
		adClickButton = findViewById(R.id.tv_click);
	}

	/**
	 * Creates the loader on first use and shares it with requestAd.
	 */
	public void loadAd(String type){
		if(adLoader == null){
			adLoader = new NativeAdLoader(context);
		}
		adLoader.preload(type, largeAdMode?6:1);
	}
	
	/**
	 * Fills either the single-ad layout or the ad list and records the outcome in adLoaded and
	 * adFailed. KillProcessThread polls adLoaded, and message 2 shows the ad only when adLoaded is
	 * true and adFailed is false.
	 */
	public void requestAd(String type){
		if(adLoader == null){
			adLoader = new NativeAdLoader(context);
		}
		adLoader.loadNative(type, largeAdMode?6:1, new NativeAdLoader.NativeLoadListener() {
			
			@Override
			public void onLoaded(List<Campaign> campaignList, int nativeType) {
				if(campaignList != null && campaignList.size() > 0){
					DebugLog.logError(currentPageName, "campaigns size : " + campaignList.size());
					for (Campaign campaign : campaignList) {
						DebugLog.logInfo(currentPageName, "campaign type: " + campaign.getType());
					}
					EventTracker.trackEvent(context, EventTracker.pageProcessClean, EventTracker.eventShow, "广告");
					if(campaignList.size() == 1){
						Campaign campaign = campaignList.get(0);
						// A ready large drawable is framed and shown at once, which marks the ad
						// as loaded.
						if(campaign.getBigDrawable() != null){
							Bitmap albumImage = BitmapUtils.createStackedPhotoFrame(context, BitmapUtils.drawableToBitmap(context, campaign.getBigDrawable()));
							adImage.setImageBitmap(albumImage);
							adLoaded = true;
							adFailed = false;
						}else{
							// If the image loader hands back a bitmap directly it is framed at
							// once below; otherwise adLoaded stays false until the callback
							// reports either a bitmap or a failure.
							Bitmap image = ImageLoader.getInstance(context).loadBitmap(campaign.getImageUrl(), new ImageLoader.BitmapCallback() {
								
								@Override
								public void onBitmapLoaded(Bitmap bitmap, String url) {
									if(bitmap != null){
										Bitmap albumImage = BitmapUtils.createStackedPhotoFrame(context, bitmap);
										adImage.setImageBitmap(albumImage);
										adLoaded = true;
										adFailed = false;
									}else{
										adLoaded = true;
										adFailed = true;
									}
								}
							});
							if(image != null){
								Bitmap albumImage = BitmapUtils.createStackedPhotoFrame(context, image);
								adImage.setImageBitmap(albumImage);
								adLoaded = true;
								adFailed = false;
							}
						}
						if(campaign.getIconDrawable() != null){
							adIcon.setImageDrawable(campaign.getIconDrawable());
						}else{
							ImageLoader.displayImage(context, adIcon, campaign.getIconUrl());
						}
						adTitle.setText(campaign.getAppName());
						adContent.setText(campaign.getAppDesc());
						
						// Type 3 campaigns carry a native ad object, which gets an ad-choices
						// view; their call-to-action text falls back to the learn-more string when
						// the campaign has none.
						if(3 == campaign.getType()){
							if(TextUtils.isEmpty(campaign.getAdCall())){
								adClickButton.setText(R.string.btn_learn_more);
							}else{
								adClickButton.setText(campaign.getAdCall());
							}
							RelativeLayout relativeLayout = findViewById(R.id.rl_facebook_adchoicesview_signle); 
							AdChoicesHelper.showAdChoices(context, relativeLayout, (NativeAd) campaign.getNativead());
						}else{
							adClickButton.setText(R.string.btn_get_it_now);
						}
						
						List<View> viewList = new ArrayList<>();
						// Chooses which views register as clickable: the whole ad layout when the
						// cloud setting allows it, otherwise only the icon, image, text and
						// button. In that case the layout gets an empty listener so taps on its
						// blank areas do nothing.
						if(CloudConfig.isAdClickAreaEnabled(context)){
							viewList.add(adLayout);
						}else{
							viewList.add(adIcon);
							viewList.add(adImage);
							viewList.add(adContent);
							viewList.add(adTitle);
							adLayout.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
								}
							});
						}
						viewList.add(adClickButton);
						singleAdLayout.setVisibility(View.VISIBLE);
						adListView.setVisibility(View.GONE);
						// The button plus the chosen views are handed to the loader together with
						// the campaign they belong to.
						adLoader.registerView(adClickButton, viewList, campaign);
					}else{
						// More than one campaign is shown as a list through AdListAdapter, which
						// shares the same loader.
						adListView.setVisibility(View.VISIBLE);
						singleAdLayout.setVisibility(View.GONE);
						AdListAdapter adapter = new AdListAdapter(context, campaignList, adLoader);
						adListView.setAdapter(adapter);
						adLoaded = true;
						adFailed = false;
					}
				}else{
					adFailed = true;
					adLoaded = true;
				}
			}
			
			@Override
			public void onError(String msg) {
				adFailed = true;
				adLoaded = true;
			}

			@Override
			public void onClick(Campaign campaign) {
				EventTracker.trackEvent(context, EventTracker.pageProcessClean, EventTracker.eventClick, "广告");
				if(singleAdLayout.getVisibility() == View.VISIBLE){
					finish();
				}
			}
		});
	}
	/**
	 * Shown when the scan finds nothing cleanable. The scan layout is hidden only in
	 * onAnimationEnd, so it stays visible while the result view slides in over it.
	 */
	private void showNoNeedClean(){
		findViewById(R.id.banner_more).setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		cleanResultSize.setVisibility(View.GONE);
		cleanResultText.setText(R.string.no_need_clean);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				scanLayout.setVisibility(View.INVISIBLE);
			}
		});
		resultView.startAnimation(animation);
	}
	/**
	 * 判断进程是否存在于适用缓存进程集合中
	 */
	private Boolean isInSelectedList(String pkgName){
		Boolean flag = false;
		for(int i = 0; i < selectedProcesses.size(); i++){
			if(pkgName.equals(selectedProcesses.get(i).packageName)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 更新全选box 状态
	 * */
	private void updateSelectAllState(ArrayList<ProcessInfo> data){
		int selectCount = 0;
		int unSelectCount = 0;
		List<ProcessInfo> items = data;
		for(ProcessInfo info: items){
			if(info.checked){
				selectCount++;
			}else{
				unSelectCount ++;
			}
		}
		if(selectCount == 0 && unSelectCount == items.size()){
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
		}else if(unSelectCount == 0 && selectCount == items.size()){
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);
		}else{
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(true);
		}
	}
	
	/**
	 * Keeps its item list by reference, so after setItems it is the same list as processList.
	 * Through updateTotalSize it also writes cleanableMemory and the size texts of the activity.
	 */
	class ProcessAdapter extends BaseAdapter{
		private ArrayList<ProcessInfo> items;
		private LayoutInflater inflater;
		private Context context;
		private Drawable defaultIcon;
		private PackageManager packageManager;
		
		public ProcessAdapter(Context context, ArrayList<ProcessInfo> items){
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
			defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			packageManager = context.getPackageManager();
		}

		/**
		 * Puts non-system entries first and system (whitelisted) entries after them, each group in
		 * ProcessInfo's natural order. The list is rebuilt in place so that every holder of the
		 * reference sees the new order.
		 */
		private void sortAndRefresh(){
			updateTotalSize();
			ArrayList<ProcessInfo> system = new ArrayList<ProcessInfo>();
			ArrayList<ProcessInfo> other = new ArrayList<ProcessInfo>(); 
			for (ProcessInfo processInfo : items) {
				if (processInfo.system){
					system.add(processInfo);
				}else{
					other.add(processInfo);
				}
			}
			Collections.sort(system);
			Collections.sort(other);
			items.clear();
			items.addAll(other);
			items.addAll(system);
			notifyDataSetChanged();
		}
		/**
		 * Sums memory over checked entries only. The formatted size must hold a number and a unit
		 * joined by "##", because both split parts are read.
		 */
		private void updateTotalSize(){
			long totalSize = 0;
			for(ProcessInfo info: items){
				if(info.checked){
					totalSize += info.memory;
				}
			}
			cleanableMemory = totalSize;
			String[] temp = SizeFormatter.formatSize(totalSize).split("##");
			scanSizeText.setText(temp[0]);
			memoryUnitText.setText(temp[1]);
		}
		public ArrayList<ProcessInfo> getItems(){
			return items;
		}
		public void addItem(ProcessInfo item){
			items.add(item);
			notifyDataSetChanged();
		}
		public void setItems(ArrayList<ProcessInfo> data){
			items = data;
			notifyDataSetChanged();
		}
		public ArrayList<ProcessInfo> getSelectedItems(){
			ArrayList<ProcessInfo> list = new ArrayList<ProcessInfo>();
			for(ProcessInfo info: items){
				if(info.checked){
					list.add(info);
				}
			}
			return list;
		}
		/**
		 * Replaces the row with the same package name, or appends one, so repeated scan messages
		 * for a package update a single row.
		 */
		public void updateItem(ProcessInfo item){
			for(int i = 0; i < items.size(); i++){
				if(items.get(i).packageName.equals(item.packageName)){
					items.set(i, item);
					notifyDataSetChanged();
					return;
				}
			}
			items.add(item);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder. A recycled row's pending icon task is cancelled, so
		 * a cancelled AsyncTask skips onPostExecute and a stale icon cannot land in the reused
		 * row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_process_manager, null);
				holder = new ViewHolder();
				holder.nameText = convertView.findViewById(R.id.tv_name);
				holder.sizeText = convertView.findViewById(R.id.tv_size);
				holder.checkBox = convertView.findViewById(R.id.cb_enable);
				holder.icon = convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				if(holder.task != null){
					holder.task.cancel(true);
				}
			}
			final ProcessInfo info = items.get(position);
			holder.nameText.setText(info.name);
			holder.sizeText.setText(info.sizeText);
			if(info.icon != null){
				holder.icon.setImageDrawable(info.icon);
			}else{
				holder.icon.setImageDrawable(defaultIcon);
				// Loads the icon off the main thread and stores it in info.icon, so later binds of
				// this entry skip the task. An unknown package stores the default icon.
				holder.task = new AsyncTask<ViewHolder, Void, Drawable>(){
					private ViewHolder h;
					
					@Override
					protected Drawable doInBackground(ViewHolder... params) {
						h = params[0];
						try {
							return packageManager.getApplicationIcon(info.packageName);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
							return defaultIcon;
						}
					}
					
					@Override
					protected void onPostExecute(Drawable result) {
						info.icon = result;
						h.icon.setImageDrawable(result);
					}
				};
				holder.task.execute(holder);
			}
			holder.checkBox.setChecked(info.checked);
			// Unchecking marks the entry as whitelisted (system true, stored with 1); checking
			// reverses this (system false, stored with 0). Entries whose running flag is false are
			// added to or removed from selectedProcesses, and then the icon strip, the totals and
			// the select-all box are refreshed.
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					info.checked = !info.checked;
					if(!info.checked){
						info.system = true;
						WhitelistDao.getInstance().setProcessEnabled(context, info, 1);
						if(!info.running){
							if(isInSelectedList(info.packageName)){
								selectedProcesses.remove(info);
							}
						}
					}else{
						info.system = false;
						WhitelistDao.getInstance().setProcessEnabled(context, info, 0);
						if(!info.running){
							if(!isInSelectedList(info.packageName)){
								selectedProcesses.add(info);
							}
						}
						for(int i=0; i < items.size(); i++){
							if(!items.get(i).checked){
								break;
							}
						}
					}
					refreshSuperCleanIcons();
					updateTotalSize();
					updateSelectAllState(getItems());
				}
			});
			// A tap on a row opens a dialog that either kills this one package or toggles its
			// whitelist state.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final JunkFileDialog dialog = new JunkFileDialog(context, new JunkFileDialog.JunkFileActionListener() {
						
						// Kills the background processes of the package at the position captured
						// when the row was bound, toasts the freed size, drops the row and
						// recomputes the totals.
						@Override
						public void onRightClick() {
							ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							ProcessInfo pInfo = items.get(position);
							for(Integer id:pInfo.pids){
								int pid = id.intValue();
							}
							am.killBackgroundProcesses(pInfo.packageName);
							ToastUtils.showToastText(context, getString(R.string.clean_size, SizeFormatter.formatSizeShort(pInfo.memory)));
							items.remove(pInfo);
							notifyDataSetChanged();
							updateTotalSize();
						}
						@Override
						public void onLeftClick() {
						}
					});
					dialog.bindProcess(info);
					dialog.setContentText(getString(R.string.process_file, info.sizeText, info.packageName));
					dialog.setRightButtonText(R.string.dialog_btn_kill_process);
					// Whitelisted entries get a remove button that re-checks them; others get an
					// add button that unchecks them. Both re-sort, which moves the row into the
					// other group.
					if(info.system ){
						dialog.setExpandButton(R.string.process_remove_white, R.drawable.icon_pop_remove, new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								WhitelistDao.getInstance()
								.setProcessEnabled(context, info, 0);
								items.get(position).checked = true;
								items.get(position).system = false;
								sortAndRefresh();
							}
						});
					}else{
						dialog.setExpandButton(R.string.process_add_white, R.drawable.icon_small_add, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								WhitelistDao.getInstance()
								.setProcessEnabled(context, info, 1);
								items.get(position).checked = false;
								items.get(position).system = true;
								sortAndRefresh();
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
		 * The task field lets a recycled row cancel the icon load started for its previous entry.
		 */
		private class ViewHolder{
			private TextView nameText, sizeText;
			private CheckBox checkBox;
			private ImageView icon;
			AsyncTask<ViewHolder, Void, Drawable> task;
		}
	}

	
	/**
	 * 改变全选box状态
	 * */
	private void toggleSelectAll(){
		int unSelectCount = 0;
		int selectCount = 0;
		ArrayList<ProcessInfo> items = adapter.getItems();
		for(ProcessInfo info: items){
			if(!info.checked){
				unSelectCount ++;
			}else{
				selectCount++;
			}
		}
		boolean isCheck;
		if(unSelectCount == items.size()){
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);
			isCheck = true;
		}else if(selectCount == items.size()){
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
			isCheck = false;
		}else{
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
			isCheck = false;
		}
		for(ProcessInfo item : adapter.getItems()){
			if(isCheck){
				item.checked = true;
			}else{
				item.checked = false;
			}
		}
	}
	/**
	 * Timer and task that cycle the icons of selectedProcesses; both are replaced on every
	 * refresh.
	 */
	private TimerTask superCleanTask;
	private Timer superCleanTimer;
	/**
	 * Cancels any running cycle first, so at most one timer runs. If the selection is not empty,
	 * it shows the count and starts a timer that fires immediately and then every 4000 ms. With
	 * three entries the icons go 0, 1, 2, 0 and so on, because the index wraps to zero whenever it
	 * reaches the current size.
	 */
	private void refreshSuperCleanIcons()
	{
		try {
			if(superCleanTask != null)
				superCleanTask.cancel();
			if(superCleanTimer != null)
				superCleanTimer.cancel();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(selectedProcesses.size() > 0){
			final LinearLayout container = findViewById(R.id.ll_super_clean);
			final ImageView icon = findViewById(R.id.iv_super_clean_icon);
			final TextView countText = findViewById(R.id.tv_super_app_count);
			countText.setText(getString(R.string.apps_count, selectedProcesses.size() + ""));
			container.setVisibility(View.VISIBLE);
			container.setOnClickListener(this);
			superCleanTask = new TimerTask() {
				private int i = 0;
				@Override
				public void run() {
					final int ct = selectedProcesses.size();
					if(ct > 0){
						if(i == ct){//循环一遍之后从头开始
							i = 0;
						}
						final ProcessInfo info = selectedProcesses.get(i);
						
						// Timer callbacks run on a timer thread, so the ImageView is only touched
						// inside runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(info.icon!= null){
									icon.setImageDrawable(info.icon);
								}else{
									PackageManager pm = context.getPackageManager();
									try {
										Drawable iconDrawable = pm.getApplicationIcon(info.packageName);
										icon.setImageDrawable(iconDrawable);
									} catch (NameNotFoundException e) {
										icon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
										e.printStackTrace();
									}
								}
							}
						});
						
						i ++;
						if(i == ct){//循环一遍之后从头开始
							i = 0;
						}
					}
				}
			};
			superCleanTimer = new Timer();
			superCleanTimer.scheduleAtFixedRate(superCleanTask, 0, 4000);
		}
	}
	
	/**
	 * Message codes: 0 is progress for one package, 1 is the finished scan, 2 is the end of
	 * cleaning, and 3 reveals the ad.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The progress bar's maximum is the app-process count plus the service count, and
			// progress is the index of the item just handled.
			case 0:
				adapter.updateItem((ProcessInfo) msg.obj);
				Bundle bundle = msg.getData();
				String processName = bundle.getString("name");
				int max = bundle.getInt("max");
				int process = bundle.getInt("progress");
				String size = bundle.getString("memory");
				String str = bundle.getString("unit");
				scanResultText.setText(getString(R.string.process_scanning, processName));
				scanSizeText.setText(size);
				memoryUnitText.setText(str);
				scanProgress.setMax(max);
				scanProgress.setProgress(process);
				break;
			// Installs the finished list and enables the select-all box, whose listener is
			// attached only now. Afterwards a positive cleanableMemory either starts cleaning at
			// once (fromNotify) or slides in the clean button; zero shows the no-need-clean
			// screen.
			case 1:
				adapter.setItems((ArrayList<ProcessInfo>) msg.obj);
				cleanButton.setEnabled(true);
				scanProgress.setProgress(scanProgress.getMax());
				scanResultText.setText(
						SizeFormatter.formatSizeShort(usedMemory) + " / " + SizeFormatter.formatSizeShort(totalMemory));
				selectAllBox.setEnabled(true);
				updateSelectAllState(adapter.getItems());
				selectAllBox.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// toggleSelectAll sets the box and the flags; the loop then copies the box
						// state to each item and keeps selectedProcesses in step for items whose
						// running flag is false.
						toggleSelectAll();
						boolean isCheck = selectAllBox.isChecked();
                        ArrayList<ProcessInfo> items = adapter.getItems();
                        for (int i = 0;i< items.size();i++){
                        	items.get(i).checked = isCheck;
                        	ProcessInfo item = items.get(i);
                        	if(isCheck){
                        		if(!item.running){
                        			if(!isInSelectedList(item.packageName)){
                        				selectedProcesses.add(item);	
                        			}
    							}
                        	}else{
                        		if(!item.running){
    							    if(isInSelectedList(item.packageName)){
    								    selectedProcesses.remove(item);
    							    }
    							}
                        	}
                        }
						refreshSuperCleanIcons();
						adapter.notifyDataSetChanged();
						adapter.updateTotalSize();
					}
				});
				refreshSuperCleanIcons();
				if(cleanableMemory > 0 ){
					if(fromNotify){
						requestAd("4734");
						findViewById(R.id.banner_more).setVisibility(View.GONE);
						KillProcessThread killThread = new KillProcessThread();
						killThread.startCleanAnimation();
					}else{
						cleanButton.setVisibility(View.VISIBLE);
						Animation a = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
						a.setDuration(250);
						cleanButton.startAnimation(a);
					}
				}else{
					showNoNeedClean();
				}
				break;
			// Counts one more clean in the "clean_count" preference and returns result code 2000
			// with a "boost" extra. The ad reveal is scheduled two seconds later only when an ad
			// has arrived and did not fail.
			case 2:
				cleanResultText.setVisibility(View.VISIBLE);
				int cleaned = PreferenceUtils.getIntOrZero(context, "clean_count");
				PreferenceUtils.putInt(context, "clean_count", cleaned + 1);
				Intent intent = new Intent();
				intent.putExtra("boost", true);
				setResult(2000, intent);
				if(!adFailed && adLoaded){
					isCleaning = true;
					handler.sendEmptyMessageDelayed(3, 2 * 1000);
				}
				break;
			// Replaces the result layout with the ad layout in a 350 ms decelerating slide;
			// isCleaning clears when the slide ends, which lets Back work again.
			case 3:
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
				animation.setDuration(350);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						isCleaning = false;
					}
				});
				resultLayout.setVisibility(View.GONE);
				adLayout.setVisibility(View.VISIBLE);
				adLayout.startAnimation(animation);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * adLoaded turns true once the ad request has any outcome, and adFailed records whether that
	 * outcome lacks a usable ad. Ad callbacks write them, and the kill thread and message 2 read
	 * them.
	 */
	private boolean adLoaded;
	private boolean adFailed;
	/**
	 * Makes two passes, first over app processes and then over running services. scannedPids
	 * records the pids already seen so that the service pass skips them.
	 */
	class ScanProcessThread extends Thread
	{
		private ArrayList<Integer> scannedPids = new ArrayList<Integer>();

		@Override
		public void run() {
			super.run();
			// Services are requested with a cap of 100 entries.
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = getPackageManager();
			List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
			List<RunningServiceInfo> runningServices = am.getRunningServices(100);
			
			ArrayList<ProcessInfo> systemList = new ArrayList<ProcessInfo>();
			ArrayList<ProcessInfo> otherList = new ArrayList<ProcessInfo>();
			HashMap<String, ProcessInfo> result = new HashMap<String, ProcessInfo>();
			
			ArrayList<WhiteProcess> whiteList = WhitelistDao.getInstance()
					.getProcesses(context);
			// Package names are kept in a parallel list so that indexOf finds the matching
			// whitelist record.
			ArrayList<String> whiteListNames = new ArrayList<String>();
			for(WhiteProcess proc : whiteList){
				whiteListNames.add(proc.packageName);
			}
			
			int appSize = runningApps.size();
			int serviceSize = runningServices.size();
			long cleanable = 0;
			// Processes with no package list are skipped, and the first package stands for the
			// whole process; this app's own package is left out.
			for(int i = 0; i < runningApps.size() && !destroyed; i++){
				RunningAppProcessInfo appInfo = runningApps.get(i);
				if(appInfo.pkgList == null || appInfo.pkgList.length == 0){
					continue;
				} 
								
				boolean running = false;
				String pkg = appInfo.pkgList[0];
				if(pkg.equals(getPackageName())){
					continue;
				}
				boolean isChecked = false;
				ApplicationInfo app = null;
				try {
					app = pm.getApplicationInfo(pkg, 0);
					// running is true for persistent apps or apps without the system flag. A
					// whitelisted package takes its stored checked value; an unlisted one defaults
					// to false when running and to true otherwise. Example: an unlisted user app
					// gives isChecked false, so later checked is true and system is false; an
					// unlisted non-persistent system app gives isChecked true, so it starts
					// unchecked and marked system.
					if((app.flags & ApplicationInfo.FLAG_PERSISTENT) != 0
							|| (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
						running = true;
					}
					if(running){
						if(whiteListNames.contains(pkg)){
							isChecked = whiteList.get(whiteListNames.indexOf(pkg)).checked;
						}else{
							isChecked = false;
						}
					}else{
						if(whiteListNames.contains(pkg)){
							isChecked = whiteList.get(whiteListNames.indexOf(pkg)).checked;
						}else{
							isChecked = true;
						}
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				if(!scannedPids.contains(appInfo.pid)){
					scannedPids.add(appInfo.pid);
				}
				// A package that cannot be looked up is skipped, but its pid has already been
				// recorded.
				if(app == null){
					continue;
				}
				// A package seen before adds this pid's memory to its entry. A new package is
				// created only when CleanTimeUtils reports it due, and a zero reading skips it
				// before it is stored, so a later process of the same package can still create it.
				// Total PSS is in kB and is scaled by 1000: 20,480 kB becomes 20,480,000.
				ProcessInfo ppi = result.get(pkg);
				if(ppi != null){
					ppi.running = running;
					long memory = 1000 * getProcessPss(am, appInfo.pid);
					if(ppi.checked){
						cleanable += memory;
						cleanableMemory += memory;
					}
					ppi.memory += memory;
					ppi.sizeText = SizeFormatter.formatSizeShort(ppi.memory);
					ppi.pids.add(appInfo.pid);
				}else if(CleanTimeUtils.isProcessCleanDue(context, pkg)){
					ppi = new ProcessInfo();
					ppi.running = running;
					ppi.memory = 1000 * getProcessPss(am, appInfo.pid);
					if(ppi.memory == 0){
						continue;
					}
					ppi.packageName = pkg;
					ppi.icon = app.loadIcon(pm);
					ppi.name = app.loadLabel(pm).toString();
					ppi.sizeText = SizeFormatter.formatSizeShort(ppi.memory);
					ppi.pids.add(appInfo.pid);
					ppi.checked = !isChecked;
					ppi.system = isChecked;
					if(ppi.checked){
						cleanable += ppi.memory;
						cleanableMemory += ppi.memory;
					}
				}
				// Each added or updated package sends a progress message and is stored under its
				// package name.
				if(ppi != null){
					String[] size = SizeFormatter.formatSize(cleanable).split("##");
					Bundle bundle = new Bundle();
					bundle.putInt("max", appSize + serviceSize);
					bundle.putInt("progress", i+1);
					bundle.putString("name", ppi.name);
					bundle.putString("memory", size[0]);
					bundle.putString("unit", size[1]);
					Message message = new Message();
					message.what = 0;
					message.setData(bundle);
					message.obj = ppi;
					handler.sendMessage(message);
					result.put(pkg, ppi);
				}
			}
			
			// Same rules as the app pass, except that pids already seen are skipped so no
			// process's memory is counted twice. Progress continues after appSize.
			for(int i = 0; i < runningServices.size() && !destroyed; i++){
				RunningServiceInfo serviceInfo = runningServices.get(i);
				if(serviceInfo.service == null){
					continue;
				}
				String pkg = serviceInfo.service.getPackageName();
				boolean running = false;
				if(TextUtils.isEmpty(pkg) || pkg.equals(getPackageName())){
					continue;
				}
				if(scannedPids.contains(serviceInfo.pid)){
					continue;
				}else{
					scannedPids.add(serviceInfo.pid);
				}
				boolean isChecked = false;
				ApplicationInfo app = null;
				try {
					app = pm.getApplicationInfo(pkg, 0);
					if((app.flags & ApplicationInfo.FLAG_PERSISTENT) != 0
							|| (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
						running = true;
					}
					if(running){
						if(whiteListNames.contains(pkg)){
							isChecked = whiteList.get(whiteListNames.indexOf(pkg)).checked;
						}else{
							isChecked = false;
						}
					}else{
						if(whiteListNames.contains(pkg)){
							isChecked = whiteList.get(whiteListNames.indexOf(pkg)).checked;
						}else{
							isChecked = true;
						}
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				if(app == null){
					continue;
				}
				ProcessInfo ppi = result.get(pkg);
				if(ppi != null){
					ppi.running = running;
					long memory = 1000 * getProcessPss(am, serviceInfo.pid);
					if(ppi.checked){
						cleanable += memory;
						cleanableMemory += memory;
					}
					ppi.memory += memory;
					ppi.sizeText = SizeFormatter.formatSizeShort(ppi.memory);
					ppi.pids.add(serviceInfo.pid);
				}else if(CleanTimeUtils.isProcessCleanDue(context, pkg)){
					ppi = new ProcessInfo();
					ppi.running = running;
					ppi.memory = 1000 * getProcessPss(am, serviceInfo.pid);
					if(ppi.memory == 0){
						continue;
					}
					ppi.packageName = pkg;
					ppi.icon = app.loadIcon(pm);
					ppi.name = app.loadLabel(pm).toString();
					ppi.sizeText = SizeFormatter.formatSizeShort(ppi.memory);
					ppi.pids.add(serviceInfo.pid);
					ppi.checked = !isChecked;
					ppi.system = isChecked;
					if(ppi.checked){
						cleanable += ppi.memory;
						cleanableMemory += ppi.memory;
					}
				}
				if(ppi != null){
					String[] size = SizeFormatter.formatSize(cleanable).split("##");
					Bundle bundle = new Bundle();
					bundle.putInt("max", appSize + serviceSize);
					bundle.putInt("progress", appSize + i+1);
					bundle.putString("name", ppi.name);
					bundle.putString("memory", size[0]);
					bundle.putString("unit", size[1]);
					Message message = new Message();
					message.what = 0;
					message.setData(bundle);
					message.obj = ppi;
					handler.sendMessage(message);
					result.put(pkg, ppi);
				}
			}
			// Entries whose running flag is true become selectedProcesses. Checked entries go into
			// systemList, which comes first, and unchecked ones follow; each group is sorted
			// because HashMap iteration order is arbitrary.
			for(String key: result.keySet()){
				ProcessInfo pi = result.get(key);
				if(pi.running){
					selectedProcesses.add(pi);
				}
				if(pi.checked){
					systemList.add(pi);
				}else{
					otherList.add(pi);
				}
			}
			Collections.sort(systemList);
			Collections.sort(otherList);
			processList.addAll(systemList);
			processList.addAll(otherList);
			
			// processList is sent as message 1 and becomes the adapter's list from then on.
			Message message = new Message();
			message.what = 1;
			message.obj = processList;
			handler.sendMessage(message);
		}
		/**
		 * Queries a single pid and returns its total PSS in kB.
		 */
		private int getProcessPss(ActivityManager am, int pid){
			Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{pid});
			return mis[0].getTotalPss();
		}
		
	}
	
	/**
	 * startCleanAnimation must run on the main thread: it shows the result view, starts the icon
	 * animation, starts this thread and prepares the size text, which stays hidden until message
	 * 2.
	 */
	class KillProcessThread extends Thread
	{
		public  void startCleanAnimation(){
			resultView.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.INVISIBLE);
			playResultAnimation();
			start();
			cleanResultSize.setMemorySize(cleanableMemory);
			cleanResultText.setText(R.string.clean_size_2);
			cleanResultText.setVisibility(View.INVISIBLE);
		}
		/**
		 * Plays three stages with fillAfter holding each end position: the icon rises from three
		 * heights below its bottom over 700 ms, then after 300 ms shoots up by its bottom with an
		 * overshoot over 600 ms, then after 500 ms rises again from below over 700 ms.
		 */
		public void playResultAnimation(){
			int y2 = cleanResultIcon.getBottom() + cleanResultIcon.getHeight() * 3;
			int y1 = 0;
			TranslateAnimation animation = new TranslateAnimation(0, 0, y2, y1);
			animation.setFillAfter(true);
			animation.setDuration(700);
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					int y2 = 0;
					int y1 = - cleanResultIcon.getBottom();
					TranslateAnimation a = new TranslateAnimation(0, 0, y2, y1);
					a.setDuration(600);
					a.setStartOffset(300);
					a.setInterpolator(new AnticipateOvershootInterpolator(1.2f));
					a.setFillAfter(true);
					a.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							int y2 = cleanResultIcon.getBottom()+ cleanResultIcon.getHeight() * 3;
							int y1 = 0;
							TranslateAnimation a = new TranslateAnimation(0, 0, y2, y1);
							a.setFillAfter(true);
							a.setDuration(700);
							a.setStartOffset(500);
							cleanResultIcon.startAnimation(a);
						}
					});
					cleanResultIcon.startAnimation(a);
				}
			});
			cleanResultIcon.startAnimation(animation);
		}
		
		/**
		 * Kills each checked package, sums its memory and records the clean time, then waits for
		 * the ad outcome.
		 */
		@Override
		public void run() {
			super.run();
			long currentTime = System.currentTimeMillis();
			ArrayList<ProcessInfo> items = adapter.getSelectedItems();
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			long cleanedMemory = 0;
			for(ProcessInfo proc : items){
				cleanedMemory += proc.memory;
				for(Integer id:proc.pids){
					int pid = id.intValue();
				}
				am.killBackgroundProcesses(proc.packageName);
				CleanTimeUtils.markProcessCleaned(context, proc.packageName);
			}
			// wait up to about 9 seconds for the ad to finish loading
			int value = 0;
			while(!adLoaded){
				value ++;
				try {
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(value >= 30){
					break;
				}
			}
			// Delays message 2 so that it arrives no sooner than three seconds after the thread
			// started. Example: 1200 ms of work gives a delay of 1800 ms; 4000 ms gives a delay of
			// 0.
			currentTime = System.currentTimeMillis() - currentTime;
			long sleepTime = 3000 - currentTime > 0?3000 - currentTime:0;
			Message message = new Message();
			message.what = 2;
			message.obj = cleanedMemory;
			handler.sendMessageDelayed(message, sleepTime);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_manager);
		BannerUtils.showBannerWithBack(activity, R.string.activity_process_manager);
		EventTracker.trackEvent(context, EventTracker.pageProcessClean, EventTracker.eventShow, "内存加速");
		// The "from_notify" extra defaults to false when the screen is opened normally.
		fromNotify = getIntent().getBooleanExtra("from_notify", false);
		((TextView)findViewById(R.id.banner_more)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_nav_lgnore, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cleaning needs at least one checked entry. It requests the ad first so the ad loads
		// during the ripple and the kill thread's wait, then hides the button and starts
		// KillProcessThread when the ripple ends.
		case R.id.fl_clear_process_bt:
			if(adapter.getSelectedItems().size() > 0){
				requestAd("4734");
				rippleView.setVisibility(View.VISIBLE);
				rippleView.startRipple(v, new RippleView.AnimationEndListener() {
					@Override
					public void onRippleEnd() {
						findViewById(R.id.banner_more).setVisibility(View.GONE);
						cleanButton.setEnabled(false);
						cleanButton.setVisibility(View.INVISIBLE);
						KillProcessThread killThread = new KillProcessThread();
						killThread.startCleanAnimation();
						EventTracker.trackEvent(context, EventTracker.pageProcessClean, EventTracker.eventClick, "清理");
						rippleView.setVisibility(View.INVISIBLE);
					}
				});
			}else{
				cleanButton.setEnabled(true);
				ToastUtils.showToast(context, R.string.not_select);
			}
			break;
		// Stops the icon cycle, hands the current selection to the application object and opens
		// the super acceleration screen.
		case R.id.ll_super_clean:
			superCleanTask.cancel();
			superCleanTimer.cancel();
			MyApplication.getInstance().setRunningProcesses(selectedProcesses);
			Intent intent = new Intent(context, SuperAccelerationActivity.class);
			AccelerationPopupWindow.getInstance().dismissPending = false;
			startActivity(intent);
			EventTracker.trackEvent(context, EventTracker.pageProcessClean, EventTracker.eventClick, "超强清理");
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting destroyed makes any scan loop still running stop at its next iteration.
		destroyed = true;
		if(adLoader != null)
		adLoader.destroy();
		// The icon cycle ends with the screen.
		if(superCleanTimer != null)
			superCleanTimer.cancel();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the ad reveal is pending or animating.
		if(keyCode == KeyEvent.KEYCODE_BACK && isCleaning){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void finish() {
		super.finish();
		// When opened from the notification, the main screen is started after this one finishes.
		if(fromNotify){
			startActivity(new Intent(this,MainCleanActivity.class));
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
}
