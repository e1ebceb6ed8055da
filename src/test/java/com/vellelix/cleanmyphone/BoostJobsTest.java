/*
 * Exercises the phone boost screen under Robolectric, with ProcessMemoryShadow installed. Each
 * test installs fake packages and marks them running through Jobs, then opens
 * ProcessManagerActivity. scanned() waits until the asynchronously filled process list has rows.
 * The test then clicks the clean button, a row's dialog or a banner, and checks which package was
 * killed, which activity was started and which views remain.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.vellelix.cleanmyphone.activity.ProcessManagerActivity;
import com.vellelix.cleanmyphone.dialog.JunkFileDialog;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.model.WhiteProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Phone boost: the process list, its clean, the row dialog and the whitelist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProcessMemoryShadow.class)
public class BoostJobsTest {

    /**
     * Builds and fully sets up the activity with the given intent, which may be null, then waits
     * for the scan.
     */
    static ProcessManagerActivity scanned(android.content.Intent intent) throws Exception {
        return scanned(Robolectric.buildActivity(ProcessManagerActivity.class, intent).setup());
    }

    /**
     * Takes a controller so the caller can keep it and later drive pause, stop and destroy. Waits
     * up to 20000 ms for a non-empty adapter and fails otherwise.
     */
    static ProcessManagerActivity scanned(org.robolectric.android.controller.ActivityController<ProcessManagerActivity> screen) throws Exception {
        ProcessManagerActivity boost = screen.get();
        ListView list = (ListView) boost.findViewById(R.id.lv_process_manager);
        Jobs.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        return boost;
    }

    @Test
    public void boostListsRunningAppsAndCleanKillsTheChecked() throws Exception {
        Jobs.install("com.example.game", "Game", false);
        Jobs.running("com.example.game");
        org.robolectric.android.controller.ActivityController<ProcessManagerActivity> screen =
                Robolectric.buildActivity(ProcessManagerActivity.class).setup();
        ProcessManagerActivity boost = scanned(screen);
        // The clean button appears only once the scan is done, so clicking earlier would miss it.
        Jobs.waitUntil(() -> boost.findViewById(R.id.fl_clear_process_bt).getVisibility() == View.VISIBLE, 5000);
        Screens.shoot(boost, "boost_list");
        // An ad without an image fails at once, so the clean does not wait for it.
        com.mobvista.msdk.out.MvNativeHandler.offerCampaigns("4734", "{\"ads\":[{\"title\":\"A\",\"type\":1}]}");
        boost.findViewById(R.id.fl_clear_process_bt).performClick();
        // Withdraws the offer right after the click, so no later load in this test receives it.
        com.mobvista.msdk.out.MvNativeHandler.offerCampaigns("4734", null);
        Jobs.idle(100);
        for (String flag : new String[]{"adLoaded", "adFailed"}) {
            // Reads the private flags by reflection. Both must be true, meaning the ad load
            // finished by failing, which lets the clean carry on.
            assertTrue(flag, (Boolean) Jobs.field(boost, flag));
        }
        Jobs.waitUntil(() -> shadowOf(boost).getResultIntent() != null, 20000);
        // The result intent tells the calling screen that a boost took place.
        assertTrue(shadowOf(boost).getResultIntent().getBooleanExtra("boost", false));
        assertEquals("com.example.game", Jobs.backgroundKilled());
        // The result takes the scan panel's place: no list, select-all box or super strip stays.
        assertTrue(boost.findViewById(R.id.tv_clean_result_1).isShown());
        for (int id : new int[]{R.id.lv_process_manager, R.id.cb_all_enable, R.id.tv_super_app_count}) {
            assertFalse(boost.findViewById(id).isShown());
        }
        Jobs.idle(1000);
        Screens.shoot(boost, "boost_done");
        // The super strip's icon cycle ends with the screen.
        screen.pause().stop().destroy();
        // Reads the private timer after destroy and expects it to have been cancelled.
        assertTrue(Jobs.cancelled((java.util.Timer) Jobs.field(boost, "superCleanTimer")));
    }

    @Test
    public void fromTheMemoryNotificationItCleansByItself() throws Exception {
        Jobs.install("com.example.game", "Game", false);
        Jobs.running("com.example.game");
        ProcessManagerActivity boost = scanned(new android.content.Intent(Jobs.context(), ProcessManagerActivity.class).putExtra("from_notify", true));
        Jobs.waitUntil(() -> shadowOf(boost).getResultIntent() != null, 20000);
        assertEquals("com.example.game", Jobs.backgroundKilled());
    }

    /**
     * Two apps run so that killing one leaves exactly one row to count.
     */
    @Test
    public void rowDialogAddsToTheWhitelistOrKillsOne() throws Exception {
        Jobs.install("com.example.game", "Game", false);
        Jobs.install("com.example.chat", "Chat", false);
        Jobs.running("com.example.game", "com.example.chat");
        // The cast selects the Intent overload, since a bare null would be ambiguous between the
        // two scanned methods.
        ProcessManagerActivity boost = scanned((android.content.Intent) null);
        ListView list = (ListView) boost.findViewById(R.id.lv_process_manager);
        // getView builds row 0 afresh, and its click is expected to open a JunkFileDialog.
        list.getAdapter().getView(0, null, list).performClick();
        JunkFileDialog dialog = (JunkFileDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_expand).performClick();
        // Any checked whitelist entry counts, because the test does not fix which app lands in row
        // 0.
        boolean listed = false;
        for (WhiteProcess wp : WhitelistDao.getInstance().getProcesses(boost)) {
            listed |= wp.checked;
        }
        assertTrue(listed);

        // Opens a second dialog for row 0, this time confirming with the right button.
        list.getAdapter().getView(0, null, list).performClick();
        ((JunkFileDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_right).performClick();
        Jobs.waitUntil(() -> Jobs.backgroundKilled() != null, 5000);
        // After the kill, one of the two rows is left.
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * banner_more opens the whitelist screen. The super strip shows only after the scan, and its
     * click opens SuperAccelerationActivity.
     */
    @Test
    public void bannerOpensTheWhitelistAndTheSuperStripHandsOnTheSelection() throws Exception {
        Jobs.install("com.example.game", "Game", false);
        Jobs.running("com.example.game");
        ProcessManagerActivity boost = scanned((android.content.Intent) null);
        boost.findViewById(R.id.banner_more).performClick();
        assertEquals("com.vellelix.cleanmyphone.activity.ProcessWhiteListActivity",
                shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
        View strip = boost.findViewById(R.id.ll_super_clean);
        Jobs.waitUntil(() -> strip.getVisibility() == View.VISIBLE, 5000);
        strip.performClick();
        assertEquals("com.vellelix.cleanmyphone.activity.SuperAccelerationActivity",
                shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
        // The selection travels through MyApplication rather than the intent, so its first running
        // process must be the only app listed.
        assertEquals("com.example.game", com.vellelix.cleanmyphone.application.MyApplication.getInstance()
                .getRunningProcesses().get(0).packageName);
    }
}
