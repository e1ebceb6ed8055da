/*
 * Shows a full-screen charging overlay above the lock screen and turns the system keyguard off and
 * on around charging, screen, unlock and alarm broadcasts. init registers screenReceiver and
 * creates the helper screens. The receiver then calls showView, hideView, disableKeyguard and
 * enableKeyguard according to user settings and a cloud switch, and handler runs the delayed
 * keyguard step. showView builds a ViewPager through createView that starts on the lock page, and
 * swiping to page 0 dismisses it through hideView. The held keyguard lock sits in one field
 * guarded by a static monitor, and destroy undoes init.
 */
package com.vellelix.cleanmyphone.battery;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.NotificationClickActivity;
import com.vellelix.cleanmyphone.activity.UnlockBoostActivity;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.utils.AppConstants;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import java.util.ArrayList;

public class BatteryProtectorOld {

    private static final String TAG = "BatteryProtectorOld";
    /**
     * Used for system services, receiver registration and preferences. Inside screenReceiver the
     * onReceive parameter named context shadows this field, which is why some calls there name
     * BatteryProtectorOld.this.context.
     */
    private Context context;
    private WindowManager windowManager;
    /**
     * The overlay root added by the latest showView. It is null before the first showView and
     * after hideView, and whether it is attached (isShown) decides whether showView rebuilds.
     */
    private View rootView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Guards init against registering twice; destroy clears it so init can run again.
     */
    private boolean initialized;
    private BatteryLockScreen lockScreen;
    private BatteryNotificationScreen notificationScreen;
    private static final int TIMEOUT_MS = 10 * 1000;
    /**
     * Static, so every instance serializes its keyguard changes on one monitor, even though each
     * instance holds its own keyguardLock.
     */
    private static final Object KEYGUARD_SYNC = new Object();
    /**
     * The one KeyguardLock this instance holds while the keyguard is disabled; null means there is
     * nothing to re-enable.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    private static final int MSG_HIDE_VIEW = 2001;
    private static final int MSG_DISABLE_KEYGUARD = 2002;
    private View screenView;
    private View lockScreenView;
    private View notificationView;
    private BatteryScreenInflater screenInflater;
    private ViewPager viewPager;
    /**
     * Pages in fixed order: 0 is the inflated screen, 1 the lock screen, and 2 the notification
     * screen on API 18 and up. The list is rebuilt on each createView.
     */
    private ArrayList<View> pages;

    public BatteryProtectorOld(Context context) {
        this.windowManager = null;
        this.context = context;
    }

    /**
     * Posts the charging reminder. Tapping or dismissing it opens NotificationClickActivity with
     * the charging id, and the dismiss intent also carries a delete flag.
     */
    private void showChargingNotify(Context context) {
        DebugLog.logDebug(TAG, "showChargingNotify");
        Intent notificationIntent = new Intent(context, NotificationClickActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("id", NotificationHelper.ID_CHARGING);
        notificationIntent.putExtra("from_notify", true);
        Intent deleteIntent = new Intent(context, NotificationClickActivity.class);
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deleteIntent.putExtra("id", NotificationHelper.ID_CHARGING);
        deleteIntent.putExtra("delete", true);
        deleteIntent.putExtra("from_notify", true);
        // The distinct request codes 3001 and 3002 keep the two PendingIntents apart, because
        // intents that differ only in extras would otherwise match one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 3001,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent deleteIntent2 = PendingIntent.getActivity(context, 3002,
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(deleteIntent2);
        builder.setSmallIcon(R.drawable.icon_charging_bar);
        builder.setAutoCancel(true);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_charging);
        views.setImageViewBitmap(R.id.iv_battery_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charging));
        views.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        views.setTextViewText(R.id.tv_title, context.getString(R.string.notify_charging_title));
        views.setTextViewText(R.id.tv_content, context.getString(R.string.notify_charging_content));
        builder.setContent(views);

