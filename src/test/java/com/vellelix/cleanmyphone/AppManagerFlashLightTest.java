/*
 * Robolectric tests for two screens. The app manager test installs three fake user apps with
 * package stats, sorts the list through its popup and uninstalls every app, checking the count,
 * size header and empty state. The flashlight test opens a shadow camera, toggles the light,
 * releases the camera on stop and expects a confirm dialog before back finishes the activity.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelix.cleanmyphone.activity.AppManagerActivity;
import com.vellelix.cleanmyphone.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The app manager's list, sorts and uninstalls; the flashlight. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppManagerFlashLightTest {

    /**
     * Installs a user app through the helper, backdates its APK file to the given millisecond
     * time, and registers stats with the given cache size and a fixed 1,000,000-byte code size,
     * which the size-header check depends on.
     */
    private static void app(String packageName, String label, long cache, long modified) throws Exception {
        PackageInfo info = Jobs.install(packageName, label, false);
        new File(info.applicationInfo.sourceDir).setLastModified(modified);
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cache;
        stats.codeSize = 1_000_000;
        shadowOf(Jobs.context().getPackageManager()).addPackage(info, stats);
    }

    /**
     * Joins the adapter's app names in row order, so an ordering can be compared as one string
     * such as "Alpha Charlie Bravo".
     */
    private static String order(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((AppInfo) list.getAdapter().getItem(i)).appName).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listsUserAppsSortsThemAndUninstalls() throws Exception {
        // Bravo is newest with the least cache and Alpha oldest with the most, with Charlie
        // between on both, so each sort gives a distinct order.
        app("com.example.bravo", "Bravo", 1000, 3_000_000_000L);
        app("com.example.alpha", "Alpha", 9_000_000, 1_000_000_000L);
        app("com.example.charlie", "Charlie", 5_000_000, 2_000_000_000L);
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
        AppManagerActivity manager = controller.get();
        ListView list = (ListView) manager.findViewById(R.id.lv_app_uninstall);
        // Loading happens off the main thread, and the test takes the uninstall button becoming
        // visible as the sign that the list is ready.
        Jobs.waitUntil(() -> manager.findViewById(R.id.fl_uninstall_bt).getVisibility() == View.VISIBLE, 20000);
        assertEquals(manager.getString(R.string.apps_count, "3"), ((TextView) manager.findViewById(R.id.tv_apps_count)).getText().toString());
        // Largest size first: Alpha with 9,000,000 bytes of cache, Charlie with 5,000,000, Bravo
        // with 1000.
        assertEquals("Alpha Charlie Bravo", order(list));
        // Each row carries its app's date and time.
        AppInfo first = (AppInfo) list.getAdapter().getItem(0);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(first.lastModified)), first.dateText);
        Screens.shoot(manager, "app_manager");

        // The three popup items in turn: size largest first, date newest first (Bravo, Charlie,
        // Alpha by modified time), and name from A to Z.
        String[] expected = {"Alpha Charlie Bravo", "Bravo Charlie Alpha", "Alpha Bravo Charlie"};
        for (int item = 0; item < 3; item++) {
            manager.findViewById(R.id.tv_sort).performClick();
            PopupWindow popup = shadowOf(manager.getApplication()).getLatestPopupWindow();
            ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.quickaction2_tracks);
            // With exactly three children, the tracks layout holds the rows itself; otherwise the
            // rows are taken from its first child, so both popup layouts work.
            View row = tracks.getChildCount() == 3 ? tracks.getChildAt(item) : ((ViewGroup) tracks.getChildAt(0)).getChildAt(item);
            row.performClick();
            assertEquals(expected[item], order(list));
        }

        // None checked: the uninstall button only says so.
        manager.findViewById(R.id.fl_uninstall_bt).performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview);
        assertEquals(manager.getString(R.string.not_select), toast.getText().toString());

        // A row's dialog asks the system to uninstall that app; once gone, it leaves the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The dialog's right button confirms the uninstall.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The delete intent may start after the click returns, so the test polls for it before
        // reading it.
        Jobs.waitUntil(() -> shadowOf(manager.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent delete = shadowOf(manager.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.alpha", delete.getDataString());
        // The shadow package manager drops the package, as a finished uninstall would, and the
        // pause and resume make the screen rebuild its list.
        shadowOf(Jobs.context().getPackageManager()).deletePackage("com.example.alpha");
        controller.pause().resume();
        assertFalse(order(list).contains("Alpha"));
        assertEquals(manager.getString(R.string.apps_count, "2"), ((TextView) manager.findViewById(R.id.tv_apps_count)).getText().toString());
        // The header sums the apps' code sizes, and so leaves out the removed one's.
        assertEquals(com.vellelix.cleanmyphone.utils.SizeFormatter.formatSizeShort(2_000_000),
                ((TextView) manager.findViewById(R.id.tv_apps_memory)).getText().toString());

        // Once the last app is gone, the empty text replaces the list and its select-all box.
        for (int left = list.getAdapter().getCount(); left > 0; left--) {
            // Each pass removes the current first row; getNextStartedActivity consumes the started
            // intent, so the next wait sees only a new one.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            Jobs.waitUntil(() -> shadowOf(manager.getApplication()).getNextStartedActivity() != null, 5000);
            shadowOf(Jobs.context().getPackageManager()).deletePackage(((AppInfo) list.getAdapter().getItem(0)).packageName);
            controller.pause().resume();
        }
        assertTrue(manager.findViewById(R.id.rl_empty).isShown());
        assertFalse(manager.findViewById(R.id.cb_all_enable).isShown());
        assertFalse(list.isShown());
    }

    private static android.hardware.Camera camera(com.vellelix.cleanmyphone.activity.FlashLightActivity light) throws Exception {
        // Reads the activity's private camera field through the helper; the tests treat null as
        // the light being off.
        return (android.hardware.Camera) Jobs.field(light, "camera");
    }

    @Test
    public void flashlightLightsOnOpenTogglesAndAsksBeforeLeaving() throws Exception {
        // Registers one camera so that the activity can open camera 0.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        ActivityController<com.vellelix.cleanmyphone.activity.FlashLightActivity> controller =
                Robolectric.buildActivity(com.vellelix.cleanmyphone.activity.FlashLightActivity.class).setup();
        com.vellelix.cleanmyphone.activity.FlashLightActivity light = controller.get();
        android.widget.CheckBox toggle = (android.widget.CheckBox) light.findViewById(R.id.iv_flashlight_open);
        android.hardware.Camera on = camera(light);
        assertTrue(toggle.isChecked());
        // The camera here offers no torch mode, so the plain flash is turned on.
        assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_ON, on.getParameters().getFlashMode());
        assertTrue(shadowOf(on).isPreviewing());

        toggle.performClick();
        assertFalse(toggle.isChecked());
        // Turning the light off releases the camera and leaves the field null, and turning it on
        // opens it again.
        assertTrue(camera(light) == null);
        toggle.performClick();
        assertTrue(toggle.isChecked());
        controller.pause().stop();
        // Stopping the activity releases the camera even while the toggle is on.
        assertTrue(camera(light) == null);

        light.onBackPressed();
        // Back does not finish at once; it shows a dialog, whose right button confirms leaving.
        assertFalse(light.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Jobs.waitUntil(light::isFinishing, 5000);
    }
}
