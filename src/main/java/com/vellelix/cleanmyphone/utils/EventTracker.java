/*
 * Sends analytics events to MobclickAgent and to the Google Analytics Tracker held by
 * MyApplication. The public string fields are page and event names that callers pass in as
 * event_id, key or label. trackEvent feeds one event to both services, while the other methods
 * reach MobclickAgent only.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;

import com.vellelix.cleanmyphone.application.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventTracker {
    public static String pageMain = "PAGE_MAIN";
    public static String pageJunkClean = "PAGE_JUNK_CLEAN";
    public static String pageProcessClean = "PAGE_PROCESS_CLEAN";
    public static String pageSuperClean = "PAGE_SUPER_CLEAN";
    public static String pageAppManager = "PAGE_APP_MANAGER";
    public static String pageSetting = "PAGE_SETTING";
    public static String pageFeedback = "PAGE_FEEDBACK";
    public static String pageRate = "PAGE_RATE";
    public static String pagePromotion = "PAGE_PROMOTION";
    public static String pageLockerNew = "PAGE_LOCKER_NEW";
    public static String pageLockerOld = "PAGE_LOCKER_OLD";
    public static String pageShortcutClean = "PAGE_SHORTCUT_CLEAN";
    public static String residentNotification = "RESIDENT_NOTIFICATION";
    public static String remindNotification = "REMIND_NOTIFICATION";
    public static String unlockBoost = "UNLOCK_BOOST";
    public static String junkfileRemain = "JUNKFILE_REMAIN";
    public static String listSelfAd = "LIST_SELF_AD";
    public static String splashAd = "SPLASH_AD";
    public static String exitAd = "EXIT_AD";
    public static String pageTurbowidget = "PAGE_TURBOWIDGET";
    public static String pageQuietNotification = "PAGE_QUIET_NOTIFICATION";
    public static String eventShow = "SHOW";
    public static String eventClick = "CLICK";
    public static String eventTestRequest = "EVENT_TEST_REQUEST";
    public static String pushReceiver = "PUSH_RECEIVER";
    public static String pageTemptureCool = "PAGE_TEMPTERATURE_COOL";


    /**
     * Calls onResume then onPause at once, so a session of near-zero length is logged without
     * tying it to an activity lifecycle. Any exception is printed and swallowed.
     */
    public static void recordSession(Context context) {
        try {
            MobclickAgent.onResume(context);
            MobclickAgent.onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * track event by current activity
     */
    public static void trackEvent(Context context, String event_id,
                                  String key, String label) {
        // The MobclickAgent send goes first and is always flushed; the Tracker hit then uses
        // event_id as category, key as action and label as label.
        trackEventWithFlush(context, event_id, key, label, true);
        Tracker sTracker = MyApplication.getInstance().getTracker();
        // setScreenName stays set on the shared Tracker, so the context's class name also tags
        // later hits until another call changes it.
        sTracker.setScreenName(context.getClass().getSimpleName());
        sTracker.send(new HitBuilders.EventBuilder(event_id, key).setLabel(label).build());
    }

    public static void trackEventWithFlush(Context context, String event_id,
                                           String key, String label, boolean needFlush) {
        // The map holds a single entry mapping key to label; needFlush true sends queued events at
        // once instead of in a later batch.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, label);
        MobclickAgent.onEvent(context, event_id, map);
        if (needFlush) {
            MobclickAgent.flush(context);
        }
    }

    /**
     * Sends the caller's map as event attributes and always flushes.
     */
    public static void trackEventMap(Context context, String event_id,
                                     HashMap<String, String> map) {
        MobclickAgent.onEvent(context, event_id, map);
        MobclickAgent.flush(context);
    }
}
