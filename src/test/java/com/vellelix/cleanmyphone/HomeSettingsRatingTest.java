/*
 * Robolectric tests for the splash timing and interstitial rule, the home cards and clean results,
 * the settings switches, the rating and rate-prompt screens, feedback mail, and two small screens.
 * They seed PreferenceUtils keys or AppSettings values to pick a case, then move the main looper
 * clock with Jobs.idle. Outcomes are read from the started activities and services, the dialogs
 * and toasts shown, and stored settings read back on a second screen. Frames are paused in tests
 * whose screens loop an animation, so that time passes only as the clock is moved.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.vellelix.cleanmyphone.activity.CommentActivity;
import com.vellelix.cleanmyphone.activity.FeedBackActivity;
import com.vellelix.cleanmyphone.activity.JunkCleanActivity;
import com.vellelix.cleanmyphone.activity.MainHelper;
import com.vellelix.cleanmyphone.activity.SettingsMoreActivity;
import com.vellelix.cleanmyphone.activity.TestActivity;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Splash rule, home cards and results, settings, rating and feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSettingsRatingTest {

    @Test
    public void splashAsksForTheInterstitialOnlyOnADueDayOfTheSameVersion() {
        // The icon rocks until the page leaves: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // A new version never shows it: the page leaves at 1.5 s.
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is started right after setup, because the splash waits first.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Jobs.idle(1600);
        // At 1.6 s the 1.5 s wait is over and the next screen has been started.
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        // Same version, another day, none shown yet: the interstitial is asked for, and with no
        // fill the page waits for its 5 s limit.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Stores a day that is not today: 2 when today is the 1st, otherwise 1. On the 15th, for
        // example, it stores 1.
        PreferenceUtils.putInt(Jobs.context(), "main_interstitial_show_day", today == 1 ? 2 : 1);
        PreferenceUtils.putInt(Jobs.context(), "main_interstitial_show_count", 0);
        // The last showing is set four hours back, so the elapsed-time part of the rule is also
        // met.
        PreferenceUtils.putLong(Jobs.context(), "main_interstitial_show_time", System.currentTimeMillis() - 4 * 3600 * 1000L);
        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.idle(1600);
        // At 1.6 s nothing has started yet, because the splash now waits for the ad, which never
        // fills here.
        assertNull(shadowOf(second).getNextStartedActivity());
        // The clock reaches 1.6 + 3.5 = 5.1 s, past the 5 s limit, so home is started without an
        // ad.
        Jobs.idle(3500);
        assertEquals(MainCleanActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingModeCardTurnsSmartLockOnAndRateCardOpensComment() {
        MainCleanActivity home = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
        // Two seconds of clock let the home screen finish its delayed startup before the cards are
        // clicked.
        Jobs.idle(2000);
        home.findViewById(R.id.item_ad_saving_model).performClick();
        assertTrue(AppSettings.isSmartLockEnable(home));
        home.findViewById(R.id.item_ad_rate_us).performClick();
        assertEquals(CommentActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCleanResultShowsTheBatterySaverDialogOnce() throws Exception {
        MainCleanActivity home = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
        Jobs.idle(2000);
        Jobs.tap(home.findViewById(R.id.tab_junkclean));
        Intent junk = shadowOf(home).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), junk.getComponent().getClassName());
        // Delivers the junk clean screen's result to home as RESULT_OK with clean set to true, as
        // if a clean had just run.
        shadowOf(home).receiveResult(junk, Activity.RESULT_OK, new Intent().putExtra("clean", true));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.vellelix.cleanmyphone.dialog.BatterySaverDialog);
        // A second clean result leaves the count at one, so the dialog is shown only once.
        shadowOf(home).receiveResult(junk, Activity.RESULT_OK, new Intent().putExtra("clean", true));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        Jobs.idle(500);
        // The dialog's decor view is shot at 320 × 470, after 500 ms for it to lay out and draw.
        Screens.shoot(dialog.getWindow().getDecorView(), "battery_saver_dialog", 320, 470);
        // Its button reads what it does, and turns charge protection on.
        Button open = (Button) dialog.findViewById(R.id.dialog_battery_saver_open_bt);
        assertEquals(home.getString(R.string.battery_saver_prompt_check), open.getText().toString());
        open.performClick();
        assertTrue(AppSettings.isSmartLockEnable(home));
    }

    @Test
    public void settingsStoreAndShowEachSwitch() throws Exception {
        SettingsMoreActivity settings = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.lv_settings);
        Jobs.idle(100);
        // The current value is read first, so the test holds whatever the default is.
        boolean charging = AppSettings.isChargingRemind(settings);
        // Row 0 of the list is the charging reminder, and its checkbox click stores the opposite
        // value.
        list.getChildAt(0).findViewById(R.id.cb_checked).performClick();
        assertEquals(!charging, AppSettings.isChargingRemind(settings));

        // A fresh settings screen has to read the stored values, which shows that the change
        // persisted.
        SettingsMoreActivity again = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.lv_settings);
        Jobs.idle(100);
        Screens.shoot(again, "settings");
        assertEquals(!charging, ((CheckBox) list2.getChildAt(0).findViewById(R.id.cb_checked)).isChecked());
        // Row 1 shows the battery reminder exactly as stored.
        assertEquals(AppSettings.isBatteryRemind(again), ((CheckBox) list2.getChildAt(1).findViewById(R.id.cb_checked)).isChecked());

        CheckBox toolbar = (CheckBox) again.findViewById(R.id.cb_notification_toolbar);
        boolean on = AppSettings.isNotificationEnable(again);
        // Whichever way the toolbar switch goes, the click is followed by a start of
        // ResidentNtfService.
        toolbar.performClick();
        assertEquals(!on, AppSettings.isNotificationEnable(again));
        assertEquals(ResidentNtfService.class.getName(),
                shadowOf(again).getNextStartedService().getComponent().getClassName());
        // The junk-ignore row opens the junk white list screen.
        again.findViewById(R.id.ll_ignore_junkclean).performClick();
        assertEquals("com.vellelix.cleanmyphone.activity.JunkWhiteListActivity",
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingRoutesByStars() throws Exception {
        // The hand demo loops until a rating is picked: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        CommentActivity low = Robolectric.buildActivity(CommentActivity.class).setup().get();
        // A two-star rating sends the user to feedback and closes the rating screen.
        low.findViewById(R.id.iv_grey_star2).performClick();
        low.findViewById(R.id.btn_ok).performClick();
        Jobs.waitUntil(low::isFinishing, 5000);
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(low).getNextStartedActivity().getComponent().getClassName());

        CommentActivity high = Robolectric.buildActivity(CommentActivity.class).setup().get();
        // A five-star rating opens the store page through the application, as the check on the
        // application shadow shows.
        high.findViewById(R.id.iv_grey_star5).performClick();
        high.findViewById(R.id.btn_ok).performClick();
        Jobs.waitUntil(high::isFinishing, 5000);
        Intent store = shadowOf(high.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().contains("details?id=com.vellelix.cleanmyphone"));
    }

    @Test
    public void ratePromptLeadsToTheRatingScreen() {
        Activity prompt = Robolectric.buildActivity(com.vellelix.cleanmyphone.activity.CommentDialogActivity.class).setup().get();
        // The prompt activity shows a dialog, and its right button leads to rating; one second of
        // clock lets the start and the finish happen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Jobs.idle(1000);
        assertEquals(CommentActivity.class.getName(),
                shadowOf(prompt.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndMailsAText() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // With the text empty, the send button only shows a toast built from a custom view and
        // starts nothing.
        feedback.findViewById(R.id.fl_btn_feedback).performClick();
        android.widget.TextView toast = (android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview);
        assertEquals(feedback.getString(R.string.input_feedback_content_empty), toast.getText().toString());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("Works well");
        feedback.findViewById(R.id.fl_btn_feedback).performClick();
        // With text entered, a SENDTO mail intent goes to the us_email address and carries the
        // text as EXTRA_TEXT.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.us_email), mail.getDataString());
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mainHelperPassesThroughToHomeAndTestScreenOpens() {
        // MainHelper starts the home screen as soon as it is set up.
        Activity helper = Robolectric.buildActivity(MainHelper.class).setup().get();
        assertEquals(MainCleanActivity.class.getName(),
                shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A click on the result image attaches an animation to it.
        test.findViewById(R.id.iv_clean_result).performClick();
        assertNotNull(test.findViewById(R.id.iv_clean_result).getAnimation());
    }
}
