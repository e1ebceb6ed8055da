/*
 * Static helpers around the package manager and activity manager. They open store links, launch,
 * inspect or uninstall apps, open their settings screen, and end background processes.
 * killBackgroundApps and cleanMemoryMessage walk the running app processes first and then the
 * running services. Each package is filtered against this app, a whitelist from WhitelistDao and
 * the due check in CleanTimeUtils. For each package that passes, they add up its PSS, record the
 * clean time and ask the system to kill the package. The list bookkeeping is rebuilt on each call,
 * and several lookups turn NameNotFoundException into an empty or default result.
 */
package com.vellelix.cleanmyphone.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.model.AppInfo;
import com.vellelix.cleanmyphone.model.WhiteProcess;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * Package of the Play Store app; openInStore pins the intent only to activities from this
	 * package.
	 */
	public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
	/**
	 * The two hosts and one scheme that isPlayStoreUrl accepts as a store link.
	 */
	private static final String MARKET_HOST = "market.android.com";
	private static final String PLAY_HOST = "play.google.com";
	private static final String MARKET_SCHEME = "market";

	/**
	 * The returned array holds one entry per requested PID, so index 0 is the only entry. Total
	 * PSS is reported in kilobytes, and callers multiply by 1000 to get approximate bytes.
	 */
	public static int getProcessPss(ActivityManager am, int pid) {
		Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(new int[] { pid });
		return (mi[0].getTotalPss());
	}

	/**
	 * Returns this app's own versionName, or an empty string when the lookup throws.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * For store-looking URLs, the activities that can handle the VIEW intent are queried, and the
	 * intent is pinned to the Play Store activity and started. If that did not happen, or the URL
	 * is not a store link, a plain VIEW intent lets the system pick any handler. A failure there
	 * is only logged.
	 */
	public static void openInStore(Context context, String playStoreUrl) {
		boolean openedWithGooglePlay = false;
		// Attempt to open this market: URI on Google Play (supports play.google.com and market.android.com)
		if (AppUtils.isPlayStoreUrl(playStoreUrl)) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
			// The flags are distinct single bits, so adding them gives the same value as OR-ing
			// them; NEW_TASK lets a non-Activity context start the intent.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_NEW_TASK
					+ Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			try {
				// Set class name if the target is Google Play
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> activities = packageManager.queryIntentActivities(goToMarket,
						PackageManager.MATCH_DEFAULT_ONLY);
				// Each resolved activity from the Play package starts the intent with that
				// explicit class; handlers from other packages are ignored in this pass.
				for (ResolveInfo info : activities) {
					if (info.activityInfo.packageName.equals(GOOGLE_PLAY_PACKAGE)) {
						goToMarket.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						// Start the activity
						context.startActivity(goToMarket);
						openedWithGooglePlay = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Fallback to open with VIEW action
		if (!openedWithGooglePlay) {
			// Reached when the URL was not a store link, when no Play activity resolved, or when
			// the attempt above threw before the flag was set.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
			try {
				context.startActivity(goToMarket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isPlayStoreUrl(String playStoreUrl) {
		boolean isPlayStore = false;
		if (playStoreUrl != null) {
			Uri u = Uri.parse(playStoreUrl);
			String scheme = u.getScheme();
			String host = u.getHost();
			if (PLAY_HOST.equals(host) || MARKET_HOST.equals(host)) {
				isPlayStore = true;
			} else if (MARKET_SCHEME.equals(scheme)) {
				isPlayStore = true;
			}
		}
		return isPlayStore;
	}

	/**
	 * Returns the summed PSS of the processes it asked the system to end, in bytes at 1000 per
	 * kilobyte. App processes are handled first, then up to 100 running services whose PID was not
	 * already handled. A package is skipped when it is this app, when its ApplicationInfo is not
	 * found, when the whitelist rule keeps it, or when CleanTimeUtils says no clean is due.
	 * Otherwise its clean time is recorded and killBackgroundProcesses is called for the whole
	 * package.
	 */
	public static long killBackgroundApps(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		// getRunningServices caps the returned list at 100 entries.
		List<RunningServiceInfo> runningServices = activityManager.getRunningServices(100);

		// get whitelist
		ArrayList<WhiteProcess> whiteList = WhitelistDao.getInstance()
				.getProcesses(context);

		// Package names in the same order as whiteList, so indexOf here gives the index of the
		// matching WhiteProcess; with duplicate names the first entry wins.
		ArrayList<String> whiteProcessList = new ArrayList<String>();
		for (WhiteProcess wp : whiteList) {
			whiteProcessList.add(wp.packageName);
		}

		// killedPIDs lets the service loop skip processes already counted; killedPackageNames
		// holds each ended package once, so the debug log names it once.
		ArrayList<Integer> killedPIDs = new ArrayList<Integer>();
		ArrayList<String> killedPackageNames = new ArrayList<String>();
		long totalReleased = 0;
		for (int i = 0; i < runningAppProcesses.size(); i++) {
			ActivityManager.RunningAppProcessInfo appProcess = runningAppProcesses
					.get(i);

			// filter processes
			if (appProcess.pkgList == null || appProcess.pkgList.length == 0) {
				continue;
			}
			// Only the first package of a process is checked, so a process shared by several
			// packages is judged by that one name.
			String pkgName = appProcess.pkgList[0];
			if (pkgName.equals(context.getPackageName())) {
				continue;
			}
			ApplicationInfo applicationInfo = null;
			boolean inWhiteList = false;
			try {
				applicationInfo = pm.getApplicationInfo(pkgName, 0);
				// isSystem is set when the package has FLAG_UPDATED_SYSTEM_APP or lacks
				// FLAG_SYSTEM, and for those only a checked whitelist entry keeps the process. For
				// all other packages the process is kept unless a whitelist entry exists and is
				// unchecked.
				boolean isSystem = false;
				if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isSystem = true;
				} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					isSystem = true;
				}
				if (isSystem) {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList
								.indexOf(pkgName));
						inWhiteList = wp.checked;
					}
				} else {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList
								.indexOf(pkgName));
						inWhiteList = wp.checked;
					} else {
						inWhiteList = true;
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// A lookup failure leaves applicationInfo null, so a package the package manager does
			// not know is never ended.
			if (applicationInfo == null || inWhiteList) {
				continue;
			}
			if (!CleanTimeUtils.isProcessCleanDue(context, pkgName)) {
				continue;
			}
			// PSS is read before the kill request, while the process still exists; for example,
			// 20480 kB adds 20480000.
			totalReleased += getProcessPss(activityManager, appProcess.pid) * 1000;
			// if didn't kill
			if (!killedPIDs.contains(appProcess.pid)) {
				killedPIDs.add(appProcess.pid);
			}
			if (!killedPackageNames.contains(pkgName)) {
				killedPackageNames.add(pkgName);
				DebugLog.logDebug("packageName", pkgName);
			}
			CleanTimeUtils.markProcessCleaned(context, pkgName);
			int pid = appProcess.pid;
			// The kill request is by package name, so it covers the package's background
			// processes, not only this PID.
			activityManager.killBackgroundProcesses(pkgName);

		}

		// Services in processes handled by the loop above are skipped by PID; the same self,
		// whitelist and due filters apply.
		for (int i = 0; i < runningServices.size(); i++) {
			ActivityManager.RunningServiceInfo appProcess = runningServices
					.get(i);

			// filter processes
			if (appProcess.service == null) {
				continue;
			}

			String pkgName = appProcess.service.getPackageName();
			if (TextUtils.isEmpty(pkgName)) {
				continue;
			}
			if (pkgName.equals(context.getPackageName())) {
				continue;
			}
			if (killedPIDs.contains(appProcess.pid)) {
				continue;
			}
			ApplicationInfo applicationInfo = null;
			boolean inWhiteList = false;
			try {
				applicationInfo = pm.getApplicationInfo(pkgName, 0);
				boolean isSystem = false;
				if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isSystem = true;
				} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					isSystem = true;
				}
				if (isSystem) {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList
								.indexOf(pkgName));
						inWhiteList = wp.checked;
					}
				} else {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList
								.indexOf(pkgName));
						inWhiteList = wp.checked;
					} else {
						inWhiteList = true;
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if (applicationInfo == null || inWhiteList) {
				continue;
			}
			if (!CleanTimeUtils.isProcessCleanDue(context, pkgName)) {
				continue;
			}

			// if didn't kill
			if (!killedPIDs.contains(appProcess.pid)) {
				killedPIDs.add(appProcess.pid);
			}
			if (!killedPackageNames.contains(pkgName)) {
				killedPackageNames.add(pkgName);
				DebugLog.logDebug("packageName", pkgName);
			}
			CleanTimeUtils.markProcessCleaned(context, pkgName);
			// In this loop the PSS is read after the clean time is recorded, but still before the
			// kill request.
			totalReleased += getProcessPss(activityManager, appProcess.pid) * 1000;
			int pid = appProcess.pid;
			activityManager.killBackgroundProcesses(pkgName);
		}
		return totalReleased;
	}

	/**
	 * True when the package manager returns PackageInfo for the name; a NameNotFoundException is
	 * swallowed and gives false.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean inst = false;
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (NameNotFoundException e) {
		}
		if (info != null) {
			inst = true;
		}
		return inst;
	}

	/**
	 * Runs the same cleaning pass as killBackgroundApps and also spares the current input method
	 * package in the process loop. It returns a user-facing message instead of a byte count.
	 */
	public static String cleanMemoryMessage(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		List<RunningServiceInfo> runningServices = activityManager.getRunningServices(100);

		// get whitelist
		ArrayList<WhiteProcess> whiteList = WhitelistDao.getInstance()
				.getProcesses(context);

		ArrayList<String> whiteProcessList = new ArrayList<String>();
		for (WhiteProcess wp : whiteList) {
			whiteProcessList.add(wp.packageName);
		}

		ArrayList<Integer> killedPIDs = new ArrayList<Integer>();
		ArrayList<String> killedPackageNames = new ArrayList<String>();
		long totalReleased = 0;
		for (int i = 0; i < runningAppProcesses.size(); i++) {
			ActivityManager.RunningAppProcessInfo appProcess = runningAppProcesses
					.get(i);

			// filter processes
			if (appProcess.pkgList == null || appProcess.pkgList.length == 0) {
				continue;
			}
			String pkgName = appProcess.pkgList[0];
			if (pkgName.equals(context.getPackageName())) {
				continue;
			}
			if (pkgName.equals(context.getPackageName())) {
				continue;
			}

			// skip the current input method
			String currentInputMethodId = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);
			// The stored id has the form package/class, and the text before the first slash is
			// compared with the package. For example, com.example.ime/.Service skips
			// com.example.ime. An empty id or one without a slash skips nothing.
			if (!TextUtils.isEmpty(currentInputMethodId)
					&& currentInputMethodId.contains("/")
					&& pkgName.equals(currentInputMethodId.substring(0,
							currentInputMethodId.indexOf("/")))) {
				continue;
			}

			ApplicationInfo applicationInfo = null;
			boolean inWhiteList = false;
			try {
				applicationInfo = pm.getApplicationInfo(pkgName, 0);
				boolean isSystem = false;
				if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isSystem = true;
				} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					isSystem = true;
				}
				if (isSystem) {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList.indexOf(pkgName));
						inWhiteList = wp.checked;
					}
				} else {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList.indexOf(pkgName));
						inWhiteList = wp.checked;
					} else {
						inWhiteList = true;
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			if (applicationInfo == null || inWhiteList) {
				continue;
			}
			if (!CleanTimeUtils.isProcessCleanDue(context, pkgName)) {
				continue;
			}

			totalReleased += getProcessPss(activityManager, appProcess.pid) * 1000;
			// if didn't kill
			if (!killedPIDs.contains(appProcess.pid)) {
				killedPIDs.add(appProcess.pid);
			}
			if (!killedPackageNames.contains(pkgName)) {
				killedPackageNames.add(pkgName);
				DebugLog.logDebug("packageName", pkgName);
			}
			CleanTimeUtils.markProcessCleaned(context, pkgName);
			int pid = appProcess.pid;
			activityManager.killBackgroundProcesses(pkgName);

		}

		for (int i = 0; i < runningServices.size(); i++) {
			ActivityManager.RunningServiceInfo appProcess = runningServices
					.get(i);

			// filter processes
			if (appProcess.service == null) {
				continue;
			}

			String pkgName = appProcess.service.getPackageName();
			if (TextUtils.isEmpty(pkgName)) {
				continue;
			}
			if (pkgName.equals(context.getPackageName())) {
				continue;
			}
			if (killedPIDs.contains(appProcess.pid)) {
				continue;
			}
			ApplicationInfo applicationInfo = null;
			boolean inWhiteList = false;
			try {
				applicationInfo = pm.getApplicationInfo(pkgName, 0);
				boolean isSystem = false;
				if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isSystem = true;
				} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					isSystem = true;
				}
				if (isSystem) {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList
								.indexOf(pkgName));
						inWhiteList = wp.checked;
					}
				} else {
					if (whiteProcessList.contains(pkgName)) {
						WhiteProcess wp = whiteList.get(whiteProcessList
								.indexOf(pkgName));
						inWhiteList = wp.checked;
					} else {
						inWhiteList = true;
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if (applicationInfo == null || inWhiteList) {
				continue;
			}
			if (!CleanTimeUtils.isProcessCleanDue(context, pkgName)) {
				continue;
			}

			// if didn't kill
			if (!killedPIDs.contains(appProcess.pid)) {
				killedPIDs.add(appProcess.pid);
			}
			if (!killedPackageNames.contains(pkgName)) {
				killedPackageNames.add(pkgName);
				DebugLog.logDebug("packageName", pkgName);
			}
			CleanTimeUtils.markProcessCleaned(context, pkgName);
			totalReleased += getProcessPss(activityManager, appProcess.pid) * 1000;
			int pid = appProcess.pid;
			activityManager.killBackgroundProcesses(pkgName);
		}
		// Released memory as a whole percentage of MemoryUtils.getTotalMemory(), truncated by
		// integer division. For example, 2.9% becomes 2 and is then raised to the floor of 3.
		int scale = (int) (100 * totalReleased / MemoryUtils.getTotalMemory());
		if (scale < 3) {
			scale = 3;
		}
		String resultMsg;
		// The result message takes the number of distinct packages ended, the size formatted by
		// SizeFormatter and the percentage; with nothing released, the fixed no-need message is
		// used.
		if (totalReleased > 0) {
			resultMsg = context.getResources().getString(R.string.main_boost_result, "" + killedPackageNames.size(), SizeFormatter.formatSizeShort(totalReleased), scale + "%");
		} else {
			resultMsg = context.getString(R.string.no_need_clean);
		}

		return resultMsg;
	}

	/**
	 * Does nothing when the package has no launch intent. NEW_TASK lets a non-Activity context
	 * start the app, and start failures are only logged.
	 */
	public static void launchApp(Context context, String pkgName) {
		Intent startAppIntent = context.getPackageManager()
				.getLaunchIntentForPackage(pkgName);
		if (startAppIntent != null) {
			try {
				startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startAppIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * May return null, as getLaunchIntentForPackage does for a package without a launcher entry.
	 */
	public static Intent getLaunchIntent(Context context, String pkgName) {
		return context.getPackageManager().getLaunchIntentForPackage(pkgName);
	}

	/**
	 * First tries the settings app's details screen by explicit class name, with the package
	 * passed in two extras. If starting that throws, the standard application-details action with
	 * a package: URI is tried, and a second failure is ignored.
	 */
	public static void openAppSettings(Context context, String pkgName) {
		try {
			//打开系统设置中应用部分
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					pkgName);
			intent.putExtra("pkg", pkgName);
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				context.startActivity(new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
						.fromParts("package", pkgName, null)));
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Starts the system uninstall flow through ACTION_DELETE on a package: URI; unlike the other
	 * launchers here, a failure to start is not caught.
	 */
	public static void uninstallApp(Context context, String pkgName) {
		Uri packageUri = Uri.parse("package:" + pkgName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}

	/**
	 * Returns the package's display label, or an empty string when the package is not found.
	 */
	public static String getAppLabel(Context context, String pkgName) {
		String label = "";
		try {
			PackageManager pm = context.getPackageManager();
			label = pm.getApplicationInfo(pkgName, 0)
					.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	/**
	 * Fills the icon and label of a new AppInfo; when the package is not found, the object is
	 * still returned with those fields unset.
	 */
	public static AppInfo getAppInfo(Context context, String pkgName) {
		AppInfo appInfo ;
		appInfo = new AppInfo();
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
			appInfo.icon = ai
					.loadIcon(pm);
			appInfo.label = ai
					.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Updated system apps count as user apps, other system apps do not, and any package without
	 * FLAG_SYSTEM does; an unknown package gives false.
	 */
	public static boolean isUserApp(Context context, String lastPkgName) {
		boolean isUserApp = true;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(lastPkgName, 0);
			if ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				isUserApp = true;
			} else if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				isUserApp = false;
			}
		} catch (NameNotFoundException e) {
			isUserApp = false;
			e.printStackTrace();
		}
		return isUserApp;
	}
}
