/*
 * Robolectric tests for the CPU cooler screen, the home shortcut, the unlock boost and the memory
 * watcher service, all run against fake installed and running apps. Each test first sets up
 * packages and processes through Jobs, then builds the screen or service. It then moves the main
 * looper clock with Jobs.idle, or polls background work with Jobs.waitUntil. Finally it checks
 * which package the activity manager shadow reports as killed, what the views show, and what was
 * started or posted. Screens.shoot captures images at chosen moments, and ProcessMemoryShadow is
 * configured for the whole class.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.activity.CleanShortcutActivity;
import com.vellelix.cleanmyphone.activity.TemptureActivity;
import com.vellelix.cleanmyphone.activity.UnlockBoostActivity;
import com.vellelix.cleanmyphone.service.MemoryObserverService;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Calendar;

/** CPU cooler, the shortcut's boost, the unlock boost rule and the memory watcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProcessMemoryShadow.class)
public class CoolerShortcutMemoryTest {

    @Test
    public void coolerStopsTheCheckedAppsAndACoolWithinFiveMinutesShowsJustCooled() throws Exception {
        // The false flag makes this a user app, so the cooler has an app it may stop.
        Jobs.install("com.example.game", "Game", false);
        Jobs.running("com.example.game");
        // While it scans, the line sweeps over the CPU: frames run only as the clock moves, one
        // animator frame for each step of the clock.
        ShadowChoreographer.setPaused(true);
        // The controller is kept so the same screen can later be paused, stopped and destroyed in
        // order.
        org.robolectric.android.controller.ActivityController<TemptureActivity> controller =
                Robolectric.buildActivity(TemptureActivity.class).setup();
        TemptureActivity cooler = controller.get();
        // Advances the clock by 55 × 16 = 880 ms while frames are paused, so the scan sweep has
        // drawn a series of frames before the shot.
        for (int frame = 0; frame < 55; frame++) {
            Jobs.idle(16);
        }
        Screens.shoot(cooler, "cooler_scanning");
        // Frames run normally again, so the idling inside waitUntil below also drives animations.
        ShadowChoreographer.setPaused(false);
        ListView list = (ListView) cooler.findViewById(R.id.lv_process_manager);
        // The list gets an adapter with entries only once the scan has finished; the wait is
        // bounded at 20 s of real time.
        Jobs.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        Jobs.waitUntil(() -> cooler.findViewById(R.id.fl_clear_process_bt).getVisibility() == View.VISIBLE, 20000);
        Screens.shoot(cooler, "cooler");
        cooler.findViewById(R.id.fl_clear_process_bt).performClick();
        // The click stops the checked apps, and the activity manager shadow records the game as
        // the background package killed.
        Jobs.waitUntil(() -> "com.example.game".equals(Jobs.backgroundKilled()), 20000);
        // The stored cool time is what the second cooler screen below reads in order to show the
        // just-cooled text.
        assertTrue(PreferenceUtils.getLongOrZero(cooler, "last_tempture_cool_time") > 0);
        assertTrue(cooler.findViewById(R.id.ll_result).isShown());
        // Once cooled, the process list, the select-all box and the count are all hidden while the
        // result shows.
        for (int id : new int[]{R.id.lv_process_manager, R.id.cb_all_enable, R.id.tv_super_app_count}) {
            assertFalse(cooler.findViewById(id).isShown());
        }
        // Its timers and the endless scan sweep end with the screen.
        controller.pause().stop().destroy();
        // Jobs.cancelled tries to schedule a dummy task, and a cancelled Timer throws
        // IllegalStateException on that attempt.
        assertTrue(Jobs.cancelled((java.util.Timer) Jobs.field(cooler, "flowerTimer")));
        assertTrue(Jobs.cancelled((java.util.Timer) Jobs.field(cooler, "rotateTimer")));
        assertFalse(((android.animation.Animator) Jobs.field(cooler, "scanAnimator")).isRunning());

        // A fresh cooler built right after the cool shares the same preferences, so it should skip
        // the scan and show the cool_just text.
        TemptureActivity again = Robolectric.buildActivity(TemptureActivity.class).setup().get();
        TextView result = (TextView) again.findViewById(R.id.tv_clean_result_2);
        Jobs.waitUntil(() -> again.getString(R.string.cool_just).equals(result.getText().toString()), 20000);
        // One more second of clock lets the result settle before the screenshot.
        Jobs.idle(1000);
        Screens.shoot(again, "cooler_just_cooled");
    }

    @Test
    public void shortcutOpensTheUnlockBoostWhichFreesMemory() throws Exception {
        Jobs.install("com.example.game", "Game", false);
        Jobs.running("com.example.game");
        // Setting up the shortcut activity is enough to start the unlock boost; no tap is needed.
        CleanShortcutActivity shortcut = Robolectric.buildActivity(CleanShortcutActivity.class).setup().get();
        Intent boost = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(UnlockBoostActivity.class.getName(), boost.getComponent().getClassName());
        // The launcher spins while the apps stop: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // The boost screen is built from the very intent the shortcut started, so it receives the
        // same extras.
        UnlockBoostActivity screen = Robolectric.buildActivity(UnlockBoostActivity.class, boost).setup().get();
        Jobs.idle(500);
        Screens.shoot(screen, "unlock_boost_spin");
        ShadowChoreographer.setPaused(false);
        // The result panel appears only after the apps are stopped, so this wait is allowed up to
        // 30 s.
        Jobs.waitUntil(() -> screen.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE, 30000);
        assertEquals("com.example.game", Jobs.backgroundKilled());
        Jobs.idle(300);
        assertTrue(screen.findViewById(R.id.tv_clear_result).isShown());
        Screens.shoot(screen, "unlock_boost");
        // A tap on the result closes it long before it would close by itself.
        Jobs.tapInWindow(screen.findViewById(R.id.tv_clear_result));
        Jobs.idle(500);
        assertTrue(screen.isFinishing());
        Screens.shoot(screen, "unlock_boost_closed");
    }

    @Test
    public void unlockBoostIsNotDueTwiceADay() {
        // Stores today's day of month as the last boost day, so every launchIfDue call below
        // should find the boost already done today.
        PreferenceUtils.putInt(Jobs.context(), "last_unlock_boost_day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < 20; i++) {
            // Twenty tries check that repeated calls never slip through on the same day.
            UnlockBoostActivity.launchIfDue(Jobs.context());
        }
        assertNull(shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity());
    }

    @Test
    public void memoryWatcherPostsItsNotificationWhenAppsHoldMuchMemory() throws Exception {
        // Six apps are made to run at once, with pids 1000 to 1005.
        String[] apps = new String[6];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = "com.example.app" + i;
            Jobs.install(apps[i], "App " + i, false);
        }
        Jobs.running(apps);
        UnlockBoostActivity.isShowing = false;
        Robolectric.buildService(MemoryObserverService.class).create();
        NotificationManager nm = (NotificationManager) Jobs.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The watcher posts on its own thread, so the test polls for notification id 4000 for up
        // to 15 s.
        Jobs.waitUntil(() -> shadowOf(nm).getNotification(4000) != null, 15000);
        android.app.PendingIntent tap = shadowOf(nm).getNotification(4000).contentIntent;
        // getSavedIntent unwraps the PendingIntent into the Intent it would launch, which carries
        // the same id 4000 as an extra.
        Intent click = shadowOf(tap).getSavedIntent();
        assertEquals(4000, click.getIntExtra("id", 0));
        assertEquals("com.vellelix.cleanmyphone.activity.NotificationClickActivity", click.getComponent().getClassName());
    }
}
