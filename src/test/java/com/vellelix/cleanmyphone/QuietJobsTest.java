/*
 * Runs the notification cleaner under Robolectric. Notifications are posted to the listener
 * service, and the tests read back what the DAO stored and the summary notification shown. The DAO
 * and the quiet_notification_on preference are shared between the listener, the app list screen,
 * the stored list screens and the package receiver. The tests check that the listener keeps only
 * clearable notifications of apps not in the DAO's quiet list. They also check how the app list
 * toggles apps and how taps, group closes and clean-all empty the store. Package removal and
 * install are covered through the receiver, along with the clean result shown with or without an
 * ad.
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
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;

import com.notification.activity.QuietAppListActivity;
import com.notification.database.NotificationDao;
import com.notification.model.NotificationItem;
import com.notification.receiver.AppListenerReceiver;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;
import com.vellelix.cleanmyphone.utils.AppConstants;
import com.vellelix.cleanmyphone.service.WindowManagerService;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The notification cleaner: interception, the app list, the stored list, package changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuietJobsTest {

    /**
     * Builds a notification as if the given package had posted it on channel chat, with title and
     * text ending in the id. Tag, uid, pid and group key are left as null or 0.
     */
    private static StatusBarNotification posted(String packageName, int id, boolean clearable) {
        Notification notification = new Notification.Builder(Jobs.context(), "chat")
                .setContentTitle("Title " + id).setContentText("Text " + id)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        if (!clearable) {
            // FLAG_ONGOING_EVENT makes StatusBarNotification.isClearable return false, which is
            // how the not-clearable case is made.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        return new StatusBarNotification(packageName, packageName, id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void listenerStoresAndCancelsClearableNotificationsOfAppsNotWhitelisted() throws Exception {
        // The cleaner is switched on, and mail is put in the DAO's quiet list so that its
        // notification should be passed over.
        PreferenceUtils.putBoolean(Jobs.context(), "quiet_notification_on", true);
        Jobs.install("com.example.chat", "Chat", false);
        Jobs.install("com.example.mail", "Mail", false);
        NotificationDao.getInstance().addQuietApp(Jobs.context(), "com.example.mail");
        QuietNotificationListener listener = Robolectric.buildService(QuietNotificationListener.class).create().get();

        listener.onNotificationPosted(posted("com.example.chat", 1, true));
        listener.onNotificationPosted(posted("com.example.chat", 2, true));
        // Of the four posts, 1 and 2 are from chat and clearable, 3 is from chat but ongoing, and
        // 4 is from mail, which is in the quiet list. Only 1 and 2 should be stored.
        listener.onNotificationPosted(posted("com.example.chat", 3, false));
        listener.onNotificationPosted(posted("com.example.mail", 4, true));
        // Jobs.idle(200) gives the listener's work time to reach the DAO and the summary before
        // the assertions.
        Jobs.idle(200);

        ArrayList<NotificationItem> stored = NotificationDao.getInstance().getNotifications(Jobs.context());
        assertEquals(2, stored.size());
        assertEquals("com.example.chat", stored.get(0).packageName);
        NotificationManager nm = (NotificationManager) Jobs.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The summary notification uses id 1002.
        Notification summary = shadowOf(nm).getNotification(1002);
        assertNotNull(summary);
        // The summary's RemoteViews are inflated into a real view so the title text can be read
        // and drawn. The shot is 320 wide and at most 256 high.
        View shown = summary.contentView.apply(Jobs.context(), null);
        Screens.shoot(shown, "quiet_summary", 320, 256);
        // The title is the notify_messages string formatted with the stored count as text, so "2"
        // for the two chat posts.
        assertEquals(Jobs.context().getString(R.string.notify_messages, "2"),
                ((android.widget.TextView) shown.findViewById(R.id.tv_title)).getText().toString());

        // The listener takes its actions only from holders of the app's own permission.
        assertEquals(java.util.Collections.singletonList(AppConstants.INTERNAL_BROADCAST_PERMISSION),
                Jobs.receiverPermissions(NotificationCleanUtils.ACTION_ADD_NOTIFICATION));
    }

    /**
     * First the screen opens with the listener not enabled, then again after the listener is
     * enabled in the secure settings.
     */
    @Test
    public void appListPromptsForTheListenerThenStoresTheSwitches() throws Exception {
        Jobs.install("com.example.chat", "Chat", false);
        QuietAppListActivity off = Robolectric.buildActivity(QuietAppListActivity.class).setup().get();
        assertEquals(View.VISIBLE, off.findViewById(R.id.rl_quiet_setting).getVisibility());
        off.findViewById(R.id.btn_open).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
        // Besides opening the listener settings, the button starts WindowManagerService with
        // isMaskTips set to true.
        assertTrue(Jobs.startedService(WindowManagerService.class).getBooleanExtra("isMaskTips", false));

        // The value is package/class, the form the enabled listener list uses, so the screen reads
        // the listener as on.
        Settings.Secure.putString(Jobs.context().getContentResolver(), "enabled_notification_listeners",
                "com.vellelix.cleanmyphone/" + QuietNotificationListener.class.getName());
        QuietAppListActivity on;
        // The list loads on a thread of its own, held at the DAO until the loading screen is seen.
        synchronized (NotificationDao.class) {
            on = Robolectric.buildActivity(QuietAppListActivity.class).setup().get();
            Screens.shoot(on, "quiet_apps_loading");
            assertTrue(on.findViewById(R.id.ll_progress).isShown());
        }
        assertEquals(View.VISIBLE, on.findViewById(R.id.rl_quiet_app).getVisibility());
        ListView apps = (ListView) on.findViewById(R.id.lv_apps);
        Jobs.waitUntil(() -> apps.getAdapter() != null && apps.getChildCount() > 0, 10000);
        Screens.shoot(on, "quiet_apps");
        // A tap on the app's row switches it while the cleaner is on.
        boolean quiet = NotificationDao.getInstance().isQuietApp(on, "com.example.chat");
        Jobs.tapInWindow(row(apps, "Chat"));
        assertEquals(!quiet, NotificationDao.getInstance().isQuietApp(on, "com.example.chat"));

        // Switched off, the cleaner's list lies under the mask: the same tap changes nothing.
        android.widget.CheckBox master = (android.widget.CheckBox) on.findViewById(R.id.cb_checked);
        master.performClick();
        // The default passed is true, so reading false proves the master switch wrote the off
        // state.
        assertFalse(PreferenceUtils.getBoolean(on, "quiet_notification_on", true));
        Jobs.idle(100);
        Screens.shoot(on, "quiet_apps_off");
        Jobs.tapInWindow(row(apps, "Chat"));
        // The value is still the flipped one from the first tap, so the second tap under the mask
        // changed nothing.
        assertEquals(!quiet, NotificationDao.getInstance().isQuietApp(on, "com.example.chat"));
    }

    /**
     * Searches only the rows the list has laid out as children, matching tv_title exactly. A row
     * scrolled out of view is not found and gives the AssertionError.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (title.equals(((android.widget.TextView) v.findViewById(R.id.tv_title)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aRemovedPackageLeavesTheWhiteListAndItsMessages() {
        // Its intercepted notifications leave the summary too, all of them.
        PreferenceUtils.putBoolean(Jobs.context(), "quiet_notification_on", true);
        QuietNotificationListener listener = Robolectric.buildService(QuietNotificationListener.class).create().get();
        // Two posts from the package to be removed and one from chat, so exactly one should remain
        // after the removal.
        listener.onNotificationPosted(posted("com.example.gone", 1, true));
        listener.onNotificationPosted(posted("com.example.gone", 2, true));
        listener.onNotificationPosted(posted("com.example.chat", 3, true));
        Jobs.idle(200);
        NotificationDao.getInstance().addQuietApp(Jobs.context(), "com.example.gone");
        // A directly stored item for the same package gives the removal a second stored row to
        // drop besides the intercepted ones.
        NotificationItem item = new NotificationItem();
        item.packageName = "com.example.gone";
        item.title = "hello";
        item.postTime = 1;
        NotificationDao.getInstance().addNotification(Jobs.context(), item);
        new AppListenerReceiver().onReceive(Jobs.context(),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.gone")));
        assertFalse(NotificationDao.getInstance().isQuietApp(Jobs.context(), "com.example.gone"));
        Jobs.idle(200);
        // Only chat's post is left in the listener's posted list, and the summary title below must
        // read "1".
        assertEquals(1, QuietNotificationListener.postedNotifications.size());
        NotificationManager nm = (NotificationManager) Jobs.context().getSystemService(Context.NOTIFICATION_SERVICE);
        View shown = shadowOf(nm).getNotification(1002).contentView.apply(Jobs.context(), null);
        assertEquals(Jobs.context().getString(R.string.notify_messages, "1"),
                ((android.widget.TextView) shown.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Writes a message straight to the DAO, bypassing the listener, with the package name also
     * used as the app name and the current time as the post time.
     */
    private static void store(String packageName, String title) {
        NotificationItem item = new NotificationItem();
        item.packageName = packageName;
        item.appName = packageName;
        item.title = title;
        item.postTime = System.currentTimeMillis();
        NotificationDao.getInstance().addNotification(Jobs.context(), item);
    }

    @Test
    public void aTapOpensTheNotificationsTargetAndAGroupCloseDeletesTheGroup() throws Exception {
        PreferenceUtils.putBoolean(Jobs.context(), "quiet_notification_on", true);
        Jobs.install("com.example.chat", "Chat", false);
        QuietNotificationListener listener = Robolectric.buildService(QuietNotificationListener.class).create().get();
        StatusBarNotification first = posted("com.example.chat", 1, true);
        // Only the first post gets a content intent, aimed at the home screen, so only tapping
        // that child should start an activity.
        first.getNotification().contentIntent = android.app.PendingIntent.getActivity(Jobs.context(), 0,
                new Intent(Jobs.context(), MainCleanActivity.class), android.app.PendingIntent.FLAG_IMMUTABLE);
        listener.onNotificationPosted(first);
        listener.onNotificationPosted(posted("com.example.chat", 2, true));
        Jobs.idle(200);

        com.notification.activity.QuietNotifyListActivity list =
                Robolectric.buildActivity(com.notification.activity.QuietNotifyListActivity.class).setup().get();
        ListView groups = (ListView) list.findViewById(R.id.lv_notifications);
        // The adapter's count includes footer views, so subtracting them leaves the groups. A
        // count of 1 means both chat posts sit in one group.
        Jobs.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() - groups.getFooterViewsCount() == 1, 10000);
        View group = groups.getAdapter().getView(0, null, groups);
        ListView children = (ListView) group.findViewById(R.id.lv_childs);
        View opened = null;
        // Picks the child whose tv_context ends in Text 1, the post that carries the content
        // intent.
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            View child = children.getAdapter().getView(i, null, children);
            if (((android.widget.TextView) child.findViewById(R.id.tv_context)).getText().toString().endsWith("Text 1")) {
                opened = child;
            }
        }
        opened.performClick();
        assertEquals(MainCleanActivity.class.getName(),
                shadowOf((android.app.Application) Jobs.context()).getNextStartedActivity().getComponent().getClassName());
        // Opening a message also removes it, leaving 1 of 2.
        assertEquals(1, NotificationDao.getInstance().getNotificationCount(list));

        groups.getAdapter().getView(0, null, groups).findViewById(R.id.iv_close).performClick();
        // Closing the group deletes all of its messages at once, taking the count from 1 to 0.
        assertEquals(0, NotificationDao.getInstance().getNotificationCount(list));
    }

    @Test
    public void storedListGroupsByAppAndCleanAllEmptiesIt() throws Exception {
        Jobs.install("com.example.chat", "Chat", false);
        store("com.example.chat", "one");
        store("com.example.chat", "two");
        com.notification.activity.QuietNotifyListActivity list =
                Robolectric.buildActivity(com.notification.activity.QuietNotifyListActivity.class).setup().get();
        ListView groups = (ListView) list.findViewById(R.id.lv_notifications);
        Jobs.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() - groups.getFooterViewsCount() == 1, 10000);
        Screens.shoot(list, "quiet_list");
        // The app has no launcher screen: a tap on its message opens nothing and removes it.
        View group = groups.getAdapter().getView(0, null, groups);
        ListView children = (ListView) group.findViewById(R.id.lv_childs);
        children.getAdapter().getView(0, null, children).performClick();
        // Null means the tap started nothing, yet the count drops from 2 to 1, so the message was
        // still removed.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(1, NotificationDao.getInstance().getNotificationCount(list));
        list.findViewById(R.id.iv_clean_all).performClick();
        Jobs.waitUntil(() -> NotificationDao.getInstance().getNotificationCount(list) == 0, 5000);
    }

    @Test
    public void cleanAllFromTheSummaryShowsTheResultWithOrWithoutAnAd() throws Exception {
        store("com.example.chat", "one");
        com.notification.activity.QuietNotifyListTransActivity trans =
                Robolectric.buildActivity(com.notification.activity.QuietNotifyListTransActivity.class).setup().get();
        // Clean-all on this screen empties the store and starts NotificationCleanService. The
        // intent of that start is reused below to create the service twice.
        trans.findViewById(R.id.iv_clean_all).performClick();
        Jobs.idle(500);
        assertEquals(0, NotificationDao.getInstance().getNotificationCount(trans));
        Intent clean = Jobs.startedService(com.notification.service.NotificationCleanService.class);
        assertNotNull(clean);

        // No ad: a toast says the list is clean.
        Robolectric.buildService(com.notification.service.NotificationCleanService.class, clean).create();
        Jobs.idle(100);
        android.widget.TextView toast = (android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toast_message_textview);
        assertEquals(Jobs.context().getString(R.string.all_notify_clean), toast.getText().toString());

        // With an ad: the result dialog carries it.
        com.mobvista.msdk.out.MvNativeHandler.offerCampaigns("YOUR_AD_UNIT_ID",
                "{\"ads\":[{\"title\":\"Game\",\"desc\":\"Play\",\"ctatext\":\"Install\",\"type\":1}]}");
        Robolectric.buildService(com.notification.service.NotificationCleanService.class, clean).create();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.notification.dialog.CleanResultDialog);
        assertTrue(dialog.isShowing());
        // The unit's offer is set back to null once the dialog has been checked.
        com.mobvista.msdk.out.MvNativeHandler.offerCampaigns("YOUR_AD_UNIT_ID", null);
    }

    @Test
    public void anInstallSchedulesTheEnablePromptWhenTheListenerIsOff() throws Exception {
        // The prompt waits until the phone has been on for two hours.
        PreferenceUtils.putLong(Jobs.context(), "reboot_time", System.currentTimeMillis() - 3 * 3600 * 1000L);
        new AppListenerReceiver().onReceive(Jobs.context(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.new")));
        NotificationManager nm = (NotificationManager) Jobs.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The prompt uses id 3000, awaited for up to 15000 ms.
        Jobs.waitUntil(() -> shadowOf(nm).getNotification(3000) != null, 15000);
        // The prompt's tap intent carries its own id, 3000, under the id extra.
        assertEquals(3000, shadowOf(shadowOf(nm).getNotification(3000).contentIntent).getSavedIntent().getIntExtra("id", 0));
    }
}
