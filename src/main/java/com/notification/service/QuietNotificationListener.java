/*
 * Runs as the system notification listener and keeps two lists that other parts of the app read.
 * Clearable notifications from apps not marked quiet are captured when they are posted. Their text
 * is sent in an internal broadcast, and the service's own receiver stores them through
 * NotificationDao, cancels the original and updates per-app counts. A single ongoing summary
 * notification shows those counts and up to seven app icons. Every other post, and every removal,
 * rebuilds the static activeNotifyInfos list from the notifications currently shown and then
 * broadcasts update actions. The counts in appNotifyInfos are rebuilt from the database on
 * creation and after deletions.
 */
package com.notification.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.NotificationClickActivity;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.AppConstants;
import com.vellelix.cleanmyphone.utils.AppUtils;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.notification.activity.QuietNotifyListTransActivity;
import com.notification.database.NotificationDao;
import com.notification.model.AppInfo;
import com.notification.model.NotificationItem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(18)
public class QuietNotificationListener extends NotificationListenerService {
    public static final String TAG = "NotificationListener";
    /**
     * Count and icon for each package that has stored notifications. The summary notification
     * reads it, and both the receiver and rebuildAppCounts write it.
     */
    private HashMap<String, AppInfo> appNotifyInfos = new HashMap<>();
    /**
     * Static so that it outlives instances. Every captured notification is appended, entries are
     * removed only per package on ACTION_DELETE_PACKAGE_AND_NOTIFY, and the list is cleared in
     * onCreate.
     */
    public static ArrayList<StatusBarNotification> postedNotifications = new ArrayList<>();
    /**
     * Static snapshot of displayable active notifications, replaced whole on each refresh.
     */
    public static ArrayList<NotificationItem> activeNotifyInfos = new ArrayList<>();
    private ActionReceiver notificationReceiver;

