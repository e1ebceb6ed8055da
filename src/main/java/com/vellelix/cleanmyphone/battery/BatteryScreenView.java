/*
 * Builds and drives a charging screen that shows the battery percentage, a progress bar with a
 * moving highlight, the estimated time to full, a three-stage charge indicator, a clock, a
 * notification badge and one native ad. createView inflates the layout, binds the views, starts
 * the five-second clock timer and requests an ad; once the first layout pass finishes, the stage
 * connector lines are placed and the stored level is applied. After that, callers push new values
 * through setLevel, which only touches the UI while the view is shown. registerReceiver and
 * onDestroy form a pair around a broadcast receiver, and hideView stops the animations and the
 * clock timer. The level field is the shared state read by the progress, animation and visibility
 * methods.
 */
package com.vellelix.cleanmyphone.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.MainCleanActivity;
import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.dialog.TipsDialog;
import com.vellelix.cleanmyphone.popup.QuickActionItem;
import com.vellelix.cleanmyphone.popup.QuickActionPopup;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.DensityUtils;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;
import com.notification.database.NotificationDao;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import com.vellelix.cleanmyphone.utils.AppConstants;

public class BatteryScreenView {
    private static final String TAG = "ScreenNew1";
    private Context context;
    private View    screenView;

    /**
     * Pulsing alpha animator for whichever stage indicator is current; replaced on each
     * updateStateImages call and ended by stopAnimation.
     */
    private ObjectAnimator alphaAnimation;

    private boolean unused;

    private ImageView adImage;
    private ImageView adIcon;
    private TextView  adTitleText;
    private TextView  adContentText;
    private TextView  adClickText;

    private ImageView state1Image;
    private ImageView state2Image;
    private ImageView state3Image;

    private LinearLayout state1Layout;
    private LinearLayout state2Layout;
    private LinearLayout state3Layout;

    private View stateLine1;
    private View stateLine2;

    private View batteryLayout;

    private TextView state1Text;
    private TextView state2Text;
    private TextView state3Text;
    
    private TextView batteryPercentText;
    private TextView timeText;
    private TextView ampmText, dateText;
    private TextView fullText;
    private TextView fullTipsText;
    private TextView leftBannerText;
    private TextView messageCountText;
    
    private View messageBanner;

    private View adLayout;

    private ProgressBar progressBar;
    private ImageView   transImage;
    private LinearLayout progressLayout;

    private RelativeLayout batteryFullLayout;

    private boolean initialized;

    /**
     * Created lazily by requestAd or loadNativeAd, so both share one loader, and destroyed in
     * onDestroy.
     */
    private NativeAdLoader adLoader;

    /**
     * Optional owner; every use is null-checked, so the view works without one but then cannot
     * hide itself or switch pages.
     */
    private BatteryProtectorNew protector;
    private QuickActionPopup bannerMenu;
    private RelativeLayout   adChoicesLayout;

    public BatteryScreenView(Context context) {
        this.context = context;
    }

    /**
     * Converts milliseconds to whole minutes, dropping any remainder, then splits them into
     * zero-padded hours and minutes; for example 5,430,000 ms is 90 minutes and gives "01 H 30
     * Min", while 100 hours or more prints all digits, such as "123 H 05 Min".
     */
    private String formatDuration(long duration) {
        DebugLog.logInfo("needTime:", duration);
        String text = "";
        long   totalMinutes = duration / 1000 / 60;
        long   hours        = totalMinutes / 60;
        long   minutes      = totalMinutes % 60;
        if (hours < 10) {
            text += "0" + hours;
        } else {
            text += hours;
        }
        text += " H ";
        if (minutes < 10) {
            text += "0" + minutes;
        } else {
            text += minutes;
        }
        text += " Min";
        return text;
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.battery_scrren_progressbar);
        transImage = view.findViewById(R.id.battery_scrren_transimg);
        progressLayout = view.findViewById(R.id.ll_progress_iv);
        state1Image = view.findViewById(R.id.iv_battery_state1);
        state2Image = view.findViewById(R.id.iv_battery_state2);
        state3Image = view.findViewById(R.id.iv_battery_state3);

        stateLine1 = view.findViewById(R.id.state_line1);
        stateLine2 = view.findViewById(R.id.state_line2);

