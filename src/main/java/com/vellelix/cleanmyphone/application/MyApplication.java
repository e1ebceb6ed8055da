/*
 * Holds shared state for the whole app process: the junk scan's cache groups, the list of cached
 * files, the whitelist and the process lists. Other parts of the app store and read these through
 * its setters and getters. onCreate publishes the instance for getInstance, starts the resident
 * notification service, loads the whitelist, initialises the ad and Facebook SDKs, and seeds a
 * stored reboot time. The analytics tracker and the ad config are created the first time they are
 * requested.
 */
package com.vellelix.cleanmyphone.application;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.LruCache;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads.AdConfig;
import com.vellelix.cleanmyphone.model.FileEntry;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.notification.activity.QuietAppListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application{
	private HashMap<String, ArrayList<FileEntry>> appGroups = new HashMap<String, ArrayList<FileEntry>>();//扫描到的应用缓存分组
	private HashMap<String, ArrayList<FileEntry>> cacheGroups = new HashMap<String, ArrayList<FileEntry>>();//扫描得到的其他类别缓存
	private ArrayList<FileEntry> cachedItems = new ArrayList<FileEntry>();
	private ArrayList<String> whiteList = new ArrayList<String>();//白名单列表
	/**
	 * LruCache counts one unit per entry by default, so at most six typefaces stay cached before
	 * the least recently used one is dropped.
	 */
	public static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(6);//应用字体缓存

	/**
	 * Unlike the scan collections above, both process lists stay null until their setters are
	 * called.
	 */
	private ArrayList<ProcessInfo> runningProcesses;//当前运行的进程列表
    private ArrayList<ProcessInfo> backgroundProcesses;//当前在后台运行的进程列表
	private AdConfig adConfig;//广告中心管理类

	/**
	 * Returns null until onCreate has run and assigned the instance.
	 */
	public static synchronized MyApplication getInstance() {
		return instance;
	}

	public static MyApplication instance;


	public void setAdConfig(AdConfig adConfig) {
		this.adConfig = adConfig;
	}

	public void setCachedItems(ArrayList<FileEntry> cachedItems) {
		this.cachedItems = cachedItems;
	}

	public void setAppGroups(HashMap<String, ArrayList<FileEntry>> appGroups) {
		this.appGroups = appGroups;
	}

	public ArrayList<FileEntry> getCachedItems() {
		return cachedItems;
	}

	public void setWhiteList(ArrayList<String> whiteList) {
		this.whiteList = whiteList;
	}

	public void setCacheGroups(HashMap<String, ArrayList<FileEntry>> cacheGroups) {
		this.cacheGroups = cacheGroups;
	}

	public ArrayList<String> getWhiteList() {
		return whiteList;
	}


	public void setRunningProcesses(ArrayList<ProcessInfo> runningProcesses) {
		this.runningProcesses = runningProcesses;
	}

	public HashMap<String, ArrayList<FileEntry>> getAppGroups() {
		return appGroups;
	}

	public void setBackgroundProcesses(ArrayList<ProcessInfo> backgroundProcesses) {
		this.backgroundProcesses = backgroundProcesses;
	}

	public HashMap<String, ArrayList<FileEntry>> getCacheGroups() {
		return cacheGroups;
	}

	public ArrayList<ProcessInfo> getRunningProcesses() {
		return runningProcesses;
	}

	public ArrayList<ProcessInfo> getBackgroundProcesses() {
		return backgroundProcesses;
	}

	/**
	 * Builds the tracker on the first call, with exception reporting, advertising id collection
	 * and automatic activity tracking turned on. Because the method is synchronized, concurrent
	 * first callers still share a single tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.google_ua_id));
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);
		}
		return tracker;
	}
	private Tracker tracker;

	/**
	 * Loads from this context only when nothing is set, so a value passed to setAdConfig takes
	 * precedence.
	 */
	public synchronized AdConfig getAdConfig() {
		if (adConfig == null) {
			adConfig = AdConfig.load(this);
		}
		return adConfig;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is assigned before anything else in onCreate, so getInstance already
		// returns this object for the rest of startup.
		instance = this;
		startService(new Intent(this, ResidentNtfService.class));//常驻通知栏服务
		QuietAppListActivity.initWhiteAppList(this);//读取白名单列表

		MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
		Map<String, String> map = sdk.getMVConfigurationMap("YOUR_MOBVISTA_APP_ID", "YOUR_MOBVISTA_APP_KEY");//初始化广告平台SDK
		sdk.init(map, this);

		// reboot_time is only seeded when debug logging is off and the stored value reads as zero.
		// Once written it is non-zero, so later launches keep the first value.
		if(!DebugLog.debugEnabled && PreferenceUtils.getLongOrZero(this, "reboot_time")==0){//初始化开机时间
			PreferenceUtils.putLong(this, "reboot_time", System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS);//开机时间记为当前时间前一小时
		}

		FacebookSdk.sdkInitialize(getApplicationContext());//初始化FB 的SDK
		// Activating app event logging depends on the Facebook SDK having been initialised on the
		// line above, so these two calls must stay in this order.
		AppEventsLogger.activateApp(this);

	}

}
