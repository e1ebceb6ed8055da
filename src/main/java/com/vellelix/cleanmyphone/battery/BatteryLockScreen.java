/*
 * Builds and drives a lock-screen view that shows a clock, battery, storage and RAM gauges, a
 * notification badge, a menu banner and one native ad. createView inflates the layout and binds
 * the views, which starts the five-second clock timer and the background storage and RAM
 * measurements, then requests an ad. Timer ticks and worker-thread results reach the views only
 * through uiHandler, keyed by message codes 1 (time), 2 (storage) and 3 (RAM). register enables
 * the screen-off ad preload and the message-count broadcasts; onDestroy unregisters the receiver
 * and destroys the ad loader, and stopTimers halts the clock refresh.
 */
package com.vellelix.cleanmyphone.battery;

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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.MainCleanActivity;
import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.dialog.TipsDialog;
import com.vellelix.cleanmyphone.popup.QuickActionItem;
import com.vellelix.cleanmyphone.popup.QuickActionPopup;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.MemoryUtils;
import com.vellelix.cleanmyphone.utils.StorageUtils;
import com.vellelix.cleanmyphone.view.ArcProgressView;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;
import com.notification.database.NotificationDao;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import com.vellelix.cleanmyphone.utils.AppConstants;

public class BatteryLockScreen {
    private static final String TAG = "ScreenOld1";
    private TextView timeText;
    private TextView dateText;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView batteryText;
    private TextView romText;
    private TextView ramText;
    @SuppressWarnings("FieldCanBeLocal")
    private ArcProgressView batteryProgress;
    private ArcProgressView romProgress;
    private ArcProgressView ramProgress;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView bannerLeft;

    private ImageView adImage, adIcon;
    private TextView adTitle, adContent, adClickButton;
    private RelativeLayout adChoicesContainer;
    private View adContainer;

    /**
     * Created lazily by whichever of preloadAd or loadAd runs first, so both share one loader;
     * onDestroy destroys it.
     */
    private NativeAdLoader adLoader;

    /**
     * Created by startTimer and set back to null by stopTimers together with refreshTimer.
     */
    private TimerTask refreshTask;

    private Timer refreshTimer;
    private QuickActionPopup bannerMenu;

    /**
     * Last known percentages; each refresh shows these at once while a fresh value is measured,
     * and uiHandler stores the new storage and RAM results here.
     */
    private int batteryLevel;
    private int romLevel = 0;
    private int ramLevel;

    private BatteryProtectorOld protector;
    private View contentView;
    private View messageBanner;
    private TextView messageCountText;
    /**
     * Keeps register from adding the receiver twice; onDestroy clears it so a later register can
     * add it again.
     */
    private boolean receiverRegistered;
    private Context context;
    private boolean shown;

