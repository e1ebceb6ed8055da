/*
 * Runs as a long-lived background service that keeps the app's toolbar notification posted, tracks
 * battery and screen state, and hosts the charging lock-screen protector. One receiver handles
 * battery, screen and lock-UI broadcasts. Battery updates feed a per-percent charge-time estimate,
 * the protector's display and low-battery reminders. Screen changes start or stop a 5-second
 * handler loop that reads CPU temperature, recolours the toolbar's temperature icon and may post
 * an overheating reminder. onStartCommand refreshes the toolbar, keeps one protector variant per
 * the cloud theme and can open it on request. On Android M and older, foreground methods are found
 * by reflection.
 */
package com.vellelix.cleanmyphone.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.NotificationClickActivity;
import com.vellelix.cleanmyphone.activity.WakeActivity;
import com.vellelix.cleanmyphone.battery.BatteryProtectorNew;
import com.vellelix.cleanmyphone.battery.BatteryProtectorOld;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.CpuTemperatureReader;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.DeviceController;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.HighlightText;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResidentNtfService extends Service{
    private Context appContext;
    public static final String TAG = "ResidentNtfService";
    /**
     * Parameter signatures used to look up startForeground(int, Notification),
     * stopForeground(boolean) and setForeground(boolean) by reflection in onCreate.
     */
    private static final Class[] START_FOREGROUND_SIG = new Class[]{Integer.TYPE, Notification.class};
    private static final Class[] STOP_FOREGROUND_SIG = new Class[]{Boolean.TYPE};
    private static final Class[] SET_FOREGROUND_SIG = new Class[]{Boolean.TYPE};
    /**
     * Looked up only when the startForeground/stopForeground lookup fails, so it stays null
     * whenever those two methods were found.
     */
    private Method setForegroundMethod;
    private Method stopForegroundMethod;
    /**
     * Argument buffers shared by the compat helpers; each helper overwrites the slots it uses
     * right before invoking, so stale values never reach a call.
     */
    private Object[] twoArgs = new Object[2];
    private Object[] singleArgs = new Object[1];
    private Object[] booleanArgs = new Object[1];
    private Method startForegroundMethod;
    private com.vellelix.cleanmyphone.battery.BatteryProtectorOld protectorOld;
    private com.vellelix.cleanmyphone.battery.BatteryProtectorNew protectorNew;
    /**
     * Starts false, so the new protector is used until a theme value of 3 arrives;
     * updateBatteryProtector reads it to decide which protector to keep.
     */
    private boolean useOldProtector = false;
    /**
     * Set by the screen broadcasts; while true, the tick handler returns without reading
     * temperature or rescheduling.
     */
    private boolean screenOff = false;
    /**
     * Last level from ACTION_BATTERY_CHANGED, kept so a protector created later can be seeded with
     * the current level.
     */
    public int batteryLevel = 0;
    /**
     * Level at the first charging broadcast of a charging session; 0 means none recorded yet, and
     * it is reset to 0 whenever a broadcast is not charging.
     */
    private int chargeStartLevel = 0;
    /**
     * Milliseconds per percent of charge. Holds this default until a measurement is made or a
     * saved value is loaded from the "secondFullTime" preference.
     */
    public static long secondFullTime = 144000L;
    /**
     * Created lazily and holds at most one entry, the level and time at which the current
     * measurement started, because entries are put only when the map is empty or just cleared.
     */
    private HashMap<Integer, Long> chargeLevelTimes;
    /**
     * Set after one estimate in a charging session so no further samples are taken until charging
     * stops and resets it.
     */
    private boolean secondFullTimeMeasured = false;

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            DebugLog.logDebug("ResidentNtfService", "action: " + intent.getAction());
            if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A stored value replaces the static on every battery broadcast, so an estimate
                // from an earlier run applies after a restart; 0 means none was stored and the
                // current value stays.
                long savedFullTime = PreferenceUtils.getLong(appContext,"secondFullTime", 0L);
                if(savedFullTime>0){
                    secondFullTime = savedFullTime;
                }
                // A missing level extra reads as 100, which also skips the low-battery thresholds
                // below.
                int level = intent.getIntExtra("level", 100);
                DebugLog.logDebug("ResidentNtfService", "ACTION_BATTERY_CHANGED: " + level);
                batteryLevel = level;
                int status = intent.getIntExtra("status", -1);
                if(BatteryManager.BATTERY_STATUS_CHARGING == status) {
                    // Only the first charging broadcast sets the start level; later ones keep it
                    // until a non-charging broadcast resets it to 0.
                    if(chargeStartLevel == 0) {
                        chargeStartLevel = batteryLevel;
                    }
                    // measure the time needed per percent of charge
                    if(!secondFullTimeMeasured && batteryLevel > chargeStartLevel) {
                        if(chargeLevelTimes == null) {
                            chargeLevelTimes = new HashMap();
                        }
                        Iterator iterator;
                        if(chargeLevelTimes.size() == 0) {
                            // First sample of the session: the level and the current time become
                            // the measurement's starting point.
                            chargeLevelTimes.put(Integer.valueOf(level), Long.valueOf(System.currentTimeMillis()));
                        } else {
                            iterator = chargeLevelTimes.entrySet().iterator();
                            // The map holds a single entry, so this one step of the iterator reads
                            // the starting sample.
                            if(iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry)iterator.next();
                                int oldLevel = ((Integer)entry.getKey()).intValue();
                                if(oldLevel != level && level > oldLevel) {
                                    // Elapsed time divided by percents gained; for example a start
                                    // at 51% and a reading at 53% 288000 ms later gives 288000 / 2
                                    // = 144000 ms per percent. The level > oldLevel check keeps
                                    // the divisor positive.
                                    secondFullTime = (System.currentTimeMillis() - ((Long)entry.getValue()).longValue()) / (long)(level - oldLevel);
                                    PreferenceUtils.putLong(appContext,"secondFullTime", secondFullTime);
                                    secondFullTimeMeasured = true;
                                    DebugLog.logInfo("secondFullTime:", secondFullTime);
                                } else if(level < oldLevel && chargeLevelTimes != null) {
                                    chargeLevelTimes.clear();
                                    chargeLevelTimes.put(Integer.valueOf(level), Long.valueOf(System.currentTimeMillis()));
                                }
                            }
                        }
                    }
                    AppSettings.setPowerConnected(appContext,true);
                    AppSettings.setCharging(appContext,true);
                } else {
                    // Any status other than charging (discharging, full, unknown) ends the
                    // session: samples, the measured flag and the start level are cleared so the
                    // next charge measures afresh.
                    if(chargeLevelTimes != null) {
                        chargeLevelTimes.clear();
                    }

                    secondFullTimeMeasured = false;
                    chargeStartLevel = 0;
                    AppSettings.setCharging(appContext,false);
                }

                // updateBatteryProtector keeps at most one protector, so usually only one of these
                // two branches runs.
                if(protectorNew != null) {
                    protectorNew.updateCenterPage(level);
                }

                if(protectorOld != null) {
                    protectorOld.setBrightness(level);
                }
                if(AppSettings.isBatteryRemind(context)) {
                    //低电量提醒
                    int chargeStatus = intent.getIntExtra("status", -1);
                    // Low-battery reminders are skipped while charging and when full.
                    if (chargeStatus != BatteryManager.BATTERY_STATUS_CHARGING && chargeStatus != BatteryManager.BATTERY_STATUS_FULL) {
                        // Reminders fire only at 30, 20, 15, 10 and 5 percent; every other level
                        // is ignored.
                        if (level == 20 || level == 15 || level == 10 || level == 5 || level == 30) {
                            //如果level没变则不发通知
                            int lastLevel = PreferenceUtils.getIntOrZero(appContext,"last_notify_level");
                            // Battery broadcasts repeat at the same level, so the stored level
                            // posts each threshold once: several broadcasts at 20 give one
                            // reminder, and a later drop to 15 gives another.
                            if (lastLevel != level) {
                                //更新level
                                PreferenceUtils.putInt(appContext,"last_notify_level", level);
                                //发送低电量提醒
                                showLowBatteryNotification(context, level);
                            }
                        }
                    }
                }
            }else if("ACTION_UPDATE_LOCK_UI".equals(intent.getAction())){
                // Re-reads the cloud theme and swaps the protector if it changed.
                updateBatteryProtector();
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
                // Stops the temperature loop while the screen is off by dropping any pending tick
                // and resetting the tick budget.
                tickCount = 0;
                tickHandler.removeMessages(0);
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
                // Each screen-on lets the memory watcher check once whether to post its reminder.
                startService(new Intent(appContext, MemoryObserverService.class));
                if(AppSettings.isTempRemind(appContext)){
                    tickCount = 0;
                    tickHandler.removeMessages(0);
                    // Restarts the loop with a fresh 120-tick budget, first tick 5 s after the
                    // screen comes on; removing pending ticks first keeps a single chain running.
                    tickHandler.sendEmptyMessageDelayed(0, 5000L);
                }
            }

        }
    };

    private void listenPhoneState(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only the ringing state is acted on: whichever protector exists has its view hidden, and
        // other call states are ignored.
        tm.listen(new PhoneStateListener(){

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    {
                        if (protectorNew != null) {
                            protectorNew.hideView();
                        }

                        if (protectorOld != null) {
                            protectorOld.hideView();
                        }
                    }
                    break;
                }
            }
        },PhoneStateListener.LISTEN_CALL_STATE);
    }

    // stopForeground via reflection, falling back to the legacy setForeground
    private void stopForegroundCompat(int id) {
        // stopForeground(true) also removes the foreground notification; on the legacy path
        // setForeground(false) is used instead. With neither method found, nothing happens.
        if(this.stopForegroundMethod != null) {
            this.booleanArgs[0] = Boolean.valueOf(true);
            this.invokeMethod(this.stopForegroundMethod, this.booleanArgs);
        } else if(this.setForegroundMethod != null) {
            this.singleArgs[0] = Boolean.valueOf(false);
            this.invokeMethod(this.setForegroundMethod, this.singleArgs);
        }
    }

    // startForeground via reflection, falling back to the legacy setForeground
    private void startForegroundCompat(int id, Notification notification) {
        // Prefers startForeground(id, notification); the legacy setForeground(true) takes no
        // notification, so the id and notification are not passed on that path.
        if(this.startForegroundMethod != null) {
            this.twoArgs[0] = Integer.valueOf(id);
            this.twoArgs[1] = notification;
            this.invokeMethod(this.startForegroundMethod, this.twoArgs);
        } else if(this.setForegroundMethod != null) {
            this.singleArgs[0] = Boolean.valueOf(true);
            this.invokeMethod(this.setForegroundMethod, this.singleArgs);
        }

    }

    private void showLowBatteryNotification(Context context, int level) {
        DebugLog.logDebug(MemoryObserverService.class.getSimpleName(), "showBatteryNotify");

        Intent intent = new Intent(context, NotificationClickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", NotificationHelper.ID_LOW_BATTERY);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_batterylow);
        // Request code 2000 with FLAG_UPDATE_CURRENT means each new low-battery reminder updates
        // the extras of the same PendingIntent instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.tempture_notify_small);
        mBuilder.setAutoCancel(true);
        mBuilder.setContent(mRemoteViews);

        mRemoteViews.setImageViewBitmap(R.id.iv_battery_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_low_power));
        mRemoteViews.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        // Both strings are formatted with the level plus a percent sign, e.g. "15%", and passed
        // with red to HighlightText for the title.
        mRemoteViews.setTextViewText(R.id.tv_title, HighlightText.highlight(Color.RED, getString(R.string.battery_low_nt_title, level + "%"), getString(R.string.battery_low_nt_title2, level + "%")));
        mRemoteViews.setTextViewText(R.id.tv_content, getString(R.string.battery_low_nt_des));

        Notification notify = mBuilder.build();
        // Assigning FLAG_AUTO_CANCEL replaces any flags the builder set.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        // The session and show event are recorded only when the helper reports the notification
        // was posted.
        boolean show = NotificationHelper.showNotification(this,notify,NotificationHelper.ID_LOW_BATTERY);
        if(show){
            EventTracker.recordSession(getApplicationContext());
            EventTracker.trackEvent(this, EventTracker.remindNotification, EventTracker.eventShow, "低电量提醒");
        }

    }

    /**
     * Reflection failures are swallowed, so a failed foreground call leaves the service running
     * without an error; an IllegalArgumentException from a mismatched argument would still
     * propagate.
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            ;
        } catch (IllegalAccessException e) {
            ;
        }

    }

    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, CoreService.class));
        // appContext must be set before the receiver is registered and before preferences are
        // touched, since the receiver and helpers below all use it.
        appContext = this;
        String timeSetting = Settings.System.getString(appContext.getContentResolver(),Settings.System.TIME_12_24);
        // Stores the system 12/24-hour setting under "time_ampm" each time the service is created.
        PreferenceUtils.putString(appContext, "time_ampm",timeSetting);

        try {
            MobclickAgent.onResume(this.getApplicationContext()); // 统计时长
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(AppSettings.isTempRemind(this)){
            // The temperature reader is created only here, when the reminder is enabled at
            // creation time; if it is null, screen-on ticks stop after one tick without reading
            // anything.
            if(temperatureMonitor == null) {
                this.temperatureMonitor = new CpuTemperatureReader(this);
            }

            tickCount = 0;
            tickHandler.removeMessages(0);
            tickHandler.sendEmptyMessageDelayed(0,5000L);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("ACTION_UPDATE_LOCK_UI");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
        // battery state right away and fills batteryLevel.
        this.registerReceiver(stateReceiver, intentFilter);
        // Reflection lookups run only on Android M and older; newer versions skip the foreground
        // handling entirely.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                // getMethod searches public methods including inherited ones, so the lookup
                // resolves against Service as well as this class.
                this.startForegroundMethod = this.getClass().getMethod("startForeground", START_FOREGROUND_SIG);
                this.stopForegroundMethod = this.getClass().getMethod("stopForeground", STOP_FOREGROUND_SIG);
            } catch (NoSuchMethodException e) {
                this.stopForegroundMethod = null;
                this.startForegroundMethod = null;

                try {
                    this.setForegroundMethod = this.getClass().getMethod("setForeground", SET_FOREGROUND_SIG);
                } catch (NoSuchMethodException e1) {
                    ;
                }

                try {
                    // Reached only when the start/stop lookup failed; it tries to go foreground
                    // with id 64 and a blank Notification through whatever legacy method was
                    // found.
                    this.startForegroundFallback();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Uses the same id 64 as the fallback start; runs on the same version range as the
            // lookups in onCreate.
            this.stopForegroundCompat(64);
        }

        if(protectorNew != null) {
            protectorNew.onDestroy();
        }

        if(protectorOld != null) {
            protectorOld.destroy();
        }

        // The receiver is unregistered after the protectors are torn down, and the pending tick is
        // dropped last so no temperature work runs after destroy.
        this.unregisterReceiver(this.stateReceiver);
        try {
            MobclickAgent.onPause(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        tickHandler.removeMessages(0);
        tickCount = 0;

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        listenPhoneState();
        // Every start command re-applies the notification setting, so toggling it and restarting
        // the service shows or removes the toolbar.
        if(AppSettings.isNotificationEnable(this)){
            showRunningNotification();
        }else{
            cancelRunningNotification();
        }
        // Re-checks the theme on each start so the protector variant follows the latest cloud
        // config.
        updateBatteryProtector();

        if(intent != null) {
            // A start intent carrying "open_battery_protector" enables smart lock, shows whichever
            // protector exists and records a click event; a null intent (as after a sticky
            // restart) skips this.
            boolean needOpenLockUi = intent.getBooleanExtra("open_battery_protector", false);
            if(needOpenLockUi) {
                AppSettings.setSmartLockEnable(appContext,true);
                if(protectorNew != null) {
                    protectorNew.showView();
                }

                if(protectorOld != null) {
                    protectorOld.showView();
                }
                EventTracker.trackEvent(appContext,EventTracker.remindNotification,EventTracker.eventClick,"充电保护提醒");
            }
        }

        WakeActivity.launch(appContext);

        // On M and older the service explicitly asks to be restarted if killed; newer versions use
        // the default Service result.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? super.onStartCommand(intent, flags, startId) : Service.START_STICKY;
    }

    private void updateBatteryProtector() {
        // Theme 2 picks the new protector and theme 3 the old one; any other value leaves the
        // previous choice in place.
        int theme = CloudConfig.pickLockUiTheme(appContext);
        if(theme == 2){
            this.useOldProtector = false;
        }else if(theme == 3){
            this.useOldProtector = true;
        }

        if(this.useOldProtector) {
            if(this.protectorOld == null) {
                // The old protector gets the current level before init, so its first display
                // reflects the battery.
                this.protectorOld = new com.vellelix.cleanmyphone.battery.BatteryProtectorOld(this);
                this.protectorOld.setBrightness(this.batteryLevel);
                this.protectorOld.init();
            }

            // Switching variants destroys the other protector, so at most one is alive at a time.
            if(this.protectorNew != null) {
                this.protectorNew.onDestroy();
                this.protectorNew = null;
            }
        } else {
            if(this.protectorNew == null) {
                this.protectorNew = new com.vellelix.cleanmyphone.battery.BatteryProtectorNew(this);
                this.protectorNew.updateCenterPage(this.batteryLevel);
                this.protectorNew.init();
            }

            if(this.protectorOld != null) {
                this.protectorOld.destroy();
                this.protectorOld = null;
            }
        }

    }

    /**
     * The toolbar's notification, builder and views are kept so the temperature tick can change
     * the icon and repost without rebuilding every button; runningViews being null means the
     * toolbar is not shown.
     */
    private Notification notification;
    private NotificationCompat.Builder runningBuilder;
    private RemoteViews runningViews;

    private void showRunningNotification(){
        DebugLog.logDebug("ResidentNtfService", "showRunningNotify");
        // Views are rebuilt from the layout on each call, so any temperature icon set earlier is
        // not carried over.
        runningViews = new RemoteViews(getPackageName(), R.layout.notify_resident_running);

        runningBuilder = new NotificationCompat.Builder(this);
        runningBuilder.setSmallIcon(R.drawable.icon_clean_transparent);
        runningBuilder.setAutoCancel(true);
        runningBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        runningViews.setInt(R.id.notify_bg, "setBackgroundResource", R.color.tab_text_color);

        Intent cleanIntent = new Intent(appContext, NotificationClickActivity.class);
        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cleanIntent.putExtra("flag", "com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean1.com.vellelix.cleanmyphone");
        cleanIntent.putExtra("id", NotificationHelper.ID_TOOLBAR);
        // Each toolbar button uses its own request code (10, 20, 30, 50, 60, 70) because the
        // intents differ only in extras, which PendingIntent matching ignores; shared codes would
        // make buttons share one PendingIntent.
        PendingIntent cleanPendingIntent = PendingIntent.getActivity(this, 10, cleanIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        runningViews.setOnClickPendingIntent(R.id.ll_clean, cleanPendingIntent);

        Intent boostIntent = new Intent(appContext, NotificationClickActivity.class);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boostIntent.putExtra("flag", "boost");
        boostIntent.putExtra("id", NotificationHelper.ID_TOOLBAR);
        PendingIntent boostPendingIntent = PendingIntent.getActivity(this, 20, boostIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        runningViews.setOnClickPendingIntent(R.id.ll_boost, boostPendingIntent);

        Intent lightIntent = new Intent(appContext, NotificationClickActivity.class);
        lightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lightIntent.putExtra("id", NotificationHelper.ID_TOOLBAR);
        lightIntent.putExtra("flag", "light");
        PendingIntent lightPendingIntent = PendingIntent.getActivity(this, 30, lightIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        runningViews.setOnClickPendingIntent(R.id.ll_light, lightPendingIntent);

        Intent muteIntent = new Intent(appContext, NotificationClickActivity.class);
        muteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        muteIntent.putExtra("flag", "mute");
        muteIntent.putExtra("id", NotificationHelper.ID_TOOLBAR);
        PendingIntent mutePendingIntent = PendingIntent.getActivity(this, 50, muteIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        runningViews.setOnClickPendingIntent(R.id.ll_mute, mutePendingIntent);

        Intent wifiIntent = new Intent(appContext, NotificationClickActivity.class);
        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wifiIntent.putExtra("flag", "wifi");
        wifiIntent.putExtra("id", NotificationHelper.ID_TOOLBAR);
        PendingIntent wifiPendingIntent = PendingIntent.getActivity(this, 60, wifiIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        runningViews.setOnClickPendingIntent(R.id.ll_wifi, wifiPendingIntent);

        Intent temptureIntent = new Intent(appContext, NotificationClickActivity.class);
        temptureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        temptureIntent.putExtra("flag", "tempture");
        temptureIntent.putExtra("id", NotificationHelper.ID_TOOLBAR);
        PendingIntent tempturePendingIntent = PendingIntent.getActivity(this, 70, temptureIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        runningViews.setOnClickPendingIntent(R.id.ll_tempture, tempturePendingIntent);


        // The Wi-Fi and ringer icons reflect the state at the moment the notification is built;
        // they change only when this method runs again.
        if(DeviceController.isWifiEnabled(appContext)){
            runningViews.setImageViewBitmap(R.id.iv_nt_wifi, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_wifi_on));
        }else{
            runningViews.setImageViewBitmap(R.id.iv_nt_wifi, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_wifi_off));
        }

        // Ringer modes other than vibrate, normal and silent leave the layout's default icon and
        // text.
        int ringerMode = DeviceController.getRingerMode(appContext);
        if(ringerMode == AudioManager.RINGER_MODE_VIBRATE){
            runningViews.setImageViewBitmap(R.id.iv_nt_mute, BitmapFactory.decodeResource(getResources(), R.drawable.nt_mute_vi));
            runningViews.setTextViewText(R.id.tv_mute_des, getString(R.string.vibration));
        }else if(ringerMode == AudioManager.RINGER_MODE_NORMAL){
            runningViews.setImageViewBitmap(R.id.iv_nt_mute, BitmapFactory.decodeResource(getResources(), R.drawable.nt_mute_ring));
            runningViews.setTextViewText(R.id.tv_mute_des, getString(R.string.mute_normal));
        }else if(ringerMode == AudioManager.RINGER_MODE_SILENT){
            runningViews.setImageViewBitmap(R.id.iv_nt_mute, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_mute));
            runningViews.setTextViewText(R.id.tv_mute_des, getString(R.string.mute_mute));
        }

        runningBuilder.setContent(runningViews);
        notification = runningBuilder.build();
        // Assigning the flags replaces the builder's, dropping its auto-cancel, so the toolbar is
        // ongoing and not removable by clear-all.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationHelper.showNotification(this,notification,NotificationHelper.ID_TOOLBAR);
    }

    private void cancelRunningNotification(){
        NotificationHelper.cancelNotification(this,NotificationHelper.ID_TOOLBAR);
        // Without views the temperature ticks no longer post the cancelled notification again.
        runningViews = null;
    }

    private void startForegroundFallback(){
        // Uses id 64 with an empty Notification, matching the id passed when stopping.
        this.startForegroundCompat(64, new Notification());
    }

    /**
     * Latest reading from the temperature reader, compared against 60 and 65 below.
     */
    private int temperature;
    /**
     * Icon colour currently shown: 1 grey, 2 orange, 3 red; 0 means none set yet, so the first
     * reading always updates the icon.
     */
    private int temperatureLevel = 0;
    /**
     * Ticks run since the loop was last started; capped at 120.
     */
    private int tickCount;
    private CpuTemperatureReader temperatureMonitor;
    private static final int CHECK_INTERVAL_MS = 5000;
    /**
     * Each tick reads temperature, updates the toolbar icon and may post an overheating reminder,
     * then schedules the next tick 5000 ms later; the chain ends when the screen goes off, the cap
     * is hit or no reader exists.
     */
    Handler tickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // At 5 s per tick, 120 ticks cap the loop at 600 s, about ten minutes after each
            // screen-on or create.
            if(screenOff || tickCount >= 120) {
                return false;
            }
            tickCount ++;
            // tickCount has already been incremented, and returning here without rescheduling ends
            // the chain.
            if(temperatureMonitor == null){
                return false;
            }

            temperature = temperatureMonitor.readTemperature();
            updateTemperatureNotification();
            showCpuHighNotification();

            // Removing before sending ensures only one tick is ever pending.
            tickHandler.removeMessages(0);
            tickHandler.sendEmptyMessageDelayed(0,5000L);
            return false;
        }
    });

    private void updateTemperatureNotification(){
        // runningViews is null when the running notification was never shown or has been
        // cancelled, so there is nothing to update.
        if(runningViews == null){
            return;
        }
        // Below 60 maps to 1, 60 through 64 to 2, and 65 or more stays at 3; for example a reading
        // of 62 gives gear 2.
        int gearLevel = 3;
        if(temperature < 60) {
            gearLevel = 1;
        } else if(temperature >= 60 && temperature < 65) {
            gearLevel = 2;
        }

        // The notification is rebuilt and reposted only when the gear changes, so steady
        // temperatures cause no repeated posts.
        if(gearLevel != temperatureLevel) {
            temperatureLevel = gearLevel;
            if(temperatureLevel == 1){
                runningViews.setImageViewBitmap(R.id.iv_nt_tempture, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_tempture_grey));
            }else if(temperatureLevel == 2){
                runningViews.setImageViewBitmap(R.id.iv_nt_tempture, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_tempture_orange));
            }else{
                runningViews.setImageViewBitmap(R.id.iv_nt_tempture, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_tempture_red));
            }

            runningBuilder.setContent(runningViews);
            notification = runningBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            NotificationHelper.showNotification(this,notification,NotificationHelper.ID_TOOLBAR);


        }
    }

    private void showCpuHighNotification() {
        // The same 65 threshold that turns the toolbar icon red triggers the overheating reminder.
        if(temperature >= 65) {
            if(AppSettings.isTempRemind(this)){
                // 300 minutes, i.e. 300 × 60 × 1000 = 18,000,000 ms, or five hours between
                // reminders.
                long interval = 300 * 60 * 1000L;
                long lastTime = PreferenceUtils.getLongOrZero(appContext,"last_show_cpu_high_notification");
                long now = System.currentTimeMillis();

                // With no stored time, lastTime reads 0, so the first hot reading always passes
                // this check.
                if(now - lastTime >= interval) {
                    Intent openIntent = new Intent(this, NotificationClickActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openIntent.putExtra("id", NotificationHelper.ID_CPU_HOT);
                    openIntent.putExtra("from_notify",true);
                    Intent dismissIntent = new Intent(this, NotificationClickActivity.class);
                    dismissIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dismissIntent.putExtra("id", NotificationHelper.ID_CPU_HOT);
                    dismissIntent.putExtra("delete", true);
                    dismissIntent.putExtra("from_notify",true);
                    // Request codes 4002 and 4001 keep the delete and content PendingIntents apart,
                    // and from the other reminders', since their intents differ only in extras.
                    PendingIntent deleteIntent = PendingIntent.getActivity(this, 4002, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    RemoteViews mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.notify_tempture);
                    mRemoteViews.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);

                    PendingIntent contentIntent = PendingIntent.getActivity(this, 4001, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                    mBuilder.setContentIntent(contentIntent);
                    mBuilder.setSmallIcon(R.drawable.icon_temp_bar);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    mBuilder.setContent(mRemoteViews);
                    mBuilder.setDeleteIntent(deleteIntent);

                    Notification notify = mBuilder.build();
                    notify.flags = Notification.FLAG_AUTO_CANCEL;
                    boolean show = NotificationHelper.showNotification(this,notify,NotificationHelper.ID_CPU_HOT);
                    if(show){
                        EventTracker.trackEvent(this, EventTracker.remindNotification, EventTracker.eventShow, "CPU温度过高");
                        EventTracker.recordSession(getApplicationContext());
                        // The timestamp is written only when the notification was actually posted,
                        // so a failed post lets the next tick try again.
                        PreferenceUtils.putLong(appContext,"last_show_cpu_high_notification",System.currentTimeMillis());
                    }

                }
            }

        }
    }
}