        Notification notification = builder.build();
        // This is an assignment, not an OR, so it replaces every flag the builder set with
        // auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The charging and low-battery reminders never show together: the low-battery one is
        // removed before the charging one is posted.
        cancelLowBatteryNotify(context);
        // The show event is tracked only when NotificationHelper reports that the notification was
        // posted.
        boolean isShow = NotificationHelper.showNotification(context, notification, NotificationHelper.ID_CHARGING);
        //打开充电保护提醒
        if (isShow) {
            EventTracker.trackEvent(context, EventTracker.remindNotification, EventTracker.eventShow, "开启充电保护提醒");
        }
    }

    private void cancelLowBatteryNotify(Context context) {
        DebugLog.logDebug(TAG, "cancelLowBatteryNotify");
        // Failures are logged and swallowed, so the broadcast paths that call this keep going.
        try {
            NotificationHelper.cancelNotification(context, NotificationHelper.ID_LOW_BATTERY);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh overlay on every call and asks each helper screen for a new view. The
     * notification page exists only on API 18 and up, so the pager has three pages there and two
     * below.
     */
    private View createView() {
        DebugLog.logDebug(TAG, "createView");
        pages = new ArrayList<>();
        screenView = screenInflater.inflateScreen();
        lockScreenView = lockScreen.createView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationView = notificationScreen.createView();
        }
        pages.add(screenView);
        pages.add(lockScreenView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pages.add(notificationView);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_battery_protector_old, null, false);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyPagerAdapter());
        // Starting on index 1 lets the user swipe left to page 0, which hides the overlay. The
        // item is set before the listener is attached, so this first selection fires no callback.
        viewPager.setCurrentItem(1, false);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        return view;
    }

    /**
     * Runs its body once until destroy. createView relies on screenInflater and lockScreen being
     * set here, so showView before init fails.
     */
    public void init() {
        DebugLog.logDebug(TAG, "init");
        if (!initialized) {
            initialized = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(AppConstants.BATTERY_PROTECTOR_UPDATE_ACTION);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Vendor clock apps broadcast different alarm actions; each one listed makes the
            // receiver remove the overlay.
            filter.addAction("com.android.deskclock.ALARM_ALERT");
            filter.addAction("com.android.deskclock.ALARM_DONE");
            filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
            filter.addAction("com.htc.worldclock.ALARM_ALERT");
            filter.addAction("com.android.alarmclock.ALARM_ALERT");
            //nubia
            filter.addAction("com.nubia.deskclock.ALARM_ALERT");
            filter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
            //sony ericsson
            filter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
            //oppo
            filter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");
            this.context.registerReceiver(this.screenReceiver, filter);
            // The keyguard actions are taken only from senders holding the app's own permission.
            IntentFilter keyguardFilter = new IntentFilter();
            keyguardFilter.addAction(AppConstants.DISABLE_KEYGUARD_ACTION);
            keyguardFilter.addAction(AppConstants.ENABLE_KEYGUARD_ACTION);
            this.context.registerReceiver(this.screenReceiver, keyguardFilter, AppConstants.INTERNAL_BROADCAST_PERMISSION, null);
            lockScreen = new BatteryLockScreen(context);
            lockScreen.setProtector(this);
            lockScreen.register();

            screenInflater = new BatteryScreenInflater(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                notificationScreen = new BatteryNotificationScreen(context);
                notificationScreen.setOldProtector(this);
            }
        }
    }

    /**
     * Handles every action from both filters registered in init. Within onReceive, a bare context
     * means the broadcast's context, not the field.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logDebug(TAG, action);
            // On screen-on the overlay shows only with smart lock enabled. When the cloud
            // lock-charging switch is on, power must also be connected; when it is off, the
            // overlay shows on any screen-on.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                //充电保护处于开启状态
                if (CloudConfig.isLockChargingEnabled(context)) {
                    if (AppSettings.isPowerConnected(context) && AppSettings.isSmartLockEnable(context)) {
                        showView();
                        cancelLowBatteryNotify(BatteryProtectorOld.this.context);
                    }
                } else {
                    if (AppSettings.isSmartLockEnable(context)) {
                        showView();
                        cancelLowBatteryNotify(BatteryProtectorOld.this.context);
                    }
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                AppSettings.setPowerConnected(BatteryProtectorOld.this.context, true);
                cancelLowBatteryNotify(BatteryProtectorOld.this.context);
                if (AppSettings.isSmartLockEnable(context)) {
                    showView();
                    disableKeyguard();
                } else {
                    if (AppSettings.isChargingRemind(context)) {
                        showChargingNotify(BatteryProtectorOld.this.context);
                    }
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                AppSettings.setPowerConnected(BatteryProtectorOld.this.context, false);
                if (AppSettings.isSmartLockEnable(BatteryProtectorOld.this.context)) {
                    enableKeyguard();
                }
            } else if (AppConstants.DISABLE_KEYGUARD_ACTION.equals(action)) {
                if (CloudConfig.isLockChargingEnabled(context)) {
                    //已充电
                    if (AppSettings.isPowerConnected(BatteryProtectorOld.this.context)) {
                        disableKeyguard();
                    }
                } else {
                    disableKeyguard();
                }
            } else if (AppConstants.ENABLE_KEYGUARD_ACTION.equals(action)) {
                if (CloudConfig.isLockChargingEnabled(context)) {
                    //已充电
                    if (AppSettings.isPowerConnected(BatteryProtectorOld.this.context)) {
                        enableKeyguard();
                    }
                } else {
                    enableKeyguard();
                }
            } else if ("com.android.deskclock.ALARM_ALERT".equals(action) || "com.android.deskclock.ALARM_DONE".equals(action)
                    || "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT".equals(action)
                    || "com.htc.worldclock.ALARM_ALERT".equals(action)
                    || "com.android.alarmclock.ALARM_ALERT".equals(action) || "com.nubia.deskclock.ALARM_ALERT"
                    .equals(action) || "com.cn.google.AlertClock.ALARM_ALERT".equals(action) || "com.sonyericsson.alarm.ALARM_ALERT".equals(action) || "com.oppo.alarmclock.alarmclock.ALARM_ALERT".equals(action)) {
                hideView();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (CloudConfig.isLockChargingEnabled(context)) {
                    //已充电
                    if (AppSettings.isPowerConnected(BatteryProtectorOld.this.context) && AppSettings.isSmartLockEnable(BatteryProtectorOld.this.context)) {
                        BatteryProtectorOld.this.handler.sendEmptyMessageDelayed(MSG_DISABLE_KEYGUARD, 600);
                    }
                } else {
                    if (AppSettings.isSmartLockEnable(BatteryProtectorOld.this.context)) {
                        BatteryProtectorOld.this.handler.sendEmptyMessageDelayed(MSG_DISABLE_KEYGUARD, 600);
                    }
                }
            }
        }
    };


    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread constructing
     * this object, and that thread must have one. MSG_DISABLE_KEYGUARD acts only if the keyguard
     * is not locked, so a relock within the 600 ms delay skips it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_VIEW:
                    hideView();
                    break;
                case MSG_DISABLE_KEYGUARD:
                    if (!isKeyguardLocked()) {
                        disableKeyguard();
                    }
                    break;
            }
        }
    };

    /**
     * Forwards the value to the lock screen's setBatteryLevel; it does nothing before init creates
     * lockScreen.
     */
    public void setBrightness(int mLight) {
        if (lockScreen != null) {
            lockScreen.setBatteryLevel(mLight);
        }
    }

    /**
     * Builds and adds the overlay only when there is no root or the root is not attached. Repeated
     * screen-on broadcasts while it is shown only reach lockScreen.checkViewShown.
     */
    public void showView() {
        if (lockScreen != null) {
            lockScreen.checkViewShown();
        }
        if ((this.rootView == null) || (!this.rootView.isShown())) {
            EventTracker.trackEvent(context, EventTracker.pageLockerOld, EventTracker.eventShow, "充电屏保");
            DebugLog.logDebug(TAG, "showView");
            this.windowManager = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE));
            this.rootView = createView();
            this.layoutParams = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ERROR with SHOW_WHEN_LOCKED and DISMISS_KEYGUARD places the overlay
            // above the lock screen, and NOT_FOCUSABLE leaves key input to the windows below.
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            // FLAG_SECURE keeps the overlay out of screenshots and off non-secure displays.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            this.layoutParams.format = PixelFormat.TRANSLUCENT;
            // -1 is MATCH_PARENT, so the overlay covers the whole screen.
            this.layoutParams.width = -1;
            this.layoutParams.height = -1;
            this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // If addView throws, the failure is only logged and rootView keeps the unattached
            // view. Its isShown() is false, so the next showView rebuilds and tries again.
            try {
                this.windowManager.addView(this.rootView, this.layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventTracker.recordSession(context.getApplicationContext());
        }
    }

    /**
     * Needs a prior showView, because viewPager is created only in createView.
     */
    public void setCurrentPage(int item) {
        viewPager.setCurrentItem(item);
    }

    public void hideView() {
        DebugLog.logDebug(TAG, "hideView");
        // Does nothing when the overlay is not attached, so alarm broadcasts and the page-0 swipe
        // can both call it when nothing is shown.
        if ((this.rootView != null) && (this.rootView.isShown())) {
            // removeViewImmediate detaches at once, so rootView can be cleared right away and a
            // following showView finds no root.
            this.windowManager.removeViewImmediate(this.rootView);
            this.rootView = null;
            if (lockScreen != null) {
                lockScreen.stopTimers();
            }
            // The unlock bookkeeping runs only when the keyguard is not locked. For example, a
            // stored USER_PRESENT_COUNT of 4 becomes 5, and a missing value is read as 0 and
            // stored as 1.
            if (!isKeyguardLocked()) {
                UnlockBoostActivity.launchIfDue(context);
                int user_present_count = PreferenceUtils.getIntOrZero(context, "USER_PRESENT_COUNT") + 1;
                PreferenceUtils.putInt(context, "USER_PRESENT_COUNT", user_present_count);
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                // hideView counts the unlock and offers the unlock boost.
                hideView();
            }
        }
    }

    /**
     * Serves the prebuilt pages list directly. instantiateItem returns the page view itself, which
     * is why isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Undoes init: it releases the helper screens, re-enables any disabled keyguard, then
     * unregisters the receiver, which removes both filters registered in init. Without a prior
     * init, unregisterReceiver throws IllegalArgumentException.
     */
    public void destroy() {
        DebugLog.logDebug(TAG, "onDestroy");
        initialized = false;
        if (lockScreen != null) {
            lockScreen.onDestroy();
        }
        if (notificationScreen != null) {
            notificationScreen.release();
        }
        enableKeyguard();
        this.context.unregisterReceiver(this.screenReceiver);
    }

    /**
     * Re-enables any lock left from an earlier call before taking a new one, so this instance
     * never holds more than one KeyguardLock.
     */
    public void disableKeyguard() {
        DebugLog.logDebug(TAG, "--++disableKeyguard");
        synchronized (KEYGUARD_SYNC) {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }
            KeyguardManager keyguardManager = (KeyguardManager) this.context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                try {
                    // If disableKeyguard throws after the lock is created, keyguardLock stays set,
                    // and the next enable or disable call re-enables it.
                    keyguardLock = keyguardManager
                            .newKeyguardLock(getClass().toString());
                    keyguardLock.disableKeyguard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Once the held lock is released, further calls do nothing.
     */
    public void enableKeyguard() {
        DebugLog.logDebug(TAG, "--++enableKeyguard");
        synchronized (KEYGUARD_SYNC) {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }
        }
    }

    /**
     * Reports whether the keyguard currently restricts input. With no KeyguardManager it returns
     * false, which lets hideView run the unlock bookkeeping.
     */
    public boolean isKeyguardLocked() {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (manager != null) {
            return manager.inKeyguardRestrictedInputMode();
        }
        return false;
    }
}
