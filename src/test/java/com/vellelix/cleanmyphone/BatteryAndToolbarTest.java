/*
 * Drives the resident service, NotificationClickActivity and the lock-screen overlay under
 * Robolectric, and checks what each one posts, starts or shows. Robolectric gives each test a
 * fresh application with empty preferences, so every test first sets the settings it needs through
 * AppSettings or PreferenceUtils. It then starts ResidentNtfService through resident(), sends
 * system broadcasts, and lets queued work run with Jobs.idle before it reads the shadow
 * NotificationManager or the window list. tap() plays a user tapping a notification: it launches
 * NotificationClickActivity with that notification's extras and returns whatever activity it
 * started, and target() reduces that to a class name.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.notification.activity.QuietAppListActivity;
import com.notification.activity.QuietNotifyListTransActivity;
import com.vellelix.cleanmyphone.activity.BatterySaverActivity;
import com.vellelix.cleanmyphone.activity.CleanShortcutActivity;
import com.vellelix.cleanmyphone.activity.FlashLightActivity;
import com.vellelix.cleanmyphone.activity.JunkCleanActivity;
import com.vellelix.cleanmyphone.activity.NotificationClickActivity;
import com.vellelix.cleanmyphone.activity.ProcessManagerActivity;
import com.vellelix.cleanmyphone.activity.TemptureActivity;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.AppConstants;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The toolbar notification, the taps on every notification, battery reminders, the lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryAndToolbarTest {

    /**
     * Looks the manager up from the application context on each call. Its shadow records posts by
     * id, so getNotification(id) returns null for anything never posted or already cancelled.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) Jobs.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Delivers one start command with flags 0 and start id 1, then idles 100 ms so work posted
     * from onStartCommand runs before the caller asserts. The controller is returned so a test can
     * send further start commands to the same instance.
     */
    private static ServiceController<ResidentNtfService> resident() {
        ServiceController<ResidentNtfService> service = Robolectric.buildService(ResidentNtfService.class);
        service.create().startCommand(0, 1);
        Jobs.idle(100);
        return service;
    }

    /** What NotificationClickActivity starts for a tap carrying these extras. */
    private static Intent tap(int id, String flag, boolean delete) {
        // The id extra selects the notification, and the flag, when given, selects the button
        // within it. Setting delete marks the intent as coming from a dismissed notification.
        Intent intent = new Intent(Jobs.context(), NotificationClickActivity.class).putExtra("id", id);
        if (flag != null) {
            intent.putExtra("flag", flag);
        }
        if (delete) {
            intent.putExtra("delete", true);
        }
        NotificationClickActivity click = Robolectric.buildActivity(NotificationClickActivity.class, intent).setup().get();
        // The activity is expected to finish during setup whatever target it picks, so every tap
        // passes this check first.
        assertTrue(click.isFinishing());
        // This returns null when the activity started nothing, which the delete cases rely on.
        return shadowOf(click).getNextStartedActivity();
    }

    private static String target(Intent started) {
        // A null intent passes through as null, so assertNull can confirm that a tap opened
        // nothing.
        return started == null ? null : started.getComponent().getClassName();
    }

    /**
     * The setting is enabled before the first start command, because the service reads it then to
     * decide whether to post id 1001.
     */
    @Test
    public void toolbarNotificationFollowsTheSettingAndEachButtonReachesItsScreen() {
        AppSettings.setNotificationEnable(Jobs.context(), true);
        ServiceController<ResidentNtfService> service = resident();
        // It keeps its process alive through CoreService and WakeActivity.
        assertNotNull(Jobs.startedService(com.vellelix.cleanmyphone.service.CoreService.class));
        // Reads the application's queue of started activities, since a service has no activity
        // shadow of its own.
        assertEquals(com.vellelix.cleanmyphone.activity.WakeActivity.class.getName(),
                target(shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity()));
        Notification toolbar = shadowOf(notifications()).getNotification(1001);
        assertNotNull(toolbar);
        // Inflates the RemoteViews to confirm the layout with the Wi-Fi button was used, not
        // merely that some notification was posted.
        View shown = toolbar.contentView.apply(Jobs.context(), null);
        assertNotNull(shown.findViewById(R.id.iv_nt_wifi));

        // These are parallel arrays: index i pairs the flag a button carries with request code
        // codes[i] and the screen it opens. The first flag is compared verbatim.
        String[] flags = {"com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean1.com.vellelix.cleanmyphone", "boost", "light", "tempture"};
        int[] codes = {10, 20, 30, 70};
        Class<?>[] screens = {JunkCleanActivity.class, CleanShortcutActivity.class, FlashLightActivity.class, TemptureActivity.class};
        for (int i = 0; i < flags.length; i++) {
            // FLAG_NO_CREATE returns only a PendingIntent already registered with this request
            // code and an equal intent (extras are not part of the match). A missing button
            // therefore gives null, and shadowOf fails the test.
            PendingIntent button = PendingIntent.getActivity(Jobs.context(), codes[i],
                    new Intent(Jobs.context(), NotificationClickActivity.class), PendingIntent.FLAG_NO_CREATE);
            Intent sent = shadowOf(button).getSavedIntent();
            assertEquals(flags[i], sent.getStringExtra("flag"));
            // Replays the same flag through the click activity. For example, i = 2 expects flag
            // light at request code 30 to open FlashLightActivity.
            assertEquals(screens[i].getName(), target(tap(1001, flags[i], false)));
        }

        AppSettings.setNotificationEnable(Jobs.context(), false);
        // Start id 2 goes to the same instance, which now reads the disabled setting and removes
        // 1001.
        service.startCommand(0, 2);
        assertNull(shadowOf(notifications()).getNotification(1001));
        // The first temperature reading, 5 s on, does not bring it back.
        Jobs.idle(5100);
        assertNull(shadowOf(notifications()).getNotification(1001));
    }

    /**
     * Ids 2000, 3000, 4000 and 4001 route by id alone, while 1002 also needs its flag. With delete
     * set, the last three start nothing.
     */
    @Test
    public void everyNotificationTapReachesItsTarget() {
        assertEquals(BatterySaverActivity.class.getName(), target(tap(2000, null, false)));
        assertEquals(QuietAppListActivity.class.getName(), target(tap(1002, "edit", false)));
        assertEquals(QuietNotifyListTransActivity.class.getName(), target(tap(1002, "notify", false)));
        assertEquals(QuietAppListActivity.class.getName(), target(tap(3000, null, false)));
        assertEquals(ProcessManagerActivity.class.getName(), target(tap(4000, null, false)));
        assertEquals(TemptureActivity.class.getName(), target(tap(4001, null, false)));
        assertNull(target(tap(3000, null, true)));
        assertNull(target(tap(4000, null, true)));
        assertNull(target(tap(4001, null, true)));

        // Id 3001 starts no activity. Instead, a service start carrying open_battery_protector is
        // expected among the application's started services.
        tap(3001, null, false);
        Intent protector = shadowOf((android.app.Application) Jobs.context()).getNextStartedService();
        // Skips service starts queued before this one. If none carries the extra, protector
        // becomes null and the loop throws, failing the test.
        while (!protector.getBooleanExtra("open_battery_protector", false)) {
            protector = shadowOf((android.app.Application) Jobs.context()).getNextStartedService();
        }
        // Hands that exact intent to a fresh service instance, which is expected to switch smart
        // lock on.
        Robolectric.buildService(ResidentNtfService.class, protector).create().startCommand(0, 1);
        assertTrue(AppSettings.isSmartLockEnable(Jobs.context()));
    }

    /**
     * A discharging battery at level 21 must post nothing, and at level 20 must post id 2000.
     */
    @Test
    public void lowBatteryAtAListedLevelPostsItsReminderOnce() {
        AppSettings.setBatteryRemind(Jobs.context(), true);
        resident();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Jobs.context().sendBroadcast(battery);
        Jobs.idle(100);
        assertNull(shadowOf(notifications()).getNotification(2000));
        // putExtra replaces only the level in the same intent, so the status stays discharging
        // while the level moves from 21 to 20.
        Jobs.context().sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 20));
        Jobs.idle(100);
        Notification low = shadowOf(notifications()).getNotification(2000);
        assertNotNull(low);
        // The tap must carry id 2000 so the click activity routes it to BatterySaverActivity, as
        // everyNotificationTapReachesItsTarget shows.
        assertEquals(2000, shadowOf(low.contentIntent).getSavedIntent().getIntExtra("id", 0));

        // A charging reminder posted later leaves the low-battery tap working.
        AppSettings.setChargingRemind(Jobs.context(), true);
        // With smart lock off, plugging in posts reminder 3001 instead of showing the lock screen.
        AppSettings.setSmartLockEnable(Jobs.context(), false);
        Jobs.context().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Jobs.idle(100);
        assertNotNull(shadowOf(notifications()).getNotification(3001));
        // Android treats PendingIntents with the same target, request code and equal intent as one
        // object. These checks confirm the charging reminder neither cancelled nor rewrote the
        // low-battery one.
        assertFalse(shadowOf(low.contentIntent).isCanceled());
        assertEquals(2000, shadowOf(low.contentIntent).getSavedIntent().getIntExtra("id", 0));
    }

    /**
     * Runs both branches of the power-connected handling in one service instance: smart lock off
     * posts 3001, then smart lock on adds an overlay window.
     */
    @Test
    public void pluggingInRemindsWithSmartLockOffAndShowsTheLockScreenWithItOn() throws Exception {
        AppSettings.setChargingRemind(Jobs.context(), true);
        AppSettings.setSmartLockEnable(Jobs.context(), false);
        resident();
        Jobs.context().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Jobs.idle(100);
        Notification charging = shadowOf(notifications()).getNotification(3001);
        assertNotNull(charging);

        AppSettings.setSmartLockEnable(Jobs.context(), true);
        Jobs.context().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Jobs.idle(500);
        // The lock screen takes the keyguard actions only from holders of the app's own permission.
        assertEquals(java.util.Collections.singletonList(AppConstants.INTERNAL_BROADCAST_PERMISSION),
                Jobs.receiverPermissions(AppConstants.DISABLE_KEYGUARD_ACTION));
        // The overlay is taken to be the newest window, the last one in the list after the
        // broadcast.
        List<View> windows = Jobs.windows();
        assertFalse(windows.isEmpty());
        View lock = windows.get(windows.size() - 1);
        // A charging status at level 57 gives the overlay values to draw before the screenshot.
        Jobs.context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Jobs.idle(500);
        Screens.shoot(lock, "lock_screen", 480, 800);

        // Swiping to the unlock page hides the overlay and counts the unlock.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) lock.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        Jobs.idle(200);
        // Preferences start empty in each test, so a count of 1 means this one unlock was
        // recorded.
        assertEquals(1, PreferenceUtils.getIntOrZero(Jobs.context(), "USER_PRESENT_COUNT"));
        assertFalse(Jobs.windows().contains(lock));
    }

    /**
     * Storing 2 under lock_ui_config selects the layout whose pager has three pages. The test then
     * walks through charging, unplugging and the about entry of the banner menu.
     */
    @Test
    public void themeTwoShowsTheNewLockScreenWhoseAboutOpensTheApp() throws Exception {
        PreferenceUtils.putInt(Jobs.context(), "lock_ui_config", 2);
        AppSettings.setSmartLockEnable(Jobs.context(), true);
        resident();
        Jobs.context().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Jobs.idle(500);
        List<View> windows = Jobs.windows();
        View lock = windows.get(windows.size() - 1);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) lock.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // While charging, the time to full shows; unplugging hides it with its panel.
        Jobs.context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Jobs.idle(500);
        // The same view is checked again after unplugging. isShown also turns false when a parent
        // panel is hidden, which is how the panel hiding shows up.
        View full = lock.findViewById(R.id.tv_battery_full);
        assertTrue(full.isShown());
        Screens.shoot(lock, "lock_screen_new_charging", 320, 470);
        Jobs.context().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Jobs.idle(500);
        assertFalse(full.isShown());
        Screens.shoot(lock, "lock_screen_new_unplugged", 320, 470);
        lock.findViewById(R.id.banner_left).performClick();
        // The popup is read back through the application shadow, which records the latest
        // PopupWindow shown.
        android.widget.PopupWindow menu = shadowOf((android.app.Application) Jobs.context()).getLatestPopupWindow();
        android.view.ViewGroup tracks = (android.view.ViewGroup) menu.getContentView().findViewById(R.id.quickaction2_tracks);
        // Handles two menu layouts: with exactly two children the about entry is the first child,
        // otherwise it sits first inside the first child.
        View about = tracks.getChildCount() == 2 ? tracks.getChildAt(0) : ((android.view.ViewGroup) tracks.getChildAt(0)).getChildAt(0);
        about.performClick();
        assertEquals(MainCleanActivity.class.getName(),
                target(shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity()));
        // Opening the app also removes the overlay.
        assertFalse(Jobs.windows().contains(lock));
    }

    /**
     * Posts the same id twice in a row. The first call returns true; the second falls inside the
     * ID_CPU_HOT period and returns false. The Notification is left empty because only the gating
     * is under test.
     */
    @Test
    public void hotCpuReminderPostsAtMostOnceInItsPeriod() {
        Notification hot = new Notification();
        assertTrue(NotificationHelper.showNotification(Jobs.context(), hot, NotificationHelper.ID_CPU_HOT));
        assertFalse(NotificationHelper.showNotification(Jobs.context(), hot, NotificationHelper.ID_CPU_HOT));
    }
}
