/*
 * Runs the junk cleaner under Robolectric against files written to the test's external storage
 * directory. Helpers create sized files there, build the cleaner screen and wait for its scan,
 * then flatten or search its expandable list. One test scans and cleans and checks that the files
 * are gone and a result is set. Another works the file dialog: it cleans one row, ignores another
 * and opens settings from a system cache entry. The last edits the ignore list screen. Each test
 * runs with the process memory shadow named in the class configuration.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.vellelix.cleanmyphone.activity.JunkCleanActivity;
import com.vellelix.cleanmyphone.model.ProcessGroup;
import com.vellelix.cleanmyphone.model.ScanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Junk cleaning: the scans, the clean, the file dialog, the ignore list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProcessMemoryShadow.class)
public class JunkJobsTest {

    /**
     * Resolves path under the external storage root and creates any missing parent folders. It
     * then writes size zero bytes, replacing any earlier content, so a size of 0 leaves an empty
     * file.
     */
    static File file(String path, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Flattens the list into one string per row, in adapter order: each group's name with a
     * leading # and then its children's names. For example, a log group with one child named Game
     * gives [#<log>, Game]. The # keeps group names apart from child names in contains checks.
     */
    static List<String> rows(JunkCleanActivity junk) {
        ExpandableListAdapter adapter = ((ExpandableListView) junk.findViewById(R.id.lv_junk)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add("#" + ((ScanConfig) adapter.getGroup(g)).name);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((ProcessGroup) adapter.getChild(g, c)).name);
            }
        }
        return rows;
    }

    /**
     * Builds and sets up a new cleaner screen, so each call starts its own scan. The list's
     * enabled state is taken as the sign that the scan is done, with 30000 ms as the wait's bound.
     */
    static JunkCleanActivity scanned() throws Exception {
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        Jobs.waitUntil(() -> junk.findViewById(R.id.lv_junk).isEnabled(), 30000);
        return junk;
    }

    /**
     * Plants a 2048-byte log, a 1024-byte temp file, a 4096-byte thumbnail, an empty folder, an
     * archive and a running app. Then it expects the scan rows and the clean to cover them.
     */
    @Test
    public void scanFindsJunkAndCleanDeletesTheCheckedFiles() throws Exception {
        File log = file("logs/app.log", 2048);
        File tmp = file("cache/x.tmp", 1024);
        File thumb = file("DCIM/.thumbnails/t1.jpg", 4096);
        new File(Environment.getExternalStorageDirectory(), "EmptyDir").mkdirs();
        File apk = file("Download/app.apk", 0);
        // The .apk is filled with the bytes of the build's packaged resources, replacing the empty
        // file written just above.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Jobs.install("com.example.game", "Game", false);
        // The game is marked as running so the scan has a process row. Its memory figure comes
        // from the shadow's fixed PSS.
        Jobs.running("com.example.game");

        JunkCleanActivity junk = scanned();
        List<String> rows = rows(junk);
        // Prints the flattened rows so a failing contains check can be read against what the scan
        // actually listed.
        System.out.println("ROWS " + rows);
        Screens.shoot(junk, "junk_scanned");
        assertTrue(rows.contains(junk.getString(R.string.clean_log)));
        assertTrue(rows.contains(junk.getString(R.string.clean_tmp)));
        assertTrue(rows.contains("Game"));

        junk.findViewById(R.id.fl_clean_junk_bt).performClick();
        // The result intent is what marks the end of the clean, so the assertions below wait for
        // it rather than for the files.
        Jobs.waitUntil(() -> shadowOf(junk).getResultIntent() != null, 30000);
        Screens.shoot(junk, "junk_cleaned");
        assertTrue(junk.findViewById(R.id.tv_clean_result_1).isShown());
        assertFalse(junk.findViewById(R.id.lv_junk).isShown());
        assertFalse(log.exists());
        assertFalse(tmp.exists());
        assertFalse(thumb.exists());
        // The running game's package must be the one the clean stopped.
        assertEquals("com.example.game", Jobs.backgroundKilled());
        assertTrue(shadowOf(junk).getResultIntent().getBooleanExtra("clean", false));
    }

    /** The row view of a child, as the list shows it; its click opens the junk file dialog. */
    static android.view.View row(JunkCleanActivity junk, String name) {
        // Searches every group for the first child whose name matches exactly. getChildView is
        // called with no view to reuse, so each call builds a fresh row view from the adapter's
        // current state.
        ExpandableListView list = (ExpandableListView) junk.findViewById(R.id.lv_junk);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((ProcessGroup) adapter.getChild(g, c)).name)) {
                    return adapter.getChildView(g, c, false, null, list);
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Clicks the row and returns the most recent dialog Robolectric recorded. This assumes the
     * click shows the file dialog synchronously and that no later dialog was opened.
     */
    static com.vellelix.cleanmyphone.dialog.JunkFileDialog dialogOf(android.view.View row) {
        row.performClick();
        return (com.vellelix.cleanmyphone.dialog.JunkFileDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void fileDialogCleansOneIgnoresOneAndOpensSettingsForSystemCache() throws Exception {
        File log = file("logs/app.log", 2048);
        File apk = file("Download/app.apk", 0);
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        android.content.pm.PackageInfo app = Jobs.install("com.example.cached", "Cached", false);
        android.content.pm.PackageStats stats = new android.content.pm.PackageStats("com.example.cached");
        // 3 * 1024 * 1024 = 3145728 bytes of cache, registered with the package below so the scan
        // can list it as system cache.
        stats.cacheSize = 3 * 1024 * 1024;
        shadowOf(Jobs.context().getPackageManager()).addPackage(app, stats);

        JunkCleanActivity junk = scanned();
        // Clean one: the log row's clean button deletes its files.
        com.vellelix.cleanmyphone.dialog.JunkFileDialog dialog = dialogOf(row(junk, junk.getString(R.string.clean_log)));
        // The dialog's right button cleans the log row. The deletion is awaited for up to 5000 ms
        // because the test does not know when it runs.
        dialog.findViewById(R.id.btn_right).performClick();
        Jobs.waitUntil(() -> !log.exists(), 5000);

        // Ignore one: the installer row goes to the path whitelist and the next scan leaves it out.
        dialog = dialogOf(row(junk, "Clean My Phone"));
        // tv_expand in this dialog adds the row's path to the whitelist. The whitelist entries are
        // then read back by their value field.
        dialog.findViewById(R.id.tv_expand).performClick();
        List<String> ignored = new ArrayList<>();
        for (com.vellelix.cleanmyphone.model.KeyValue kv : com.vellelix.cleanmyphone.e.WhitelistDao.getInstance().getPaths(junk)) {
            ignored.add(kv.value);
        }
        assertTrue(ignored.contains(apk.getAbsolutePath()));
        assertFalse(rows(junk).contains("Clean My Phone"));
        // A second, fresh scan must also leave the ignored archive out, not just the current list.
        assertFalse(rows(scanned()).contains("Clean My Phone"));

        // System cache: its entry sends the user to the app's settings.
        row(junk, junk.getString(R.string.clean_system_cache)).performClick();
        // The row is built again after the click because getChildView returns a new view each
        // call. Only this later view shows the cache entries.
        android.view.View cacheRow = row(junk, junk.getString(R.string.clean_system_cache));
        android.widget.ListView entries = (android.widget.ListView) cacheRow.findViewById(R.id.lv_cache);
        // The first cache entry opens its dialog, and the dialog's right button starts the
        // settings screen. That screen's intent carries the cached app's package under the pkg
        // extra.
        dialogOf(entries.getAdapter().getView(0, null, entries)).findViewById(R.id.btn_right).performClick();
        Jobs.waitUntil(() -> shadowOf(junk.getApplication()).peekNextStartedActivity() != null, 5000);
        android.content.Intent settings = shadowOf(junk.getApplication()).getNextStartedActivity();
        assertEquals("com.example.cached", settings.getStringExtra("pkg"));
    }

    /**
     * Stores one path under the name Old before the screen is built, so the list opens with
     * exactly that row and the empty text hidden.
     */
    @Test
    public void ignoreListShowsThePathsAndUncheckingRemovesOne() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add("/sdcard/Download/old.apk");
        com.vellelix.cleanmyphone.e.WhitelistDao.getInstance().addPaths(Jobs.context(), "Old", paths);
        com.vellelix.cleanmyphone.activity.JunkWhiteListActivity list =
                Robolectric.buildActivity(com.vellelix.cleanmyphone.activity.JunkWhiteListActivity.class).setup().get();
        android.widget.ListView view = (android.widget.ListView) list.findViewById(R.id.lv_junk_whitelist);
        assertEquals(1, view.getAdapter().getCount());
        assertEquals(android.view.View.GONE, list.findViewById(R.id.tv_empty).getVisibility());
        android.view.View item = view.getAdapter().getView(0, null, view);
        // Unchecking the row's box must remove the path from the store, leaving it empty, and show
        // the empty text.
        item.findViewById(R.id.cb_enable).performClick();
        assertTrue(com.vellelix.cleanmyphone.e.WhitelistDao.getInstance().getPaths(list).isEmpty());
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
    }
}
