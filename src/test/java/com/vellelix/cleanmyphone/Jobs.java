package com.vellelix.cleanmyphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the job tests share: time on the main looper, installed apps, running processes. */
public final class Jobs {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper and background threads run until the condition holds.
     */
    public static void waitUntil(Callable<Boolean> condition, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + maxMillis + " ms");
            }
            idle(100);
            Thread.sleep(10);
        }
    }

    /** A finger tap on a view: down and up at the same place. */
    public static void tap(android.view.View view) {
        touch(view, 5, 5);
    }

    /**
     * A finger tap on the middle of a view, given to its window, so that whatever lies on top
     * there or holds the view takes it.
     */
    public static void tapInWindow(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        idle(100);
    }

    private static void touch(android.view.View target, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A private field of the object, read by name. */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Whether the timer was cancelled: a cancelled timer takes no new task. */
    public static boolean cancelled(java.util.Timer timer) {
        try {
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** The permissions that senders need to reach each receiver the app has registered for the action. */
    public static List<String> receiverPermissions(String action) {
        List<String> permissions = new ArrayList<>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver
                : shadowOf((android.app.Application) context()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(action)) {
                permissions.add(receiver.broadcastPermission);
            }
        }
        return permissions;
    }

    /** The windows the app has added through the window manager, the latest last. */
    public static List<android.view.View> windows() {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(context().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Installs a user app (or a system app) with a label and an APK file of the given size. */
    public static PackageInfo install(String packageName, String label, boolean system) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        java.io.File apk = new java.io.File(context().getCacheDir(), packageName + ".apk");
        java.nio.file.Files.write(apk.toPath(), new byte[4096]);
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(context().getPackageManager()).installPackage(info);
        return info;
    }

    /** Makes the given packages run, one process each, pids from 1000 up. */
    public static void running(String... packageNames) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < packageNames.length; i++) {
            ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                    packageNames[i], 1000 + i, new String[]{packageNames[i]});
            processes.add(p);
        }
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
    }

    public static String backgroundKilled() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        return shadowOf(am).getBackgroundPackage();
    }

    /** The latest start of the given service, past the others the app started. */
    public static android.content.Intent startedService(Class<?> service) {
        android.content.Intent found = null;
        for (android.content.Intent i; (i = shadowOf((android.app.Application) context()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        return found;
    }
}
