/*
 * Watches how much memory other apps' processes use and, when the counted total is high enough,
 * posts a reminder notification with a usage ring. All work starts in onCreate. It checks stored
 * times and the USER_PRESENT_COUNT counter in preferences, then either stops at once or starts a
 * worker thread. The worker calls scanRunningProcesses, compares totalMemory with a threshold, may
 * call showNotify, and ends with stopSelf. The scan must run before showNotify, which reads
 * totalMemory for its title. A posted notification clears the counter and stores its time, and
 * that stored time decides which path the next run takes.
 */
package com.vellelix.cleanmyphone.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Debug;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.NotificationClickActivity;
import com.vellelix.cleanmyphone.activity.UnlockBoostActivity;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.model.WhiteProcess;
import com.vellelix.cleanmyphone.utils.MemoryUtils;
import com.vellelix.cleanmyphone.utils.HighlightText;
import com.vellelix.cleanmyphone.utils.CleanTimeUtils;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.view.RoundProgressView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Each created instance runs one check from onCreate and every branch ends in stopSelf, so the
 * fields below start empty for each check. onStartCommand is not overridden, so a start request
 * while an instance is alive does not trigger another check.
 */
public class MemoryObserverService extends Service {

    /**
     * Sum of the counted processes' PSS, each in kilobytes times 1000. Only scanRunningProcesses
     * fills it; the threshold tests and the notification title read it.
     */
    private long totalMemory;

    /**
     * Pids already counted, so a process is added to the total at most once across both scan
     * passes.
     */
    private ArrayList<Integer> pids = new ArrayList<Integer>();
    /**
     * Package names of counted processes, each stored once.
     */
    private ArrayList<String> processNames = new ArrayList<String>();

