/*
 * Robolectric tests of the super boost screen, SuperAccelerationActivity. Each test builds the
 * list of running apps (listed does this), then presses boost. With accessibility off, a
 * TipsDialog leads to the accessibility settings and a WindowManagerService mask. With
 * MyAccessibility enabled, the app starts WindowManagerService and then opens one app details page
 * after another. The test plays the Settings side by handing MyAccessibility events built by
 * settingsWindow, and NodeSearchShadow lets it find and click their buttons.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

import com.vellelix.cleanmyphone.activity.MyAccessibility;
import com.vellelix.cleanmyphone.activity.SuperAccelerationActivity;
import com.vellelix.cleanmyphone.dialog.TipsDialog;
import com.vellelix.cleanmyphone.service.WindowManagerService;
import com.vellelix.cleanmyphone.utils.AccelerationPopupWindow;
import com.vellelix.cleanmyphone.utils.AppConstants;
import com.vellelix.cleanmyphone.utils.MaskWindow;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Super boost: the app list, the accessibility prompt, and the force-stop round. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProcessMemoryShadow.class)
public class SuperBoostTest {

    /**
     * Installs and marks running each package, opens the screen and returns once its list holds
     * exactly one row per package. The adapter can still be null when setup() returns, hence the
     * null check. The wait has a limit of 20000.
     */
    static SuperAccelerationActivity listed(String... packageNames) throws Exception {
        for (String packageName : packageNames) {
            // The label is the part after the last dot, so "com.example.game" gets "game". A name
            // with no dot gives lastIndexOf -1, which becomes 0, so the whole name is the label.
            Jobs.install(packageName, packageName.substring(packageName.lastIndexOf('.') + 1), false);
        }
        Jobs.running(packageNames);
        SuperAccelerationActivity screen = Robolectric.buildActivity(SuperAccelerationActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_super_acceleration);
        Jobs.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == packageNames.length, 20000);
        return screen;
    }

    @Test
    public void withAccessibilityOffTheDialogLeadsToSettingsAndShowsTheMask() throws Exception {
        // No accessibility setting is written in this test, so boost takes the dialog path rather
        // than starting a round.
        SuperAccelerationActivity screen = listed("com.example.game", "com.example.chat");
        Screens.shoot(screen, "super_boost");
        screen.findViewById(R.id.fl_super_acceleration_bt).performClick();
        TipsDialog dialog = (TipsDialog) ShadowDialog.getLatestDialog();
        // The dialog's btn_right is the one that opens the settings screen and asks for the mask.
        dialog.findViewById(R.id.btn_right).performClick();
        // The start can follow the click later, so peek, which leaves the intent queued, is polled
        // first. getNextStartedActivity below then takes it off the queue.
        Jobs.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Robolectric records services started by the app but does not run them, so the test
        // creates the service itself from the recorded intent.
        Intent mask = Jobs.startedService(WindowManagerService.class);
        assertTrue(mask.getBooleanExtra("isMaskTips", false));
        // flags 0 and startId 1.
        Robolectric.buildService(WindowManagerService.class, mask).create().startCommand(0, 1);
        assertTrue(MaskWindow.getInstance().shown);
        java.util.List<android.view.View> windows = Jobs.windows();
        // The mask is taken to be the window added last.
        android.view.View maskWindow = windows.get(windows.size() - 1);
        // Lets the strip finish sliding in before the screenshot and the tap.
        Jobs.idle(500);
        Screens.shoot(maskWindow, "mask", 320, 470);
        // Close, inside the strip that slides in, hides the mask.
        Jobs.tapInWindow(maskWindow.findViewById(R.id.rl_close));
        Jobs.idle(500);
        assertFalse(MaskWindow.getInstance().shown);
    }

    @Test
    @Config(shadows = {ProcessMemoryShadow.class, NodeSearchShadow.class})
    public void theRoundStopsEachChosenAppInTurnAndReportsTheCount() throws Exception {
        // With accessibility on and MyAccessibility listed as "package/class", boost starts the
        // force-stop round instead of showing the dialog.
        Settings.Secure.putInt(Jobs.context().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(Jobs.context().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.vellelix.cleanmyphone/" + MyAccessibility.class.getName());
        SuperAccelerationActivity screen = listed("com.example.game", "com.example.chat", "com.example.maps");
        screen.findViewById(R.id.fl_super_acceleration_bt).performClick();
        // The round starts WindowManagerService with the SuperBoost extra, and it sets the
        // "auxiliaryIsrunnig" preference that the third test sets by hand.
        Intent start = Jobs.startedService(WindowManagerService.class);
        assertTrue(start.getBooleanExtra("SuperBoost", false));
        assertTrue(PreferenceUtils.getBooleanOrFalse(screen, "auxiliaryIsrunnig"));
        // As in the first test, the service is run from the recorded intent so that the popup with
        // the cancel button appears.
        Robolectric.buildService(WindowManagerService.class, start).create().startCommand(0, 1);
        assertTrue(AccelerationPopupWindow.getInstance().shown);

        // MyAccessibility answers the details page: it clicks "Force stop", then "OK". Cancel on
        // the popup while the second app's page is open ends the round after that app.
        MyAccessibility accessibility = Robolectric.setupService(MyAccessibility.class);
        // Only two of the three listed apps get a details page. Cancel is pressed while the second
        // page is open, so "com.example.maps" is never stopped.
        for (int app = 0; app < 2; app++) {
            // Details pages are started from the application, not the activity, so the queue is
            // read from the application's shadow.
            Intent details = shadowOf(screen.getApplication()).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            if (app == 1) {
                // Another app is on top: of this app's own processes, all that a newer system
                // lists, none is in the foreground.
                android.app.ActivityManager.RunningAppProcessInfo own = new android.app.ActivityManager.RunningAppProcessInfo(
                        screen.getPackageName(), 1, new String[]{screen.getPackageName()});
                // Cached importance marks the app's only listed process as not in the foreground.
                own.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                shadowOf((android.app.ActivityManager) screen.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                        .setProcesses(java.util.Collections.singletonList(own));
                java.util.List<android.view.View> windows = Jobs.windows();
                // The popup is taken to be the window added last, as the mask was in the first
                // test.
                windows.get(windows.size() - 1).findViewById(R.id.fl_super_acceleration_cancel_btn).performClick();
            }
            // The order is needed: "Force stop" on the details page first, then "OK" on its
            // confirmation. Each event holds one button whose text NodeSearchShadow matches.
            accessibility.onAccessibilityEvent(settingsWindow("Force stop"));
            accessibility.onAccessibilityEvent(settingsWindow("OK"));
            // After the first app, this waits for the second details page. After the second app,
            // it waits for the result screen's intent, which is read after the loop.
            Jobs.waitUntil(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null, 5000);
        }
        // The round is over: the screen comes back with the count.
        Intent over = shadowOf(screen.getApplication()).getNextStartedActivity();
        // 2, for game and chat. Maps was cut off by the cancel.
        assertEquals(2, over.getIntExtra("count", 0));
        // The result intent is opened as a new screen to check the text that it shows.
        SuperAccelerationActivity result = Robolectric.buildActivity(SuperAccelerationActivity.class, over).setup().get();
        Jobs.idle(500);
        // The count is passed as the string "2", the argument that super_clean_app_count is
        // formatted with here.
        assertEquals(result.getString(R.string.super_clean_app_count, "2"),
                ((android.widget.TextView) result.findViewById(R.id.tv_clean_result)).getText().toString());
        Screens.shoot(result, "super_boost_done");
        assertFalse(result.findViewById(R.id.cb_all_enable).isShown());
        // A later round's count reaches the result screen too.
        Jobs.context().sendBroadcast(new Intent(AppConstants.FORCE_STOP_OVER_ACTION).putExtra("count", 3));
        Jobs.idle(100);
        assertEquals(result.getString(R.string.super_clean_app_count, "3"),
                ((android.widget.TextView) result.findViewById(R.id.tv_clean_result)).getText().toString());
    }

    @Test
    @Config(shadows = {ProcessMemoryShadow.class, NodeSearchShadow.class})
    public void anAppAlreadyStoppedIsLeftWithOneBack() {
        // Without this flag set, the test would not be exercising the state that a running round
        // leaves.
        PreferenceUtils.putBoolean(Jobs.context(), "auxiliaryIsrunnig", true);
        // A new app's page: nothing clicked or finished yet.
        MyAccessibility.cleanFinished = false;
        MyAccessibility.forceStopClicked = false;
        MyAccessibility accessibility = Robolectric.setupService(MyAccessibility.class);
        // A disabled "Force stop" button stands for an app that is already stopped. The expected
        // answer is exactly one global BACK and nothing else.
        accessibility.onAccessibilityEvent(settingsWindow("Force stop", false));
        assertEquals(java.util.Collections.singletonList(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(accessibility).getGlobalActionsPerformed());
    }

    @Test
    public void withNoAppRunningOnlyTheEmptyTextShows() throws Exception {
        // Nothing is installed or marked running here, so the list has no rows to show.
        SuperAccelerationActivity screen = Robolectric.buildActivity(SuperAccelerationActivity.class).setup().get();
        // The empty view appears only after loading, hence the wait, with a limit of 20000.
        Jobs.waitUntil(() -> screen.findViewById(R.id.ll_empty).isShown(), 20000);
        assertFalse(screen.findViewById(R.id.cb_all_enable).isShown());
        assertFalse(screen.findViewById(R.id.lv_super_acceleration).isShown());
    }

    /**
     * The platform's node search asks the window through a live accessibility connection. Here
     * it searches the node's children by text, and a click on a node is taken.
     */
    @org.robolectric.annotation.Implements(AccessibilityNodeInfo.class)
    public static class NodeSearchShadow extends org.robolectric.shadows.ShadowAccessibilityNodeInfo {
        /**
         * The node that this shadow stands behind. Its children are the ones searched.
         */
        @org.robolectric.annotation.RealObject
        private AccessibilityNodeInfo node;

        /**
         * Searches only the node's direct children, which is the depth settingsWindow builds. A
         * child with null text is skipped. The match is a case-insensitive substring: a query of
         * "force stop" finds a button labelled "Force stop", and a query of "OK" also finds "Ok".
         */
        @org.robolectric.annotation.Implementation
        protected java.util.List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            java.util.List<AccessibilityNodeInfo> found = new java.util.ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child.getText() != null && child.getText().toString().toLowerCase().contains(text.toLowerCase())) {
                    found.add(child);
                }
            }
            return found;
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected boolean performAction(int action) {
            // Any action on any node reports success and changes nothing, so a click never fails
            // and a button's state stays as the test built it.
            return true;
        }
    }

    /** A Settings details window with one button. */
    static AccessibilityEvent settingsWindow(String buttonText) {
        // Enabled by default, as a page would be for an app that can still be stopped.
        return settingsWindow(buttonText, true);
    }

    /** A Settings details window with one button, enabled or not. */
    static AccessibilityEvent settingsWindow(String buttonText, boolean enabled) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(buttonText);
        button.setEnabled(enabled);
        // The public addChild takes a View, so the bare button node is attached through the
        // shadow.
        shadowOf(root).addChild(button);
        // A window-state change from the Settings package, with the root as its source.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        // The public setSource also takes a View, so the root node is set through the shadow.
        shadowOf(event).setSourceNode(root);
        return event;
    }
}
