/*
 * Robolectric tests for AppListenerReceiver's prompts after a package is added or removed. The
 * helpers call the receiver directly with a package URI, and build real installer files on
 * external storage with the aapt tool. An add for a package that has an installer file on storage
 * starts ClearApkFileActivity, whose button deletes that file. A removal, after AppListDao has
 * recorded the app's name, starts ClearRemainFileActivity, which deletes what remains under
 * Android/data. An update, an unknown package, or an add with no installer file starts nothing.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.notification.receiver.AppListenerReceiver;
import com.vellelix.cleanmyphone.activity.ClearApkFileActivity;
import com.vellelix.cleanmyphone.activity.ClearRemainFileActivity;
import com.vellelix.cleanmyphone.e.AppListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** An install offers to clean the installer file; an uninstall offers to clean what is left. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class InstallPromptTest {

    /**
     * The receiver is called directly, not through a real broadcast, with the package passed as a
     * package: URI in the intent data.
     */
    private static void broadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        new AppListenerReceiver().onReceive(Jobs.context(), intent);
    }

    /** An installer of the given package, made by aapt, at this place on the storage. */
    private static File installer(String packageName, String path) throws Exception {
        // A temporary folder holds a manifest that declares only the package name, the least aapt
        // needs to build an installer.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"/>").getBytes("UTF-8"));
        // The installer is written under external storage at the given relative path, where the
        // receiver can look for installer files.
        File apk = new File(Environment.getExternalStorageDirectory(), path);
        apk.getParentFile().mkdirs();
        // aapt links against the framework resources at a fixed path; the test needs aapt on the
        // PATH and that file in place.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    @Test
    public void installThenUninstallOfferTheirCleans() throws Exception {
        File apkFile = installer("com.example.fresh", "Download/fresh-1.0.apk");
        // A second installer for another package checks that the prompt lists only the file whose
        // manifest matches.
        installer("com.example.other", "Download/other.apk");
        // The package is installed before the broadcast, so the receiver can read its label,
        // Fresh.
        Jobs.install("com.example.fresh", "Fresh", false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");
        Intent apkPrompt = shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity();
        assertEquals(ClearApkFileActivity.class.getName(), apkPrompt.getComponent().getClassName());
        assertEquals("Fresh", apkPrompt.getStringExtra("name"));
        assertEquals(java.util.Arrays.asList(apkFile.getAbsolutePath()), apkPrompt.getStringArrayListExtra("files"));
        // The add also records the app's name in AppListDao, and the later removal prompt uses
        // that name.
        assertEquals("Fresh", AppListDao.getInstance().getAppName(Jobs.context(), "com.example.fresh"));
        ClearApkFileActivity apk = Robolectric.buildActivity(ClearApkFileActivity.class, apkPrompt).setup().get();
        assertTrue(((android.widget.TextView) apk.findViewById(R.id.tv_message)).getText().toString().startsWith("Fresh is installed"));
        // The right button deletes the installer at once, as the check right after the click
        // shows.
        apk.findViewById(R.id.btn_right).performClick();
        assertFalse(apkFile.exists());
        Jobs.idle(1000);
        Screens.shoot(apk, "apk_cleaned");

        // A 1000-byte file under Android/data for the package stands for what an uninstall leaves
        // behind.
        File left = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.fresh/files/save.dat");
        left.getParentFile().mkdirs();
        Files.write(left.toPath(), new byte[1000]);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.fresh");
        Intent remainPrompt = shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity();
        assertEquals(ClearRemainFileActivity.class.getName(), remainPrompt.getComponent().getClassName());
        assertEquals("Fresh", remainPrompt.getStringExtra("name"));
        // After the removal, AppListDao no longer holds the package's name.
        assertEquals("", AppListDao.getInstance().getAppName(Jobs.context(), "com.example.fresh"));

        ClearRemainFileActivity remain = Robolectric.buildActivity(ClearRemainFileActivity.class, remainPrompt).setup().get();
        remain.findViewById(R.id.btn_right).performClick();
        // The leftover files are deleted off the main thread, so the test polls for up to 5 s.
        Jobs.waitUntil(() -> !left.exists(), 5000);
        Screens.shoot(remain, "remain_cleaned");
    }

    @Test
    public void anUpdateOrAnUnknownAppOrAnInstallWithoutInstallerOffersNothing() throws Exception {
        // This package has no installer file on storage, so its add must offer nothing.
        Jobs.install("com.example.plain", "Plain", false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.plain");
        assertNull(shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity());
        Intent update = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.none"));
        // EXTRA_REPLACING set to true marks the removal as part of an update.
        update.putExtra(Intent.EXTRA_REPLACING, true);
        new AppListenerReceiver().onReceive(Jobs.context(), update);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.none");
        assertNull(shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity());
    }
}