    /**
     * Passes a one-element pid array, so index 0 of the result belongs to that pid; getTotalPss
     * reports kilobytes.
     */
    private int getProcessPss(ActivityManager mActivityManager, int pid) {
        int[] myMempid = new int[]{pid};
        Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(myMempid);
        Debug.MemoryInfo pidMemoryInfo = memoryInfoArray[0];
        return pidMemoryInfo.getTotalPss();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: this works only as a started service, and a bind call throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Opens an analytics session, closed by onPause in onDestroy; any exception is printed so
        // it cannot stop the check.
        try {
            MobclickAgent.onResume(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int user_present_count = PreferenceUtils.getIntOrZero(this, "USER_PRESENT_COUNT");
        long currentTime = System.currentTimeMillis();

        // 1 * 60 minutes is one hour. A notification within the last hour selects the stricter
        // path: the count must be at least 10, the last scan at least 10 minutes old, and the
        // threshold is higher. A stored time of zero makes the difference exceed an hour, so the
        // other path runs. Example: notified 30 minutes ago, count 12, last scan 15 minutes ago,
        // so a scan starts.
        if (currentTime - PreferenceUtils.getLongOrZero(this, "last_show_memory_notification") < 1 * 60 * DateUtils.MINUTE_IN_MILLIS) {
            // 距离上次显示通知不足1小时
            if (user_present_count >= 10) {
                // USER_PRESENT计数至少10次才扫描

                if (currentTime - PreferenceUtils.getLongOrZero(this, "last_memory_scan_time") >= 10 * DateUtils.MINUTE_IN_MILLIS) {
                    // 距离上次扫描时间大于10分钟才扫描

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The time is stamped before the wait and scan, so a service started
                            // again during them sees a recent scan and stops.
                            PreferenceUtils.putLong(MemoryObserverService.this, "last_memory_scan_time", System.currentTimeMillis());

                            try {
                                // Waits ten seconds before scanning; an interrupt only ends the
                                // wait early.
                                Thread.sleep(10 * DateUtils.SECOND_IN_MILLIS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            scanRunningProcesses();
                            DebugLog.logDebug("totalMemory", totalMemory);
                            // The higher of the two byte thresholds; a smaller total ends the run
                            // without a notification.
                            if (totalMemory >= 314572800L) {
                                // showNotify returns false when NotificationHelper did not post,
                                // and then the counter and time stay unchanged, so a later start
                                // can try again.
                                if (showNotify()) {
                                    // 显示通知以后，计数清0，并记录显示通知的时间
                                    PreferenceUtils.putInt(MemoryObserverService.this, "USER_PRESENT_COUNT", 0);
                                    PreferenceUtils.putLong(MemoryObserverService.this, "last_show_memory_notification", System.currentTimeMillis());
                                }
                            }
                            // Reached after the check finishes, ending this instance from the
                            // worker thread.
                            stopSelf();
                        }
                    }).start();
                } else {
                    // Branches that start no worker stop the service right away.
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            // More than an hour since the last notification, or none stored: no counter test, a
            // five minute scan gap, and nothing runs while UnlockBoostActivity.isShowing is true.
            if (currentTime - PreferenceUtils.getLongOrZero(this, "last_memory_scan_time") >= 5 * DateUtils.MINUTE_IN_MILLIS) {
                // 距离上次扫描时间大于5分钟才扫描

                if (UnlockBoostActivity.isShowing == false) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            PreferenceUtils.putLong(MemoryObserverService.this, "last_memory_scan_time", System.currentTimeMillis());

                            // Here the scan runs at once. The five second wait below happens only
                            // when the total reaches the threshold, just before posting.
                            scanRunningProcesses();
                            DebugLog.logDebug("totalMemory", totalMemory);

                            // The lower threshold, used on the path with no notification in the
                            // last hour.
                            if (totalMemory >= 262144000L) {
                                try {
                                    Thread.sleep(5 * DateUtils.SECOND_IN_MILLIS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if (showNotify()) {
                                    // 显示通知以后，计数清0，并记录显示通知的时间
                                    PreferenceUtils.putInt(MemoryObserverService.this, "USER_PRESENT_COUNT", 0);
                                    PreferenceUtils.putLong(MemoryObserverService.this, "last_show_memory_notification", System.currentTimeMillis());
                                }

                            }

                            stopSelf();
                        }
                    }).start();
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }

    }

    /**
     * Fills the notify_memory layout from totalMemory and current device memory, then posts it.
     * Returns NotificationHelper's result, which the caller uses to decide whether to reset its
     * gate.
     */
    private boolean showNotify() {
        DebugLog.logDebug(MemoryObserverService.class.getSimpleName(), "showNotify");
        boolean isExecuted = false;

        Intent notifyIntent = new Intent(MemoryObserverService.this, NotificationClickActivity.class);
        notifyIntent.putExtra("from_notify", true);
        notifyIntent.putExtra("id", NotificationHelper.ID_MEMORY);

        Intent deleteIntent = new Intent(MemoryObserverService.this, NotificationClickActivity.class);
        deleteIntent.putExtra("delete", true);
        deleteIntent.putExtra("from_notify", true);
        deleteIntent.putExtra("id", NotificationHelper.ID_MEMORY);
        // Both PendingIntents target the same activity and differ only in extras, which
        // PendingIntent matching ignores. The distinct request codes 4003 and 4000 keep
        // FLAG_CANCEL_CURRENT on one from replacing the other, or another reminder's.
        PendingIntent pendIntent = PendingIntent.getActivity(MemoryObserverService.this, 4003, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The body is a RemoteViews layout because the system process draws the notification, not
        // this app.
        RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notify_memory);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 4000, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.icon_low_ram);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setContent(remote);
        mBuilder.setDeleteIntent(pendIntent);

        String tvTitle = getResources().getString(R.string.memory_overusing_title,
                SizeFormatter.formatSizeShort(totalMemory));

        // The formatted size appears in the title, and HighlightText colors that part red.
        SpannableString highlightTitle = HighlightText.highlight(getResources().getColor(R.color.red_text), tvTitle,
                SizeFormatter.formatSizeShort(totalMemory));

        long totalMem = MemoryUtils.getTotalMemory();
        long availMem = MemoryUtils.getAvailableMemory(MemoryObserverService.this);
        // Percent of device memory in use, multiplied before dividing so the integer division
        // keeps precision. Example: total 4,000,000,000 and available 1,000,000,000 give
        // 3,000,000,000 * 100 / 4,000,000,000 = 75. The result is clamped to 0..100 if the two
        // readings disagree.
        int percent = (int) ((totalMem - availMem) * 100 / totalMem);
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        remote.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        // RemoteViews cannot host the custom RoundProgressView, so the ring is drawn into a bitmap
        // first.
        remote.setImageViewBitmap(R.id.iv_percent, createPercentBitmap(percent));
        remote.setTextViewText(R.id.tv_button, getResources().getString(R.string.btn_clear_process));
        remote.setTextViewText(R.id.tv_title, highlightTitle);
        remote.setTextViewText(R.id.tv_percent, percent + "%");
        remote.setTextViewText(R.id.tv_content, getResources().getString(R.string.memory_overusing_content));
        Notification notification = mBuilder.build();

        // Assigns the whole flags field, so any flags the builder set are replaced by auto-cancel
        // alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        isExecuted = NotificationHelper.showNotification(MemoryObserverService.this, notification,
                NotificationHelper.ID_MEMORY);

        // The show event and session are recorded only when the notification was posted.
        if (isExecuted) {
            EventTracker.trackEvent(MemoryObserverService.this, EventTracker.remindNotification, EventTracker.eventShow, "内存占用");
            EventTracker.recordSession(getApplicationContext());
        }

        return isExecuted;
    }

    /**
     * Adds to totalMemory, pids and processNames in two passes. The first covers running app
     * processes; the second covers up to 100 running services whose pid was not already counted. A
     * package counts only if its ApplicationInfo is found, it is not ignored, and CleanTimeUtils
     * reports its clean as due.
     */
    private void scanRunningProcesses() {
        DebugLog.logDebug(MemoryObserverService.class.getSimpleName(), "getProcessInfo");

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();

        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = mActivityManager.getRunningServices(100);

        // Names are copied into a parallel list, so indexOf on it finds the matching whitelist
        // entry and its checked flag.
        ArrayList<WhiteProcess> whiteProcesses = WhitelistDao.getInstance().getProcesses(this);
        ArrayList<String> whiteProcessesName = new ArrayList<String>();
        for (WhiteProcess process : whiteProcesses) {
            whiteProcessesName.add(process.packageName);
        }

        // 先扫描一遍进程，这个过程中过滤掉白名单、不在待清理组里的应用的进程
        for (int i = 0; i < procInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);

            // A process without packages cannot be matched to an app. Otherwise only its first
            // package is checked.
            if (procInfo.pkgList == null || procInfo.pkgList.length == 0) {
                continue;
            }

            String packageName = procInfo.pkgList[0];

            // 筛除掉本地进程
            if (packageName.equals(getPackageName())) {
                continue;
            }

            boolean isSystemProcess = false;

            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(packageName, 0);
                // True for apps without FLAG_SYSTEM and for updated system apps. False for system
                // apps that were not updated, and also when the lookup throws.
                isSystemProcess = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            // A whitelisted package is ignored exactly when its entry is checked. An unlisted
            // package is counted only when the flag above is true. Example: an unlisted user app
            // is counted, and the same app listed and checked is skipped.
            boolean isIgnoredProcess = true;
            if (isSystemProcess == false) {
                if (whiteProcessesName.contains(packageName)) {
                    isIgnoredProcess = whiteProcesses.get(whiteProcessesName.indexOf(packageName)).checked;
                } else {
                    isIgnoredProcess = true;
                }
            } else {
                if (whiteProcessesName.contains(packageName)) {
                    isIgnoredProcess = whiteProcesses.get(whiteProcessesName.indexOf(packageName)).checked;
                } else {
                    isIgnoredProcess = false;
                }
            }

            // A null info means the lookup failed, and such a package is never counted, even when
            // listed and unchecked.
            if (info != null && isIgnoredProcess == false && CleanTimeUtils.isProcessCleanDue(this, packageName)) {
                if (this.pids.contains(procInfo.pid) == false) {
                    this.pids.add(procInfo.pid);
                }
                if (this.processNames.contains(packageName) == false) {
                    this.processNames.add(packageName);
                }

                // The kilobyte PSS is scaled by 1000 as an int product before it is added to the
                // long total.
                this.totalMemory += getProcessPss(mActivityManager, procInfo.pid) * 1000;
            }
        }

        // 扫描服务
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            ActivityManager.RunningServiceInfo curService = runningServiceInfos.get(i);
            if (curService.service == null) {
                continue;
            }
            String packageName = curService.service.getPackageName();

            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if (curService.process != null && curService.process.endsWith(":nk_v1")) {
                // 筛除掉进程名以:nk_v1结尾的服务
                continue;
            }
            // 筛除掉本地的进程
            if (packageName.equals(getPackageName())) {
                continue;
            }

            // 如果是已经被扫描到的进程，就跳过
            if (this.pids.contains(curService.pid)) {
                continue;
            }
            boolean isSystemProcess = false;

            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(packageName, 0);
                isSystemProcess = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;

            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            boolean isIgnoredProcess = true;
            if (isSystemProcess == false) {
                if (whiteProcessesName.contains(packageName)) {
                    isIgnoredProcess = whiteProcesses.get(whiteProcessesName.indexOf(packageName)).checked;
                } else {
                    isIgnoredProcess = true;
                }
            } else {
                if (whiteProcessesName.contains(packageName)) {
                    isIgnoredProcess = whiteProcesses.get(whiteProcessesName.indexOf(packageName)).checked;
                } else {
                    isIgnoredProcess = false;
                }
            }

            // Same rule as the process pass. Only counted services add their pid, so a later
            // service sharing a skipped service's pid is judged again on its own package.
            if (info != null && isIgnoredProcess == false && CleanTimeUtils.isProcessCleanDue(this, packageName)) {
                if (this.pids.contains(curService.pid) == false) {
                    this.pids.add(curService.pid);
                }

                if (this.processNames.contains(packageName) == false) {
                    this.processNames.add(packageName);
                }

                // Same kilobytes-times-1000 scaling as in the process pass.
                this.totalMemory += getProcessPss(mActivityManager, curService.pid) * 1000;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Closes the analytics session opened in onCreate.
            MobclickAgent.onPause(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates notify_memory_percent into a wrapper, measures it to get its natural size, sets the
     * ring's progress, lays it out at that size and draws it into a new bitmap.
     */
    protected final Bitmap createPercentBitmap(int percent) {
        RelativeLayout layout = new RelativeLayout(this);
        LayoutInflater.from(this).inflate(R.layout.notify_memory_percent, layout, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(params);
        // UNSPECIFIED specs let the layout take its wrap-content size, which becomes the bitmap's
        // width and height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();
        RoundProgressView notifyLoadingView = layout.findViewById(R.id.progress);
        notifyLoadingView.setProgress(percent);
        layout.requestLayout();
        layout.layout(0, 0, width, height);

        // ARGB_4444 stores two bytes per pixel, half as many as ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);

        return bitmap;
    }
}