    @TargetApi(18)
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (NotificationCleanUtils.ACTION_DELETE_PACKAGE_AND_NOTIFY.equals(intent.getAction())) {
                    String packageName = intent.getStringExtra("packageName");
                    NotificationDao.getInstance().deleteByPackage(context, packageName);
                    rebuildAppCounts();
                    // Walks backwards so that removing index i does not shift entries that are
                    // still to be checked.
                    for (int i = postedNotifications.size() - 1; i >= 0; i--) {
                        StatusBarNotification notification = postedNotifications.get(i);
                        if (notification.getPackageName().equals(packageName)) {
                            postedNotifications.remove(i);
                        }
                    }
                    showSummaryNotification();
                } else if (NotificationCleanUtils.ACTION_REMOVE_NOTIFY.equals(intent.getAction())) {
                    // The stored rows were changed elsewhere, so the counts are rebuilt from the
                    // database before the summary is redrawn.
                    rebuildAppCounts();
                    showSummaryNotification();
                }
                if (NotificationCleanUtils.ACTION_REMOVE_ACTIVE_NOTIFY.equals(intent.getAction())) {
                    String packageName = intent.getStringExtra("package");
                    String tag = intent.getStringExtra("tag");
                    int id = intent.getIntExtra("id", 0);
                    String key = intent.getStringExtra("key");
                    // Before Lollipop a notification can only be cancelled by package, tag and id.
                    // From Lollipop on, its key is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        cancelNotification(packageName, tag, id);
                    } else {
                        cancelNotification(key);
                    }
                } else if (NotificationCleanUtils.ACTION_ADD_NOTIFICATION.equals(intent.getAction())) {
                    String packageName = intent.getStringExtra("package");
                    String title = intent.getStringExtra("title");
                    String content = intent.getStringExtra("content");
                    long posttime = intent.getLongExtra("time", 0);
                    String tag = intent.getStringExtra("tag");
                    int id = intent.getIntExtra("id", 0);
                    String key = intent.getStringExtra("key");

                    NotificationItem item = new NotificationItem();
                    // The broadcast's "title" extra is stored as appName and "content" as title.
                    // The notification id is kept in count and the key in subText, so that the
                    // same notification can be cancelled later.
                    item.packageName = packageName;
                    item.appName = title;
                    item.title = content;
                    item.postTime = posttime;
                    item.tag = tag;
                    item.count = id;
                    item.subText = key;

                    NotificationDao.getInstance().addNotification(context, item);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Cancelling the original posts an onNotificationRemoved callback, which
                        // in turn refreshes activeNotifyInfos.
                        QuietNotificationListener.this.cancelNotification(packageName, tag, id);
                    } else {
                        QuietNotificationListener.this.cancelNotification(key);
                    }

                    // Counts are bumped in place here rather than rebuilt from the database. The
                    // icon is loaded only the first time a package is seen, and it stays null if
                    // the package is not found.
                    AppInfo info = appNotifyInfos.get(packageName);
                    if (info != null) {
                        info.count++;
                    } else {
                        info = new AppInfo();
                        info.count = 1;
                        PackageManager pm = getPackageManager();
                        try {
                            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                            info.icon = appInfo.loadIcon(pm);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        appNotifyInfos.put(packageName, info);
                    }
                    showSummaryNotification();
                }
            }
        }
    }

    // Reads the texts set on the notification's content view through its private action list
    private List<String> extractNotificationTexts(Notification notification) {
        // Returns null when there is no content view. Otherwise it returns the texts found so far,
        // and if reflection or parcel reading throws, it returns a partial or empty list.
        RemoteViews views = notification.contentView;
        if (views == null) {
            return null;
        }

        List<String> notifyTextList = new ArrayList<String>();
        try {
            // mActions is a private field of RemoteViews, so it is read by reflection.
            Field field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);
            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                // Each action is written to a parcel and read back from position 0 in the order it
                // was written, so the reads below must follow that layout exactly.
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);

                // The tag tells which type of action it is
                int tag = parcel.readInt();
                // Only actions whose leading int is 2 are read further, and all others are
                // skipped.
                if (tag != 2) continue;

                // View ID
                parcel.readInt();

                String methodName = parcel.readString();
                if (methodName == null) {
                    continue;
                } else if (methodName.equals("setText")) {
                    // Parameter type
                    parcel.readInt();

                    // Store the actual string
                    String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                    notifyTextList.add(t);
                } else if (methodName.equals("setTime")) {
                    // Parameter type
                    parcel.readInt();
                    // The timestamp is formatted as a 12-hour clock time, for example "3:05 PM",
                    // in the default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
                    String t = dateFormat.format(new Date(parcel.readLong()));
                    notifyTextList.add(t);
                }

                parcel.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notifyTextList;
    }

    @TargetApi(18)
    private void refreshActiveNotifications() {
        activeNotifyInfos.clear();
        StatusBarNotification[] ntfs = getActiveNotifications();
        if (ntfs != null) {
            for (int i = 0; i < ntfs.length; i++) {
                String appTitle = "";
                String content = "";
                String packageName = ntfs[i].getPackageName();
                String tag = ntfs[i].getTag();
                int id = ntfs[i].getId();

                // The app's own notifications, such as the summary, are never listed.
                if (packageName.equals(getPackageName())) {
                    continue;
                }

                if (ntfs[i].getNotification().tickerText != null) {
                    appTitle = ntfs[i].getNotification().tickerText.toString();
                }
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat the extras title replaces the ticker text, even when it is null.
                    // The checks below treat null and empty the same way.
                    Bundle extras = ntfs[i].getNotification().extras;
                    appTitle = extras.getString(Notification.EXTRA_TITLE);
                    if (extras.getString(Notification.EXTRA_TEXT) != null) {
                        content = extras.getString(Notification.EXTRA_TEXT);
                    }
                }

                // Falls back to the texts in the content view. For example, with no title, no
                // content and the texts ["Bob", "Hi"], the title becomes "Bob" and the content
                // "Hi". When a title already exists, the first text becomes the content instead.
                if (TextUtils.isEmpty(appTitle) || TextUtils.isEmpty(content)) {
                    List<String> notifyTexts = extractNotificationTexts(ntfs[i].getNotification());
                    String firstText = null;
                    String secondText = null;
                    if (notifyTexts != null && notifyTexts.size() > 0) {
                        firstText = notifyTexts.get(0);
                        if (notifyTexts.size() > 1) {
                            secondText = notifyTexts.get(1);
                        }
                    }

                    boolean isAppTitle = false;
                    if (TextUtils.isEmpty(appTitle) && !TextUtils.isEmpty(firstText)) {
                        isAppTitle = true;
                        appTitle = firstText;
                    }
                    if (TextUtils.isEmpty(content)) {
                        if (isAppTitle) {
                            if (!TextUtils.isEmpty(secondText)) {
                                content = secondText;
                            }
                        } else if (!TextUtils.isEmpty(firstText)){
                            content = firstText;
                        }
                    }
                }

                if (TextUtils.isEmpty(appTitle) && TextUtils.isEmpty(content)) {
                    continue;
                }
                
                boolean isClearAble = ntfs[i].isClearable();

                // A notification that cannot be cleared is kept only if AppUtils.isUserApp accepts
                // its package.
                if (!isClearAble && !AppUtils.isUserApp(this, packageName)) {
                    continue;
                }

                NotificationItem info = new NotificationItem();
                // Clearable entries start checked, so they are selected by default.
                info.checked = isClearAble;
                info.postTime = ntfs[i].getPostTime();
                info.packageName = packageName;

                PackageManager pm = getPackageManager();
                try {
                    ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                    info.icon = app.loadIcon(pm);
                    if (TextUtils.isEmpty(content)) {
                        // When no content was found, both the title and the content become the
                        // app's label. If the package is not found, the content stays empty.
                        appTitle = content = app.loadLabel(pm).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                info.appName = appTitle;
                info.title = content;
                info.tag = tag;
                info.count = id;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    info.subText = "";
                } else {
                    // Keys exist only from Lollipop on. Before that an empty string is stored, and
                    // cancelling uses the tag and id instead.
                    info.subText = ntfs[i].getKey();
                }
                info.statusBarNotification = ntfs[i];

                activeNotifyInfos.add(info);
            }
        }

        // Both broadcasts are sent after every refresh, even when the list ends up empty.
        sendBroadcast(new Intent(AppConstants.LOCKER_MESSAGE_UPDATE_ACTION));
        sendBroadcast(new Intent(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION));
    }

    /**
     * The map is cleared first, so packages with no remaining rows drop out. For example, three
     * stored rows from one package give one entry with count 3.
     */
    private void rebuildAppCounts() {
        appNotifyInfos.clear();
        ArrayList<NotificationItem> dbNotifications = NotificationDao.getInstance().getNotifications(this);
        for (int i = 0; i < dbNotifications.size(); i++) {
            NotificationItem item = dbNotifications.get(i);
            String packageName = item.packageName;
            AppInfo info = appNotifyInfos.get(packageName);
            if (info != null) {
                info.count++;
            } else {
                info = new AppInfo();
                info.count = 1;
                PackageManager pm = getPackageManager();
                try {
                    ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                    info.icon = app.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appNotifyInfos.put(packageName, info);
            }
        }
    }

    @TargetApi(18)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Nothing is captured or refreshed unless the "quiet_notification_on" preference is true.
        if (PreferenceUtils.getBooleanOrFalse(this, "quiet_notification_on")) {
            String packageName = sbn.getPackageName();
            // Skipping the app's own package keeps the summary notification from being captured or
            // listed.
            if (packageName.equals(getPackageName())) {
                return;
            }

            boolean addedToDb = false;
            // Only clearable posts from packages that are not marked quiet are captured. All other
            // posts just refresh activeNotifyInfos.
            if (!NotificationDao.getInstance().isQuietApp(this, packageName) && sbn.isClearable()) {
                Intent intent = new Intent(NotificationCleanUtils.ACTION_ADD_NOTIFICATION);

                long posttime = sbn.getPostTime();
                String appTitle = "";
                String content = "";
                if (sbn.getNotification().tickerText != null) {
                    appTitle = sbn.getNotification().tickerText.toString();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Bundle extras = sbn.getNotification().extras;
                    appTitle = extras.getString(Notification.EXTRA_TITLE);
                    if (extras.getString(Notification.EXTRA_TEXT) != null) {
                        content = extras.getString(Notification.EXTRA_TEXT);
                    }
                }

                // The same title and content fallback as in refreshActiveNotifications.
                if (TextUtils.isEmpty(appTitle) || TextUtils.isEmpty(content)) {
                    List<String> notifyTexts = extractNotificationTexts(sbn.getNotification());
                    String firstText = null;
                    String secondText = null;
                    if (notifyTexts != null && notifyTexts.size() > 0) {
                        firstText = notifyTexts.get(0);
                        if (notifyTexts.size() > 1) {
                            secondText = notifyTexts.get(1);
                        }
                    }

                    boolean isAppTitle = false;
                    if (TextUtils.isEmpty(appTitle) && !TextUtils.isEmpty(firstText)) {
                        isAppTitle = true;
                        appTitle = firstText;
                    }
                    if (TextUtils.isEmpty(content)) {
                        if (isAppTitle) {
                            if (!TextUtils.isEmpty(secondText)) {
                                content = secondText;
                            }
                        } else if (!TextUtils.isEmpty(firstText)){
                            content = firstText;
                        }
                    }
                }

                String tag = sbn.getTag();
                int id = sbn.getId();
                String key = "";

                intent.putExtra("package", packageName);
                intent.putExtra("time", posttime);
                intent.putExtra("title", appTitle);
                intent.putExtra("content", content);
                intent.putExtra("tag", tag);
                intent.putExtra("id", id);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    intent.putExtra("key", "");
                } else {
                    key = sbn.getKey();
                    intent.putExtra("key", key);
                }

                // The notification is appended here before the receiver stores it.
                postedNotifications.add(sbn);
                // The title and text stay inside the app: only holders of its own permission get them.
                sendBroadcast(intent, AppConstants.INTERNAL_BROADCAST_PERMISSION);

                addedToDb = true;
            }

            // Captured posts skip the refresh here, because the cancel done by the receiver
            // triggers one through onNotificationRemoved.
            if (!addedToDb) {
                refreshActiveNotifications();
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Any removal, including the cancels made by the receiver, rebuilds the snapshot.
        DebugLog.logDebug(TAG, "onNotificationRemoved");
        refreshActiveNotifications();
    }

    private void showSummaryNotification() {
        // When the map is empty, the summary is cancelled rather than drawn with zero apps.
        if (appNotifyInfos.size() > 0) {
            Intent intent = new Intent(this, QuietNotifyListTransActivity.class);
            intent.putExtra("id", NotificationHelper.ID_QUIET_SUMMARY);
            intent.putExtra("flag", "notify");
            intent.putExtra("from_notify", true);
            // Request codes 1002 and 1003 keep the tap and edit PendingIntents separate.
            // FLAG_CANCEL_CURRENT replaces the ones from the previous draw.
            PendingIntent pIntent = PendingIntent.getActivity(this, 1002,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.notify_quiet_layout);
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.icon_notify_message)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContent(view);

            Intent delIntent = new Intent(this, NotificationClickActivity.class);
            delIntent.putExtra("id", NotificationHelper.ID_QUIET_SUMMARY);
            delIntent.putExtra("flag", "edit");
            delIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent editPIntent = PendingIntent.getActivity(this, 1003,
                    delIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            view.setOnClickPendingIntent(R.id.iv_edit, editPIntent);

            view.setInt(R.id.notify_bg, "setBackgroundResource", R.drawable.shape_corner_quiet_notify_bg);
            
            final int[] imageViewIds = {
                    R.id.iv_app1,
                    R.id.iv_app2,
                    R.id.iv_app3,
                    R.id.iv_app4,
                    R.id.iv_app5,
                    R.id.iv_app6,
                    R.id.iv_app7
            };
            // Every slot starts with a null bitmap, so with three apps slots four to seven stay
            // blank.
            for (int i = 0; i < imageViewIds.length; i++) {
                view.setImageViewBitmap(imageViewIds[i], null);
            }

            int total = 0;
            ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
            Collection<String> appPackages = appNotifyInfos.keySet();
            // total is the sum of all counts, for example 3 + 2 = 5. Icons follow HashMap
            // iteration order, so which apps fill the slots is not fixed.
            for (Iterator<String> iterator = appPackages.iterator(); iterator.hasNext();) {
                String packageName = iterator.next();
                AppInfo info = appNotifyInfos.get(packageName);
                total += info.count;
                appInfos.add(info);
            }

            // Stops at whichever runs out first, the seven slots or the apps. An app without an
            // icon leaves its slot blank.
            for (int i = 0; i < imageViewIds.length && i < appInfos.size(); i++) {
                Drawable drawable = appInfos.get(i).icon;
                if (drawable != null) {
                    view.setImageViewBitmap(imageViewIds[i], BitmapUtils.drawableToBitmap(this, drawable));
                }
            }

            view.setTextViewText(R.id.tv_title, getString(R.string.notify_messages, "" + total));
            
            NotificationHelper.showNotification(this, builder.build(), NotificationHelper.ID_QUIET_SUMMARY);
            appInfos.clear();
        } else {
            NotificationHelper.cancelNotification(this, NotificationHelper.ID_QUIET_SUMMARY);
        }
    }

    @Override
    public void onListenerConnected() {
        DebugLog.logDebug(TAG, "onListenerConnected");
        // Starts ResidentNtfService, then builds the active list and the summary, because the
        // system is now ready to answer getActiveNotifications.
        startService(new Intent(this, ResidentNtfService.class));
        refreshActiveNotifications();

        showSummaryNotification();
        super.onListenerConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logDebug(TAG, "onCreate");
        
        // The static list can survive a previous instance, so it is cleared before the counts are
        // rebuilt from the database.
        postedNotifications.clear();
        rebuildAppCounts();
        
        notificationReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationCleanUtils.ACTION_ADD_NOTIFICATION);
        filter.addAction(NotificationCleanUtils.ACTION_REMOVE_NOTIFY);
        filter.addAction(NotificationCleanUtils.ACTION_DELETE_PACKAGE_AND_NOTIFY);
        filter.addAction(NotificationCleanUtils.ACTION_REMOVE_ACTIVE_NOTIFY);
        // Only senders holding the app's own permission reach these actions.
        registerReceiver(notificationReceiver, filter, AppConstants.INTERNAL_BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // The summary is cancelled and the receiver is unregistered, so that neither outlives the
        // service.
        NotificationHelper.cancelNotification(this, NotificationHelper.ID_QUIET_SUMMARY);
        unregisterReceiver(notificationReceiver);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logDebug(TAG, "onBind");
        return super.onBind(intent);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logDebug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