        state1Layout = view.findViewById(R.id.ll_sate1);
        state2Layout = view.findViewById(R.id.ll_sate2);
        state3Layout = view.findViewById(R.id.ll_sate3);

        batteryLayout = view.findViewById(R.id.ll_battery);
        fullText = view.findViewById(R.id.tv_battery_full);
        batteryFullLayout = view.findViewById(R.id.rl_battery_full);
        fullTipsText = view.findViewById(R.id.tv_full_tips);

        state1Text = view.findViewById(R.id.tv_state1);
        state2Text = view.findViewById(R.id.tv_state2);
        state3Text = view.findViewById(R.id.tv_state3);

        batteryPercentText = view.findViewById(R.id.tv_battery);
        timeText = view.findViewById(R.id.tv_time);
        ampmText = view.findViewById(R.id.tv_time_ampm);
        dateText = view.findViewById(R.id.tv_date);

        // Widths are still zero before the first layout pass, so the line margins and the progress
        // width are computed here instead; the listener removes itself so this runs once per bind,
        // using the API-level-appropriate removal method.
        batteryLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build
                        .VERSION_CODES.JELLY_BEAN) {
                    batteryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    batteryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                updateStateLines();
                // Re-applies the level that may have been set before layout, when the progress
                // width it depends on was still zero.
                setLevel(level);
            }
        });

        // Each bind starts a new timer; hideView is what cancels it.
        startRefreshTimer();

        // banner
        leftBannerText = view.findViewById(R.id.banner_left);
        leftBannerText.setVisibility(View.VISIBLE);
        setupBannerMenu();
        leftBannerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerMenu.showMenu();
            }
        });
        messageCountText = view.findViewById(R.id.tv_message_count);
        messageBanner = view.findViewById(R.id.banner_message);
        updateMessageCount();
        messageBanner.setVisibility(View.VISIBLE);
        // Switches the owner to page 2; without a protector the tap only records the event.
        messageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventClick, "通知消息");
                if (protector != null) {
                    protector.setCurrentPage(2);
                }
            }
        });
    }

    /**
     * Selects the stage from the percentage: up to 80 is stage 1, 81 to 94 is stage 2, and 95 or
     * more is stage 3. For example, 90 highlights stage 2 and dims the other two labels to
     * white_50.
     */
    private void updateStateImages(int percent) {
        // Ends the previous pulse before the new drawables are set, so only one indicator pulses;
        // if stopAnimation added a reset listener to that animator, the reset runs here before the
        // new state is applied rather than after it.
        if (null != alphaAnimation && alphaAnimation.isRunning()) {
            alphaAnimation.end();
        }
        if (percent <= 80) {
            state1Image.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.shap_battery_screen_state_checked));
            state2Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state3Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state1Text.setTextColor(context.getResources().getColor(R.color.white));
            state2Text.setTextColor(context.getResources().getColor(R.color.white_50));
            state3Text.setTextColor(context.getResources().getColor(R.color.white_50));
            alphaAnimation = ObjectAnimator.ofFloat(state1Image, "alpha", 0.3F, 0.1F, 0.1F, 0.3F);
        } else if (percent < 95) {
            state1Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state2Image.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.shap_battery_screen_state_checked));
            state3Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state1Text.setTextColor(context.getResources().getColor(R.color.white_50));
            state2Text.setTextColor(context.getResources().getColor(R.color.white));
            state3Text.setTextColor(context.getResources().getColor(R.color.white_50));
            alphaAnimation = ObjectAnimator.ofFloat(state2Image, "alpha", 0.3F, 0.1F, 0.1F, 0.3F);
        } else {
            state1Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state2Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state3Image.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.shap_battery_screen_state_checked));
            state1Text.setTextColor(context.getResources().getColor(R.color.white_50));
            state2Text.setTextColor(context.getResources().getColor(R.color.white_50));
            state3Text.setTextColor(context.getResources().getColor(R.color.white));
            alphaAnimation = ObjectAnimator.ofFloat(state3Image, "alpha", 0.3F, 0.1F, 0.1F, 0.3F);
        }
        // One pulse lasts 1000 ms and repeats forever from the start until ended or cancelled.
        alphaAnimation.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(ValueAnimator.RESTART);
        // At 100 percent all three indicators go back to unchecked and the animator is built but
        // never started, so nothing pulses on a full battery.
        if (percent == 100) {
            state1Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state2Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            state3Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        } else {
            alphaAnimation.start();
        }
    }

    private void bindAdViews(View view) {
        adLayout = view.findViewById(R.id.ll_ad);

        adImage = view.findViewById(R.id.iv_image);
        adIcon = view.findViewById(R.id.iv_icon);
        adTitleText = view.findViewById(R.id.tv_title);
        adContentText = view.findViewById(R.id.tv_content);
        adClickText = view.findViewById(R.id.tv_click);
        adChoicesLayout = view.findViewById(R.id.rl_facebook_adchoicesview);
    }

    /**
     * Returns all three indicators to the unchecked drawable at full alpha, with dimmed labels;
     * the null checks let it run from an animator callback even when the views were never bound.
     */
    private void resetStateViews() {
        if (state1Image != null) {
            state1Image.clearAnimation();
            state1Image.setAlpha(1.0f);
            state1Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        }
        if (state2Image != null) {
            state2Image.setAlpha(1.0f);
            state2Image.clearAnimation();
            state2Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        }
        if (state3Image != null) {
            state3Image.setAlpha(1.0f);
            state3Image.clearAnimation();
            state3Image.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        }
        if (state1Text != null) {
            state1Text.setTextColor(context.getResources().getColor(R.color.white_50));
        }
        if (state2Text != null) {
            state2Text.setTextColor(context.getResources().getColor(R.color.white_50));
        }
        if (state3Text != null) {
            state3Text.setTextColor(context.getResources().getColor(R.color.white_50));
        }
    }

    /**
     * Only on API 18 and later is the badge computed; older versions hide the whole message
     * banner.
     */
    private void updateMessageCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (messageCountText != null) {
                if (NotificationCleanUtils.isListenerEnabled(context)) {
                    int historyNtfCount = NotificationDao.getInstance().getNotificationCount(context);
                    // Any stored history counts as a single entry, so 7 stored plus 2 active
                    // notifications shows 3.
                    historyNtfCount = historyNtfCount > 0 ? 1 : historyNtfCount;
                    //最多只出现一次
                    int count = historyNtfCount + QuietNotificationListener.activeNotifyInfos.size();
                    if (count > 0) {
                        messageCountText.setVisibility(View.VISIBLE);
                        messageCountText.setText(count + "");
                    } else {
                        messageCountText.setVisibility(View.GONE);
                    }
                } else {
                    // When the listener permission is off, a fixed "1" is shown so the banner
                    // still draws attention.
                    messageCountText.setVisibility(View.VISIBLE);
                    messageCountText.setText("1");
                }
            }
        } else {
            messageBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Only the left button has an effect: it turns smart lock off. The right button's handler is
     * empty.
     */
    private void showCloseDialog() {
        TipsDialog dialog = new TipsDialog(context, new TipsDialog.ButtonClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                AppSettings.setSmartLockEnable(context, false);
            }
        });
        dialog.setTitle(R.string.close_battersaver_exit_tipe);
        dialog.setLeftTextRes(R.string.dialog_batterysaver_close_bt);
        dialog.setRightTextRes(R.string.dialog_batterysaver_cancle_bt);
        dialog.setMessageText(context.getString(R.string.dialog_batterysaver_tips_content));
        dialog.setCancelOnTouchOutside(false);
        // A system window type is set because the context here is not required to be an Activity,
        // so the dialog cannot rely on an activity window token.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        dialog.show();
    }

    /**
     * Builds the two-item popup anchored to the left banner text; it must run before the banner's
     * click listener can show it, which bindViews ensures.
     */
    private void setupBannerMenu() {
        bannerMenu = new QuickActionPopup(leftBannerText);

        QuickActionItem aboutItem = new QuickActionItem();
        aboutItem.setTitle(context.getString(R.string.battery_saver_about));
        aboutItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerMenu.dismiss();
                if (protector != null)
                    protector.hideView();
                //打开启主界面
                Intent mainIntent = new Intent(context, MainCleanActivity.class);
                // NEW_TASK is required to start an activity from a context that may not be an
                // Activity; the from_lock extra tells the main screen where it was opened from.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("from_lock", true);
                context.startActivity(mainIntent);
            }
        });
        bannerMenu.addItem(aboutItem);

        QuickActionItem closeItem = new QuickActionItem();
        closeItem.setTitle(context.getString(R.string.battery_saver_close));
        closeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerMenu.dismiss();
                showCloseDialog();
            }
        });
        bannerMenu.addItem(closeItem);
    }

    private TranslateAnimation mTransAnimation;

    /**
     * The date is shown as the weekday, a line break, and then month/day, for example
     * "Tue\n03/07"; all work is skipped if the views are not bound.
     */
    private void updateDateTime() {
        if (dateText != null) {
            Date   curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf0 = new SimpleDateFormat("MM", Locale.ENGLISH);
            SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.US);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
            String           month = sdf0.format(curDate);
            String           week  = sdf.format(curDate);
            String           day   = sdf1.format(curDate);
            dateText.setText(week + "\n" + month + "/" + day);
            // A stored "24" selects 24-hour time and makes AM/PM INVISIBLE, which keeps its space
            // in the layout; any other value, including an empty one, uses 12-hour time, so 14:05
            // shows "02:05" with "PM".
            if (PreferenceUtils.getStringOrEmpty(context, "time_ampm").equals("24")) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                String           formats = timeFormat.format(curDate);
                timeText.setText(formats);
                ampmText.setText("AM");
                ampmText.setVisibility(View.INVISIBLE);
            } else {
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
                String           formats = timeFormat.format(curDate);
                timeText.setText(formats);
                GregorianCalendar gc = new GregorianCalendar();
                if (gc.get(Calendar.AM_PM) == Calendar.AM) {
                    ampmText.setText("AM");
                } else {
                    ampmText.setText("PM");
                }
            }
        }
    }

    /**
     * Sets the label, the bar, and then widens the overlay layout to the filled part plus 6 px; a
     * 300 px bar at 50 percent gives 156 px. Any exception, for example from an unbound bar, is
     * printed and swallowed.
     */
    private void updateProgress() {
        try {
            if (batteryPercentText != null) {
                batteryPercentText.setText(
                        context.getString(R.string.current_battery, level + "%"));
            }
            if (progressBar != null) {
                progressBar.setProgress(level);
            }
            float layerWidth = progressBar.getWidth() * progressBar.getProgress() / 100f;
            ViewGroup.LayoutParams lp = progressLayout.getLayoutParams();
            lp.width = (int) layerWidth + 6;
            progressLayout.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateStateLines() {
        int parentLeft = DensityUtils.dpToPx(context, 40f);
        int padding = (state1Layout.getWidth() - parentLeft) / 2;
        int leftMargin = parentLeft + padding;
        int rightMargin = DensityUtils.dpToPx(context, 20f);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)stateLine1.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        DebugLog.logInfo("line1:", leftMargin+"*"+rightMargin);
        stateLine1.setLayoutParams(layoutParams);

        parentLeft = DensityUtils.dpToPx(context, 40f);
        padding = (state3Layout.getWidth() - parentLeft) / 2;
        rightMargin = parentLeft + padding;
        leftMargin = DensityUtils.dpToPx(context, 20f);

        layoutParams = (LinearLayout.LayoutParams)stateLine2.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        DebugLog.logInfo("line1:", layoutParams.leftMargin+"*"+layoutParams.rightMargin);
        stateLine2.setLayoutParams(layoutParams);
    }


    /**
     * The flag prevents registering the same receiver twice; onDestroy clears it so the view can
     * register again later.
     */
    public void registerReceiver() {
        DebugLog.logDebug(TAG, "init");
        if (!initialized) {
            initialized = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Reacts to three actions: screen off preloads an ad when smart lock is on, power disconnect
     * hides the time-to-full panel and stops the animations, and the app's own message-count
     * broadcast refreshes the badge.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logDebug(TAG, action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (AppSettings.isSmartLockEnable(context) ) {
                    requestAd("4729");
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                if (batteryFullLayout != null) {
                    batteryFullLayout.setVisibility(View.INVISIBLE);
                }
                stopAnimation();
            } else if (AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION.equals(action)) {
                updateMessageCount();
            }
        }
    };

    /**
     * Last reported battery percentage, read by the progress, animation and visibility methods; it
     * starts at 0 until setLevel is called.
     */
    private int     level = 0;

    /**
     * The level is always stored, but views change only while the screen view is attached and
     * visible. When charging, the remaining time is the per-percent figure times the missing
     * percentage, so a per-percent value of 60,000 at level 40 gives 3,600,000 ms, shown as "01 H
     * 00 Min".
     */
    public void setLevel(int level) {
        this.level = level;
        if (screenView != null && screenView.isShown()) {
            // updateProgress must run first, because startTranslateAnimation reads the bar's
            // progress that it sets.
            updateProgress();
            if (!AppSettings.isCharging(context)) {
                transImage.clearAnimation();
            } else {
                String str = formatDuration(ResidentNtfService.secondFullTime * (100 - level));
                showFull(str, level);
                startTranslateAnimation();
                updateStateImages(level);
            }
        }
    }

    public void setProtector(BatteryProtectorNew protector) {
        this.protector = protector;
    }

    public void requestAd(String adId) {
        if (adLoader == null)
            adLoader = new NativeAdLoader(context);
        adLoader.preload(adId);
    }

    /**
     * The panel is made visible and is then hidden again, with all animations stopped, when the
     * level is 100 or the device is not charging; the text is set in every case.
     */
    public void showFull(String str, int level) {
        if (batteryFullLayout != null) {
            batteryFullLayout.setVisibility(View.VISIBLE);
        }
        if (level == 100 || !AppSettings.isCharging(context)) {
            if (batteryFullLayout != null) {
                batteryFullLayout.setVisibility(View.INVISIBLE);
            }
            stopAnimation();
        }
        if (fullText != null) {
            fullText.setText(str);
        }
    }

    /**
     * While visible and not full, this re-shows the panel and re-applies the level; while hidden
     * at 100 percent, it hides both the panel and the sliding highlight. Both branches require
     * fullTipsText to be bound before touching the panel.
     */
    public void onShown() {
        if (screenView != null && screenView.isShown()) {
            if (level != 100) {
                if (batteryFullLayout != null && fullTipsText != null) {
                    batteryFullLayout.setVisibility(View.VISIBLE);
                }
                setLevel(level);
            }
        } else {
            if (level == 100) {
                if (batteryFullLayout != null && fullTipsText != null) {
                    batteryFullLayout.setVisibility(View.INVISIBLE);
                }
                if (transImage != null) {
                    transImage.clearAnimation();
                    transImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Asks for one campaign and, once campaigns arrive, picks one of them at random; an empty or
     * null list leaves the ad area untouched, and errors are ignored.
     */
    public void loadNativeAd(String adId) {
        if (adLoader == null)
            adLoader = new NativeAdLoader(context);
        adLoader.loadNative(adId, 1, new NativeAdLoader.NativeLoadListener() {
            @Override
            public void onClick(Campaign campaign) {
                if (protector != null)
                    protector.hideView();
                EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventClick, "广告");
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onLoaded(List<Campaign> campaigns, int type) {
                if (campaigns != null && campaigns.size() > 0) {
                    EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventShow, "广告");
                    int         nSize    = campaigns.size();
                    final Random mRandom = new Random();
                    int         random1  = mRandom.nextInt(nSize);
                    Campaign    campaign = campaigns.get(random1);

                    // Type 3 campaigns carry a NativeAd, so their icon is hidden and an AdChoices
                    // view is added instead; other types use the icon drawable or fall back to
                    // loading the icon URL.
                    if (3 == campaign.getType()) {
                        adIcon.setVisibility(View.GONE);
                        AdChoicesHelper.showAdChoices(context, adChoicesLayout, (NativeAd)campaign.getNativead());

                    } else {
                        if (campaign.getIconDrawable() != null) {
                            adIcon.setImageDrawable(campaign.getIconDrawable());
                        } else {
                            ImageLoader.displayImage(context, adIcon, campaign.getIconUrl());
                        }
                    }
                    if (campaign.getBigDrawable() != null) {
                        DebugLog.logError(TAG, "has BigDrawable");
                        adImage.setImageDrawable(campaign.getBigDrawable());
                    } else {
                        DebugLog.logError(TAG, "not has BigDrawable");
                        ImageLoader.displayImage(context, adImage, campaign.getImageUrl());
                    }
                    adTitleText.setText(campaign.getAppName());
                    adContentText.setText(campaign.getAppDesc());
                    // Type 3 uses the campaign's own call-to-action, or "learn more" when it is
                    // empty; other types always show "install now".
                    if (3 == campaign.getType()) {
                        if (TextUtils.isEmpty(campaign.getAdCall())) {
                            adClickText.setText(R.string.btn_learn_more);
                        } else {
                            adClickText.setText(campaign.getAdCall());
                        }
                    } else {
                        adClickText.setText(R.string.btn_install_now);
                    }

                    // Both the whole ad block and the button are registered as click targets for
                    // the chosen campaign.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(adLayout);
                    clickViews.add(adClickText);
                    adLoader.registerView(adClickText, clickViews, campaign);
                    adLayout.setVisibility(View.VISIBLE);
                    // The fade-in runs only while visible; otherwise the block just becomes
                    // visible without animation.
                    if (screenView != null && screenView.isShown()) {
                        Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
                        adLayout.startAnimation(inAnim);
                    }
                }
            }
        });
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs this object; the
     * timer thread posts what == 1 here so the clock views are updated on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateDateTime();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A cancelled Timer cannot be rescheduled, so both fields are cleared and startRefreshTimer
     * must create new ones.
     */
    public void hideView() {
        DebugLog.logDebug(TAG, "hideView");
        stopAnimation();
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Cancels the highlight, then ends and cancels the pulse with a listener that resets the three
     * indicators, and finally hides the highlight image. Each call attaches one more listener to
     * the current animator.
     */
    public void stopAnimation() {
        if (mTransAnimation != null) {
            mTransAnimation.cancel();
        }
        if (null != alphaAnimation) {
            alphaAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resetStateViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetStateViews();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaAnimation.end();
            alphaAnimation.cancel();
        }
        if (transImage != null) {
            transImage.setVisibility(View.GONE);
        }
    }

    /**
     * The view is inflated without a parent, so it is up to the caller to attach it; this must be
     * called before setLevel or onShown can change anything.
     */
    public View createView() {
        DebugLog.logDebug(TAG, "createView");
        screenView = LayoutInflater.from(context).inflate(R.layout.layout_battery_screen_new_1, null, false);
        bindViews(screenView);
        bindAdViews(screenView);
        loadNativeAd("4729");
        return screenView;
    }

    /**
     * Must follow registerReceiver, because unregistering a receiver that is not registered makes
     * Android throw IllegalArgumentException.
     */
    public void onDestroy() {
        DebugLog.logDebug(TAG, "onDestroy");
        initialized = false;
        context.unregisterReceiver(receiver);
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    //传送门
    public void startTranslateAnimation() {
        // The slide reads the bar's progress, so it relies on updateProgress having run and on the
        // bar already being laid out.
        int progressWidth = progressBar.getWidth();
        int transWidth = transImage.getWidth();
        int progress = progressBar.getProgress();
        float layerWidth = progressWidth * progress / 100f;
        if (level != 100) {
            // The image travels from one image-width left of its start to the filled width plus 15
            // px, because the two transWidth terms cancel. A 300 px bar at 50 percent slides from
            // -transWidth to 165 px.
            mTransAnimation = new TranslateAnimation(transWidth * (-1), layerWidth - transWidth + 6 + transWidth + 3 * 3, 0, 0);
            mTransAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            mTransAnimation.setRepeatMode(ValueAnimator.RESTART);
            // Below 12 percent each pass takes a fixed 200 ms; otherwise it takes 26 ms per
            // percent, so 50 percent gives 1300 ms.
            if (level < 12) {
                mTransAnimation.setDuration(200);
            } else {
                mTransAnimation.setDuration(progress * 26);
            }
            transImage.setVisibility(View.VISIBLE);
            transImage.startAnimation(mTransAnimation);
        }
    }

    // refreshes date and time every 5 seconds
    private TimerTask refreshTask;
    private Timer     refreshTimer;

    /**
     * The first run is immediate (delay 0), so the clock is filled as soon as the view is bound,
     * and then again every 5000 ms at a fixed rate.
     */
    public void startRefreshTimer() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 5000);
    }
}