    /**
     * On screen off it preloads an ad, but only when smart lock is enabled, so an ad can be ready
     * for the next display; the count-update action refreshes the badge.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logDebug(TAG, action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (AppSettings.isSmartLockEnable(context)) {
                    preloadAd("4729");
                }
            } else if (AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION.equals(action)) {
                updateMessageCount();
            }
        }
    };

    public BatteryLockScreen(Context context) {
        this.context = context;
    }

    /**
     * Order matters: the gauges must be bound before refreshRamInfo, refreshRomInfo and
     * setBatteryLevel touch them, and the time views before startTimer, whose first tick has zero
     * delay.
     */
    private void bindViews(View v) {
        batteryText = v.findViewById(R.id.tv_battery);
        romText = v.findViewById(R.id.tv_rom);
        ramText = v.findViewById(R.id.tv_ram);
        batteryProgress = v.findViewById(R.id.apv_battery);
        ramProgress = v.findViewById(R.id.apv_ram);
        romProgress = v.findViewById(R.id.apv_rom);

        refreshRamInfo();
        refreshRomInfo();
        // Applies a level that may have arrived through setBatteryLevel before any view existed.
        setBatteryLevel(batteryLevel);

        timeText = v.findViewById(R.id.tv_time);
        dateText = v.findViewById(R.id.tv_date);

        startTimer();

        bannerLeft = v.findViewById(R.id.banner_left);
        bannerLeft.setVisibility(View.VISIBLE);
        // bannerLeft must already be found here, because the popup is anchored to it.
        setupBannerMenu();

        bannerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerMenu.showMenu();
            }
        });

        messageCountText = v.findViewById(R.id.tv_message_count);
        messageBanner = v.findViewById(R.id.banner_message);
        // Needs both messageCountText and messageBanner bound first, since updateMessageCount
        // reads or hides them.
        updateMessageCount();
        messageBanner.setVisibility(View.VISIBLE);
        messageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(BatteryLockScreen.this.context, EventTracker.pageLockerNew, EventTracker.eventClick, "通知消息");
                // Without a protector set through setProtector, the click only records the event.
                if (protector != null) {
                    protector.setCurrentPage(2);
                }
            }
        });
    }

    private void bindAdViews(View v) {
        adContainer = v.findViewById(R.id.ll_ad);

        adImage = v.findViewById(R.id.iv_image);
        adIcon = v.findViewById(R.id.iv_icon);
        adTitle = v.findViewById(R.id.tv_title);
        adContent = v.findViewById(R.id.tv_content);
        adClickButton = v.findViewById(R.id.tv_click);

        adChoicesContainer = v
                .findViewById(R.id.rl_facebook_adchoicesview);
    }

    /**
     * All stored notifications add just one to the badge, and each active notification adds one
     * more: 5 stored plus 2 active gives 1 + 2 = 3. If the listener is not enabled, the badge
     * shows 1. Below JELLY_BEAN_MR2 the banner is hidden.
     */
    private void updateMessageCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (messageCountText != null) {
                if (NotificationCleanUtils.isListenerEnabled(context)) {
                    int count = NotificationDao.getInstance().getNotificationCount(context);

                    // stored notifications count as a single entry
                    if (count > 0) {
                        count = 1;
                    }
                    count += QuietNotificationListener.activeNotifyInfos.size();

                    if (count > 0) {
                        messageCountText.setVisibility(View.VISIBLE);
                        messageCountText.setText(count + "");
                    } else {
                        messageCountText.setVisibility(View.GONE);
                    }
                } else {
                    messageCountText.setVisibility(View.VISIBLE);
                    messageCountText.setText("1");
                }
            }
        } else {
            messageBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached romLevel first, then measures on a new thread and posts the result as
     * message 2. Phone figures are added to internal ones only when the two pairs differ. An SD
     * card path adds its sizes only when its total is positive and not equal to the internal
     * total.
     */
    private void refreshRomInfo() {
        romProgress.setProgress(romLevel);
        romText.setText(romLevel + "%");

        new Thread(new Runnable() {
            @Override
            public void run() {
                long internalTotal = MemoryUtils.getInternalTotalSize();
                long internalAvail = MemoryUtils.getInternalAvailableSize();
                long phoneTotal = MemoryUtils.getPhoneTotalSize();
                long phoneAvail = MemoryUtils.getPhoneAvailableSize();
                if (internalTotal != phoneTotal || internalAvail != phoneAvail) {
                    phoneTotal += internalTotal;
                    phoneAvail += internalAvail;
                }

                long memoryTotal = phoneTotal;
                long memoryAvail = phoneAvail;
                String path = StorageUtils.getSdCardPath(context);
                if (!TextUtils.isEmpty(path)) {
                    long sdTotal = MemoryUtils.getTotalSize(path);
                    long sdAvail = MemoryUtils.getAvailableSize(path);
                    if (sdTotal > 0 && sdTotal != internalTotal) {
                        memoryTotal += sdTotal;
                        memoryAvail += sdAvail;
                    }
                }

                // Used space is multiplied by 100 before the division so the integer result is a
                // percentage: 64 GB total with 16 GB free gives 48 * 100 / 64 = 75. The cast
                // truncates, so 75.9 becomes 75.
                int percent = (int) ((memoryTotal - memoryAvail) * 100 / memoryTotal);

                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = percent;

                uiHandler.sendMessage(msg);
            }
        })
                .start();
    }

    /**
     * Same pattern as refreshRomInfo for RAM: show the cached ramLevel, measure off the main
     * thread, and post the result as message 3. For example, 4096 MB total with 1024 MB available
     * gives 3072 * 100 / 4096 = 75.
     */
    private void refreshRamInfo() {
        ramProgress.setProgress(ramLevel);
        ramText.setText(ramLevel + "%");
        new Thread(new Runnable() {
            @Override
            public void run() {
                long total = MemoryUtils.getTotalMemory();
                long avai = MemoryUtils.getAvailableMemory(context);
                int percent = (int) ((total - avai) * 100 / total);

                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = percent;
                uiHandler.sendMessage(msg);
            }
        })
                .start();
    }

    /**
     * Asks the user to confirm turning the feature off. Only the left button disables smart lock;
     * the right button closes the dialog with no change. A touch outside does not cancel it.
     */
    private void showBatterySaverDialog() {
        TipsDialog dialog = new TipsDialog(context, new TipsDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                AppSettings.setSmartLockEnable(context, false);
            }

            @Override
            public void onRightClick() {

            }

        });
        dialog.setTitle(R.string.close_battersaver_exit_tipe);
        dialog.setLeftTextRes(R.string.dialog_batterysaver_close_bt);
        dialog.setRightTextRes(R.string.dialog_batterysaver_cancle_bt);
        dialog.setMessageText(context.getString(R.string.dialog_batterysaver_tips_content));
        dialog.setCancelOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);// 设置dailog在所有界面都显示
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void setupBannerMenu() {
        // The popup is anchored to bannerLeft, so setupBannerMenu has to run after that view is
        // bound.
        bannerMenu = new QuickActionPopup(bannerLeft);

        QuickActionItem aboutItem = new QuickActionItem();
        aboutItem.setTitle(context.getString(R.string.battery_saver_about));
        aboutItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock view is hidden before the main activity starts. FLAG_ACTIVITY_NEW_TASK
                // lets the start work from a non-Activity context, and the from_lock extra marks
                // where the launch came from.
                bannerMenu.dismiss();
                if (protector != null) {
                    protector.hideView();
                }
                Intent intent = new Intent(context, MainCleanActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_lock", true);
                context.startActivity(intent);
            }
        });
        bannerMenu.addItem(aboutItem);

        QuickActionItem closeItem = new QuickActionItem();
        closeItem.setTitle(context.getString(R.string.battery_saver_close));
        closeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerMenu.dismiss();
                // The menu is dismissed first so it does not stay over the confirmation dialog.
                showBatterySaverDialog();

            }
        });
        bannerMenu.addItem(closeItem);
    }

    @SuppressWarnings("deprecation")
    public void register() {
        DebugLog.logDebug(TAG, "init");
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION);
            context.registerReceiver(screenReceiver, intentFilter);
        }
    }

    /**
     * A level of 0 is shown as 1. The value is stored even when the views are not bound yet, so
     * bindViews can apply it later.
     */
    public void setBatteryLevel(int level) {
        if (level == 0) {
            level = 1;
        }
        this.batteryLevel = level;
        if (batteryText != null) {
            batteryText.setText(level + "%");
        }
        if (batteryText != null) {
            batteryProgress.setProgress(level);
        }
    }

    public void setProtector(BatteryProtectorOld protector) {
        this.protector = protector;
    }

    /**
     * Loads an ad for the placement ahead of time on the shared loader, without a listener.
     */
    public void preloadAd(String placement) {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);
        }
        adLoader.preload(placement);
    }

    public void checkViewShown() {
        if (contentView != null && contentView.isShown()) {
        }
    }

    /**
     * Requests one ad and fills the ad card from a random campaign in the result. Type 3 campaigns
     * carry a Facebook NativeAd, so the icon is hidden and the AdChoices view is added. Other
     * types set the icon from a drawable, or from its URL when there is none. An empty result, or
     * an error, leaves the card unchanged.
     */
    public void loadAd(final String placement) {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);
        }
        NativeAdLoader.NativeLoadListener adListener = new NativeAdLoader.NativeLoadListener() {

            @Override
            public void onLoaded(List<Campaign> campaigns, int type) {
                if (campaigns != null && campaigns.size() > 0) {
                    EventTracker.trackEvent(context, EventTracker.pageLockerOld,
                            EventTracker.eventShow, "广告");
                    // nextInt(size) returns an index from 0 to size - 1, so with 3 campaigns any
                    // of them can be picked.
                    Campaign campaign = campaigns
                            .get(new Random().nextInt(campaigns.size()));
                    
                    if (3 == campaign.getType()){
                        // for facebook ad
                        adIcon.setVisibility(View.GONE);
                        AdChoicesHelper.showAdChoices(context,
                                adChoicesContainer,
                                (NativeAd) campaign.getNativead());                        
                    }else{
                        if (null != campaign.getIconDrawable()){
                            adIcon.setImageDrawable(campaign.getIconDrawable());
                        }else{
                            ImageLoader.displayImage(context, adIcon,
                                    campaign.getIconUrl());
                        }
                    }
                    
                    // A prepared big drawable is used directly; otherwise the image is loaded from
                    // its URL.
                    if (null != campaign.getBigDrawable()) {
                        DebugLog.logError(TAG, "has BigDrawable");
                        adImage.setImageDrawable(campaign.getBigDrawable());
                    } else {
                        DebugLog.logError(TAG, "not has BigDrawable");
                        ImageLoader.displayImage(context, adImage,
                                campaign.getImageUrl());
                    }


                    adTitle.setText(campaign.getAppName());
                    adContent.setText(campaign.getAppDesc());
                    // Type 3 uses the ad's own call-to-action text and falls back to "learn more"
                    // when it is empty; all other types read "install now".
                    if (3 == campaign.getType()){
                        if (TextUtils.isEmpty(campaign.getAdCall())) {
                            adClickButton.setText(R.string.btn_learn_more);
                        } else {
                            adClickButton.setText(campaign.getAdCall());
                        }
                    }else{
                        adClickButton.setText(R.string.btn_install_now);
                    }


                    // Registering both the container and the button makes a tap on either one
                    // count as an ad click.
                    List<View> clickableViews = new ArrayList<View>();
                    clickableViews.add(adContainer);
                    clickableViews.add(adClickButton);

                    adLoader.registerView(adClickButton, clickableViews,
                            campaign);

                    adContainer.setVisibility(View.VISIBLE);
                    // The fade animation runs only when the lock view is on screen; otherwise the
                    // card just becomes visible.
                    if (contentView != null && contentView.isShown()) {
                        Animation ani = AnimationUtils.loadAnimation(context,
                                R.anim.alpha_anim);
                        adContainer.startAnimation(ani);
                    }
                }

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onClick(Campaign ad) {
                // An ad click hides the lock view and records the click.
                if (protector != null) {
                    protector.hideView();
                }
                EventTracker.trackEvent(context, EventTracker.pageLockerOld, EventTracker.eventClick, "广告");
            }
        };
        adLoader.loadNative(placement, 1, adListener);
    }

    /**
     * Cancels the task and the timer and sets both to null, so a second call is harmless. It does
     * not touch the receiver or the ad loader.
     */
    public void stopTimers(){
        DebugLog.logDebug(TAG, "hideView");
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
     * contentView is set before loadAd so the ad listener's isShown check can see it. bindViews
     * also starts the timer, so each call to createView begins a new refresh schedule.
     */
    public View createView() {
        DebugLog.logDebug(TAG, "createView");
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_battery_screen_old_1, null, false);
        contentView = view;
        bindViews(view);
        bindAdViews(view);
        loadAd("4729");
        return view;
    }

    /**
     * unregisterReceiver is called without checking receiverRegistered, so register must have run
     * first.
     */
    public void onDestroy() {
        DebugLog.logDebug(TAG, "onDestroy");
        receiverRegistered = false;
        context.unregisterReceiver(screenReceiver);
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Ticks at a fixed rate every 5000 ms, starting at once. TimerTask runs on the Timer's
     * background thread, so it only posts message 1, and uiHandler updates the views.
     */
    public void startTimer() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        };

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 5000);
    }

    /**
     * Produces text such as "Mon, Jan 05" and "14:07". The month and weekday names use English
     * locales; the hour, minute and day use the default locale. Does nothing until bindViews has
     * bound timeText.
     */
    public void updateTime() {
        if (timeText != null) {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formatterMonth = new SimpleDateFormat("MMM", Locale.ENGLISH);
            SimpleDateFormat formatterWeek = new SimpleDateFormat("E", Locale.US);
            SimpleDateFormat formatterDay = new SimpleDateFormat("dd");
            String month = formatterMonth.format(date);
            String week = formatterWeek.format(date);
            String day = formatterDay.format(date);

            String time = formatterTime.format(date);
            String datetime = week + ", " + month + " " + day;
            dateText.setText(datetime);
            timeText.setText(time);
        }
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs this object, so that
     * thread must be the main thread for these view updates to be allowed.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateTime();
                    break;
                case 2:
                    // The storage result is cached in romLevel so the next refreshRomInfo can show
                    // it immediately.
                    int percent = msg.arg1;
                    romProgress.setProgress(percent);
                    romText.setText(percent + "%");
                    romLevel = percent;
                    break;
                case 3:
                    // The RAM result is cached in ramLevel in the same way, for the next
                    // refreshRamInfo.
                    int percentRam = msg.arg1;
                    ramProgress.setProgress(percentRam);
                    ramText.setText(percentRam + "%");
                    ramLevel = percentRam;
                    break;
                default:
                    break;
            }
        }
    };

}
