/*
 * Robolectric tests for the main clean screen: the one-tap boost, the feature tabs, the side
 * drawer, the back-key steps and the app-wall banner switch. Every test builds the screen through
 * home(), which runs two seconds of main-looper time first. The test then acts through clicks,
 * taps, key events or broadcasts. It reads the outcome from view visibility, the activities
 * started through the shadows, the broadcasts sent, and the dialogs and toasts shown. The boost
 * test also fakes one installed, running app through Jobs, so that a kill can be observed.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.activity.AppManagerActivity;
import com.vellelix.cleanmyphone.activity.JunkCleanActivity;
import com.vellelix.cleanmyphone.activity.ProcessManagerActivity;
import com.vellelix.cleanmyphone.activity.SuperAccelerationActivity;
import com.vellelix.cleanmyphone.activity.TemptureActivity;
import com.notification.activity.QuietAppListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Home screen jobs: one-tap boost, tabs, drawer, cards, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProcessMemoryShadow.class)
public class HomeJobsTest {

    /**
     * Builds the home screen and runs 2 s of clock, so work that startup posts with a delay has
     * run before any test acts.
     */
    private MainCleanActivity home() {
        MainCleanActivity home = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
        Jobs.idle(2000);
        return home;
    }

    @Test
    public void oneTapBoostKillsBackgroundAppsAndShowsTheResult() throws Exception {
        Jobs.install("com.example.game", "Game", false);
        Jobs.running("com.example.game");
        final MainCleanActivity home = home();
        // A click on the memory background starts the one-tap boost.
        home.findViewById(R.id.iv_memory_bg).performClick();
        final View result = home.findViewById(R.id.ll_result);
        final TextView text = (TextView) home.findViewById(R.id.tv_clean_result_2);
        // Back while the result is still coming leaves the panel up.
        Jobs.waitUntil(() -> result.getVisibility() == View.VISIBLE, 20000);
        // A back press while the clean is still running must not close the result panel.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, result.getVisibility());
        // The panel is already visible, but this waits for the result text inside it to appear as
        // well.
        Jobs.waitUntil(() -> text.getVisibility() == View.VISIBLE && result.getVisibility() == View.VISIBLE, 20000);
        assertEquals("com.example.game", Jobs.backgroundKilled());
        // The freed amount is compared as exact text, including its unit.
        assertEquals("48.8MB", ((TextView) home.findViewById(R.id.tv_clean_result_1)).getText().toString());
        Screens.shoot(home, "home_boost");
        // Once the clean is over (its thread ends after a 2 s pause), back hides the panel.
        Jobs.waitUntil(() -> {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return result.getVisibility() != View.VISIBLE;
        }, 10000);
    }

    @Test
    public void tabsOpenTheirScreens() {
        MainCleanActivity home = home();
        // The two arrays are parallel: the tab at index i must start the screen at index i.
        int[] tabs = {R.id.tab_boost, R.id.tab_junkclean, R.id.tab_cpu_cooler, R.id.tab_notification_clean, R.id.tab_super_boost, R.id.tab_app_manager};
        Class<?>[] screens = {ProcessManagerActivity.class, JunkCleanActivity.class, TemptureActivity.class, QuietAppListActivity.class, SuperAccelerationActivity.class, AppManagerActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            // Jobs.tap delivers a down and an up at (5, 5) in the view's own coordinates, so the
            // touch handling runs as well as the click.
            Jobs.tap(home.findViewById(tabs[i]));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void drawerRowsCreateShortcutAndOpenSettings() {
        MainCleanActivity home = home();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The drawer has five rows, indexes 0 to 4, each checked in turn below.
        assertEquals(5, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 0, 0);
        // Reading the started activity also takes it off the application's queue, so later reads
        // on the home shadow see only what the next rows start.
        Intent shortcut = shadowOf(home.getApplication()).getNextStartedActivity();
        java.util.List<Intent> sent = shadowOf(home.getApplication()).getBroadcastIntents();
        // The shortcut request is the latest broadcast sent, so it is read from the end of the
        // list.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.vellelix.cleanmyphone.activity.CleanShortcutActivity", target.getComponent().getClassName());
        // Row 1 opens a chooser that wraps an ACTION_SEND intent, which is a share.
        drawer.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Row 2 only shows a dialog and starts nothing.
        drawer.performItemClick(null, 2, 2);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        drawer.performItemClick(null, 3, 3);
        assertEquals("com.vellelix.cleanmyphone.activity.FeedBackActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 4, 4);
        assertEquals("com.vellelix.cleanmyphone.activity.SettingsMoreActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backPromptsOnceThenToastsThenASecondBackCloses() {
        MainCleanActivity home = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back shows the battery saver prompt instead of leaving the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.vellelix.cleanmyphone.dialog.BatterySaverPromptDialog);
        // The second back only toasts, and the screen stays open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void appWallBannerFollowsTheCloudSwitch() {
        MainCleanActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_wall).getVisibility());
        // Setting app_wall_config to 0 and sending APP_WALL_ACTION turns the banner off; the 100
        // ms of idling lets the broadcast reach the screen.
        com.vellelix.cleanmyphone.utils.PreferenceUtils.putInt(home, "app_wall_config", 0);
        home.sendBroadcast(new Intent(com.vellelix.cleanmyphone.utils.CloudConfig.APP_WALL_ACTION));
        Jobs.idle(100);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.banner_wall).getVisibility());
    }
}
