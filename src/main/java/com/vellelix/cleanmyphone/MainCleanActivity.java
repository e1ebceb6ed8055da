/*
 * Runs the cleaner's home screen: a header that shows memory use, a boost button, feature tabs, a
 * left drawer, a shaking app-wall banner and two native ad slots (a list card and a boost result
 * card). Tapping the boost area first requests a boost ad and plays a ripple. When the ripple
 * ends, the banner switches to result mode and a new CleanResultThread frees background apps on a
 * worker thread while a three-stage image animation plays, then swaps the result text for the ad
 * if one arrived. The UI thread and the worker coordinate through the fields cleaning,
 * animationDone, adLoaded and adFailed. The back key closes the drawer, dismisses the result
 * panel, or exits on a second press within three seconds.
 */
package com.vellelix.cleanmyphone;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.activity.AppManagerActivity;
import com.vellelix.cleanmyphone.activity.CleanShortcutActivity;
import com.vellelix.cleanmyphone.activity.CommentActivity;
import com.vellelix.cleanmyphone.activity.FeedBackActivity;
import com.vellelix.cleanmyphone.activity.JunkCleanActivity;
import com.vellelix.cleanmyphone.activity.ProcessManagerActivity;
import com.vellelix.cleanmyphone.activity.SettingsMoreActivity;
import com.vellelix.cleanmyphone.activity.SuperAccelerationActivity;
import com.vellelix.cleanmyphone.activity.TemptureActivity;
import com.vellelix.cleanmyphone.adapter.DrawerAdapter;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.base.BaseFragmentActivity;
import com.vellelix.cleanmyphone.dialog.BatterySaverDialog;
import com.vellelix.cleanmyphone.dialog.BatterySaverPromptDialog;
import com.vellelix.cleanmyphone.model.CountRecord;
import com.vellelix.cleanmyphone.receiver.UMReceiver;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.AppUtils;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.ConfigHolder;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.MemoryUtils;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.vellelix.cleanmyphone.utils.RateFeedbackUtils;
import com.vellelix.cleanmyphone.utils.ShortcutUtils;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.utils.ToastUtils;
import com.vellelix.cleanmyphone.view.CustomScrollView;
import com.vellelix.cleanmyphone.view.RippleView;
import com.vellelix.cleanmyphone.view.RoundRippleView;
import com.vellelix.cleanmyphone.view.ShineTextView;
import com.vellelix.cleanmyphone.view.SizeTextView;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;
import com.mobvista.msdk.out.PreloadListener;
import com.notification.activity.QuietAppListActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainCleanActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Handles taps on drawer rows; each position matches the index of the title and icon that
     * buildDrawerItems built from the planets_array resource.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer closes before any action runs, so a screen or dialog opened below does
            // not appear with the drawer still covering the page.
            MainCleanActivity.this.drawerLayout.closeDrawer(MainCleanActivity.this.drawerRoot);
            switch (position) {
                case 0:
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageSetting, EventTracker.eventClick, "创建快捷方式");
                    ShortcutUtils.createShortcut(MainCleanActivity.this.context, new Intent(MainCleanActivity.this.context, CleanShortcutActivity.class), R.drawable.clean_shortcut, R.string.shortcut_name);
                    ToastUtils.showToast(MainCleanActivity.this.context, R.string.shortcut_create);
                    return;
                case 1:
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageSetting, EventTracker.eventClick, "分享");
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share.putExtra(Intent.EXTRA_TEXT, MainCleanActivity.this.getString(R.string.share_content));
                        share.putExtra(Intent.EXTRA_SUBJECT, MainCleanActivity.this.getString(R.string.share_title));
                        share.setType("text/plain");
                        MainCleanActivity.this.startActivity(Intent.createChooser(share, MainCleanActivity.this.getString(R.string.share_choose_title)));
                        // This flag is set only after the chooser has been started; onResume reads
                        // it to show a single rate prompt when the user comes back from sharing.
                        MainCleanActivity.this.shareClicked = true;
                        return;
                    } catch (Exception e) {
                        // If the chooser cannot be started, the failure is only logged and
                        // shareClicked stays false, so no rate prompt follows.
                        e.printStackTrace();
                        return;
                    }
                case 2:
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageSetting, EventTracker.eventClick, "好评弹窗");
                    RateFeedbackUtils.showRateDialog(MainCleanActivity.this.context);
                    return;
                case 3:
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageSetting, EventTracker.eventClick, "反馈");
                    MainCleanActivity.this.startActivity(new Intent(MainCleanActivity.this.context, FeedBackActivity.class));
                    return;
                case 4:
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageSetting, EventTracker.eventClick, "更多设置");
                    MainCleanActivity.this.startActivity(new Intent(MainCleanActivity.this.context, SettingsMoreActivity.class));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sets the top banner for one of two modes. True is home mode: a nav icon that opens the
     * drawer through onClick, plus the shaking wall banner when the cloud flag allows it. False is
     * result mode: a back icon that dismisses the result panel, with the wall banner stopped and
     * hidden.
     */
    private void updateBanner(boolean status) {
        if (status) {
            TextView title = this.activity.findViewById(R.id.banner_title);
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.activity_main);
            TextView bannerLeft = findViewById(R.id.banner_left);
            bannerLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nav_home, 0, 0, 0);
            bannerLeft.setVisibility(View.VISIBLE);
            bannerLeft.setOnClickListener(this);
            // The wall banner is shown and its shake chain restarted only when cloud config
            // enables it; otherwise it keeps its current visibility.
            if (CloudConfig.isAppWallEnabled(this.context)) {
                this.bannerWall.setVisibility(View.VISIBLE);
                shakeWallBanner();
                return;
            }
            return;
        }
        TextView title = this.activity.findViewById(R.id.banner_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.activity_main);
        TextView bannerLeft = findViewById(R.id.banner_left);
        bannerLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.banner_back, 0, 0, 0);
        bannerLeft.setVisibility(View.VISIBLE);
        bannerLeft.setOnClickListener(this);
        // This listener replaces the one set two lines above, so in result mode the left button
        // dismisses the result instead of opening the drawer, and it does nothing while a clean is
        // still running.
        bannerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainCleanActivity.this.cleaning) {
                    MainCleanActivity.this.hideResult();
                }
            }
        });
        // Clearing the animation and removing the pending what=0 message both stop the shake
        // chain, so the banner cannot start wiggling again while it is hidden during a clean.
        this.bannerWall.clearAnimation();
        this.handler.removeMessages(0);
        this.bannerWall.setVisibility(View.GONE);
    }

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private LinearLayout drawerRoot;

    /**
     * Binds the drawer views, fills the list from buildDrawerItems and widens the drag edge to a
     * tenth of the screen width.
     */
    private void initDrawer() {
        this.drawerRoot = findViewById(R.id.ll_left_root);
        // The empty listener makes the drawer panel clickable, so taps on its background stop
        // there instead of reaching the page content behind it.
        this.drawerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.drawerLayout = findViewById(R.id.root_layout);
        this.drawerList = findViewById(R.id.left_drawer);
        this.drawerList.setAdapter(new DrawerAdapter(this, buildDrawerItems()));
        this.drawerList.setOnItemClickListener(new DrawerItemClickListener());
        enlargeDrawerEdge(this, this.drawerLayout, 0.1f);
    }

    /**
     * Builds one CountRecord per title in planets_array. Its count field holds a drawable resource
     * id here, not a number.
     */
    private ArrayList<CountRecord> buildDrawerItems() {
        ArrayList<CountRecord> arrayList = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.planets_array);
        for (int i = 0; i < titles.length; i++) {
            CountRecord restoreBoostItem = new CountRecord();
            switch (i) {
                case 0:
                    // Only indices 0 to 4 get an icon. Any extra titles keep whatever count a new
                    // CountRecord starts with.
                    restoreBoostItem.count = R.drawable.icon_01_shortcut;
                    break;
                case 1:
                    restoreBoostItem.count = R.drawable.icon_02_share;
                    break;
                case 2:
                    restoreBoostItem.count = R.drawable.icon_03_rateus;
                    break;
                case 3:
                    restoreBoostItem.count = R.drawable.icon_04_feedback;
                    break;
                case 4:
                    restoreBoostItem.count = R.drawable.icon_05_more;
                    break;
                default:
                    break;
            }
            restoreBoostItem.name = titles[i];
            arrayList.add(restoreBoostItem);
        }
        return arrayList;
    }

    /**
     * Gravity 3 is Gravity.LEFT, which opens the left-hand drawer.
     */
    private void openDrawer() {
        this.drawerLayout.openDrawer(3);
    }

    /**
     * Caches the result panel and boost ad views that CleanResultThread and loadBoostAd update
     * from callbacks. It must run before either of them, which initViews ensures.
     */
    private void bindResultViews() {
        this.resultLayout = findViewById(R.id.ll_result);
        this.resultContent = findViewById(R.id.ll_result_layout);
        this.resultContent.setOnClickListener(this);
        this.resultImage = findViewById(R.id.iv_clean_result);
        this.resultSize = findViewById(R.id.tv_clean_result_1);
        this.resultText = findViewById(R.id.tv_clean_result_2);
        this.adLayout = findViewById(R.id.ll_ad);
        this.singleAdLayout = findViewById(R.id.ad_single_layout);
        this.adImage = findViewById(R.id.iv_image);
        this.appIcon = findViewById(R.id.iv_icon);
        this.adTitle = findViewById(R.id.tv_title);
        this.adContent = findViewById(R.id.tv_content);
        this.clickText = findViewById(R.id.tv_click);
    }

    /**
     * Slides the result panel out and returns the banner to home mode. The panel is marked
     * invisible at once while the slide-out still plays, because a running view animation keeps
     * drawing.
     */
    private void hideResult() {
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.out_to_bottom_no_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animatino) {
                // The panel is reset at the end of the animation so the next clean starts from the
                // text view with 0MB and the ad hidden, even if the last run ended showing the ad.
                MainCleanActivity.this.resultSize.setText("0MB");
                MainCleanActivity.this.resultContent.setVisibility(View.VISIBLE);
                MainCleanActivity.this.adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.resultLayout.setVisibility(View.INVISIBLE);
        this.resultLayout.startAnimation(animation);
        updateBanner(true);
    }

    private TextView parentValue;
    private TextView memoryValue;

    /**
     * Reads total and available memory off the UI thread, then animates the header percentage and
     * the used/total label together over 1.6 seconds.
     */
    private void animateMemory() {
        this.parentValue = findViewById(R.id.tv_parent_value);
        this.memoryValue = findViewById(R.id.tv_memory_value);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long total = MemoryUtils.getTotalMemory();
                final long used = total - MemoryUtils.getAvailableMemory(MainCleanActivity.this.context);
                // Integer percent of memory in use. For example, total 4 GB and available 1 GB
                // give used 3 GB and 100 × 3 / 4 = 75.
                final int percent = (int) ((100 * used) / total);
                MainCleanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a single value, ValueAnimator counts from 0 up to percent, so the
                        // header fills from empty on each launch.
                        ValueAnimator ofInt = ValueAnimator.ofInt(percent);
                        ofInt.setDuration(1600L);
                        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animatorx) {
                                final int intValue = ((Integer) animatorx.getAnimatedValue()).intValue();
                                MainCleanActivity.this.parentValue.setText(String.valueOf(intValue));
                                // Derives the bytes to show from the current frame's percent, so
                                // both labels move in step. At 40 with a 4 GB total the label
                                // reads about 1.6 GB.
                                long current = (((long) intValue) * total) / 100L;
                                MainCleanActivity.this.memoryValue.setText(SizeFormatter.formatSizeShort(current) + "/" + SizeFormatter.formatSizeShort(total));
                            }
                        });
                        ofInt.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animatorx) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animatorx) {
                                // The final frame is replaced with the exact used value, because
                                // percent was truncated. With 3.1 GB used of 4 GB, the percent is
                                // 77 and the last frame would show 3.08 GB.
                                MainCleanActivity.this.parentValue.setText(String.valueOf(percent));
                                MainCleanActivity.this.memoryValue.setText(SizeFormatter.formatSizeShort(used) + "/" + SizeFormatter.formatSizeShort(total));
                            }

                            @Override
                            public void onAnimationCancel(Animator animatorx) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animatorx) {
                            }
                        });
                        ofInt.start();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the battery saver dialog at most once per app version name, and only while smart lock
     * is still off. The version-keyed flag makes the dialog eligible again after an update.
     */
    private void maybeShowSmartLock() {
        if (!AppSettings.isSmartLockEnable(this.context) && !PreferenceUtils.getBooleanOrFalse(this.context, "smartLockEnable_" + AppUtils.getVersionName(this.context))) {
            new BatterySaverDialog(this.context).show();
            PreferenceUtils.putBoolean(this.context, "smartLockEnable_" + AppUtils.getVersionName(this.context), true);
        }
    }

    /**
     * Volatile because the UI thread sets it when the third image animation ends, while
     * CleanResultThread polls it from the worker thread.
     */
    private volatile boolean animationDone = false;
    private boolean pendingFlag = false;

    /**
     * One-shot worker for a single boost. A Thread can be started only once, so onClick creates a
     * new instance for every boost tap.
     */
    class CleanResultThread extends Thread {
        /**
         * Must run on the UI thread. It sets cleaning so back, the banner button and the wall
         * shake stand down, shows the panel and starts the image animation, and only then starts
         * run on the worker.
         */
        public void startCleanAnimation() {
            MainCleanActivity.this.animationDone = false;
            // Back and the banner button leave the panel alone until the result is shown.
            MainCleanActivity.this.cleaning = true;
            MainCleanActivity.this.resultLayout.setVisibility(View.VISIBLE);
            animateResultIn();
            start();
            MainCleanActivity.this.resultSize.setVisibility(View.INVISIBLE);
            MainCleanActivity.this.resultText.setVisibility(View.INVISIBLE);
        }

        public void animateResultIn() {
            // Stage one moves the image up from below by its bottom plus three heights over 700
            // ms. With bottom 400 px and height 100 px it starts 700 px lower. All three stages
            // take about 700 + 300 + 600 + 500 + 700 = 2800 ms.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, (float) (MainCleanActivity.this.resultImage.getBottom() + (MainCleanActivity.this.resultImage.getHeight() * 3)), 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(700);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Stage two waits 300 ms, then lifts the image by its bottom edge with an
                    // anticipate-overshoot curve, which moves it out past the top of its
                    // container.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-MainCleanActivity.this.resultImage.getBottom()));
                    translateAnimation.setDuration(600);
                    translateAnimation.setStartOffset(300);
                    translateAnimation.setInterpolator(new AnticipateOvershootInterpolator(1.2f));
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Stage three brings the image back up from the same start offset as
                            // stage one, after a 500 ms pause.
                            TranslateAnimation animation3 = new TranslateAnimation(0.0f, 0.0f, (float) (MainCleanActivity.this.resultImage.getBottom() + (MainCleanActivity.this.resultImage.getHeight() * 3)), 0.0f);
                            animation3.setFillAfter(true);
                            animation3.setDuration(700);
                            animation3.setStartOffset(500);
                            animation3.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // This is the only place animationDone becomes true, which
                                    // releases the worker's first wait.
                                    MainCleanActivity.this.animationDone = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                            });
                            MainCleanActivity.this.resultImage.startAnimation(animation3);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    MainCleanActivity.this.resultImage.startAnimation(translateAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            MainCleanActivity.this.resultImage.startAnimation(animation);
        }

        /**
         * Kills background apps first, then waits for the animation, then waits for the ad
         * outcome, then holds the text for two seconds before the ad may replace it. Every view
         * change is posted with runOnUiThread.
         */
        @Override
        public void run() {
            super.run();
            // Freed memory as returned by killBackgroundApps; zero later selects the
            // no-need-to-clean text.
            final long cleanable = AppUtils.killBackgroundApps(MainCleanActivity.this.context);
            MainCleanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The freed size is shown as soon as it is known, but resultText stays
                    // invisible until both waits have finished.
                    if (cleanable > 0) {
                        MainCleanActivity.this.resultSize.setVisibility(View.VISIBLE);
                        MainCleanActivity.this.resultSize.setMemorySize(cleanable);
                    }
                    MainCleanActivity.this.resultText.setText(R.string.clean_size_2);
                    MainCleanActivity.this.resultText.setVisibility(View.INVISIBLE);
                }
            });
            // Polls every 100 ms until stage three of the image animation ends, so the text never
            // appears while the image is still moving.
            while (!MainCleanActivity.this.animationDone) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Wait up to about six seconds for the boost ad to finish loading
            int count = 0;
            // adLoaded means the boost ad has an outcome, success or failure. loadBoostAd sets it
            // from its callbacks.
            while (!MainCleanActivity.this.adLoaded) {
                count++;
                try {
                    sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Thirty rounds of 200 ms. If no outcome arrives in time, the loop ends and the
                // result text is shown without the ad.
                if (count >= 6 * 5) {
                    break;
                }
            }
            MainCleanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainCleanActivity.this.resultText.setVisibility(View.VISIBLE);
                    // With nothing freed, the size stays hidden and the message changes to say no
                    // clean was needed.
                    if (cleanable == 0) {
                        MainCleanActivity.this.resultSize.setVisibility(View.INVISIBLE);
                        MainCleanActivity.this.resultText.setText(R.string.no_need_clean);
                    }
                }
            });
            try {
                // Keeps the result text on screen for two seconds before the ad may replace it.
                sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MainCleanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad replaces the text only when it loaded without a failure. A timed-out
                    // or failed ad leaves the text panel in place.
                    if (MainCleanActivity.this.adLoaded && !MainCleanActivity.this.adFailed) {
                        Animation animation = AnimationUtils.loadAnimation(MainCleanActivity.this.context, R.anim.in_from_bottom);
                        animation.setDuration(350);
                        animation.setInterpolator(new DecelerateInterpolator());
                        MainCleanActivity.this.resultContent.setVisibility(View.GONE);
                        MainCleanActivity.this.adLayout.setVisibility(View.VISIBLE);
                        MainCleanActivity.this.adLayout.startAnimation(animation);
                    }
                    // Both ad flags are reset for the next boost, and clearing cleaning re-enables
                    // back, the banner button and the wall shake.
                    MainCleanActivity.this.adLoaded = MainCleanActivity.this.adFailed = false;
                    MainCleanActivity.this.cleaning = false;
                }
            });
        }
    }

    /**
     * Loader for the ad shown after a boost; it is preloaded in initViews and loaded on each boost
     * tap.
     */
    private NativeAdLoader boostAdLoader;
    private CustomScrollView scrollView;

    /**
     * Binds the header, boost triggers and tabs, starts the list and boost ad loaders, starts the
     * memory animation and listens for app-wall config updates.
     */
    @Override
    public void initViews() {
        this.headerLayout = findViewById(R.id.rl_header);
        this.cleanRipple = findViewById(R.id.mRoundRippleView);
        this.cleanRipple.setOnClickListener(this);
        findViewById(R.id.iv_memory_bg).setOnClickListener(this);
        findViewById(R.id.ll_parent_info).setOnClickListener(this);
        findViewById(R.id.tv_memory_value).setOnClickListener(this);
        this.bannerWall = findViewById(R.id.banner_wall);
        this.rippleView = findViewById(R.id.ripple_view);
        // The list loader must exist before loadListAds runs, because loadListAds calls it
        // directly.
        this.listAdLoader = new NativeAdLoader(this.context);
        loadListAds("YOUR_LIST_AD_UNIT_ID", true);
        View boost = findViewById(R.id.tab_boost);
        View junkClean = findViewById(R.id.tab_junkclean);
        View cpuCooler = findViewById(R.id.tab_cpu_cooler);
        View notificationClean = findViewById(R.id.tab_notification_clean);
        View superBoost = findViewById(R.id.tab_super_boost);
        View appManager = findViewById(R.id.tab_app_manager);
        // Tabs get a touch listener instead of a click listener, so a drag still scrolls the page
        // and only a near-stationary tap opens a feature.
        boost.setOnTouchListener(new TapClickListener(this));
        junkClean.setOnTouchListener(new TapClickListener(this));
        cpuCooler.setOnTouchListener(new TapClickListener(this));
        notificationClean.setOnTouchListener(new TapClickListener(this));
        superBoost.setOnTouchListener(new TapClickListener(this));
        appManager.setOnTouchListener(new TapClickListener(this));
        this.scrollView = findViewById(R.id.scrollview);
        // Passes the header view to the scroll view, which the scroll view uses when handling
        // scrolling.
        this.scrollView.setHeaderLayout(this.headerLayout);
        bindResultViews();
        // Result views are bound and the boost loader created before anything can tap the boost
        // area, which reads them in loadBoostAd.
        this.boostAdLoader = new NativeAdLoader(this.context);
        preloadAd("YOUR_BOOST_AD_UNIT_ID");
        animateMemory();
        // The wall banner is shown only if cloud config enables it; updateReceiver can turn it on
        // or off later.
        if (CloudConfig.isAppWallEnabled(this.context)) {
            showWallBanner();
        }
        IntentFilter updataFilter = new IntentFilter();
        updataFilter.addAction("ACTION_UPDATE_APP_WALL");
        try {
            // Registration failure is only logged. onDestroy wraps unregister in its own try for
            // the same reason.
            registerReceiver(this.updateReceiver, updataFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-checks the app-wall cloud flag on each ACTION_UPDATE_APP_WALL broadcast and either
     * restarts the banner or stops its shake and hides it.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "ACTION_UPDATE_APP_WALL".equals(intent.getAction())) {
                if (CloudConfig.isAppWallEnabled(context)) {
                    MainCleanActivity.this.showWallBanner();
                } else {
                    MainCleanActivity.this.handler.removeMessages(0);
                    MainCleanActivity.this.bannerWall.clearAnimation();
                    // INVISIBLE rather than GONE, so the banner keeps its space in the layout when
                    // it is switched off here.
                    MainCleanActivity.this.bannerWall.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Treats a touch as a click only when the finger barely moved, and always
     * forwards the event to the scroll view so the tabs can still be scrolled.
     */
    class TapClickListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates at ACTION_DOWN, compared with ACTION_UP to tell a tap from a
         * drag.
         */
        private float downX;
        private float downY;
        private View.OnClickListener clickTarget;

        public TapClickListener(View.OnClickListener target){
            this.clickTarget = target;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = event.getRawX();
                    this.downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap must stay within 5 px on both axes. Down at (100, 200) and up at (103,
                    // 204) is a click; up at (100, 206) is not.
                    if (Math.abs(this.downX - event.getRawX()) < 5.0f && Math.abs(this.downY - event.getRawY()) < 5.0f) {
                        this.clickTarget.onClick(v);
                        break;
                    }
                    break;
            }
            // Every event is forwarded to the scroll view so the page still scrolls when a drag
            // starts on a tab.
            MainCleanActivity.this.scrollView.onTouchEvent(event);
            // Returning true consumes the event, so the tab's own click handling never runs;
            // clicks reach onClick only through clickTarget.
            return true;
        }
    }

    // Widens the edge area from which the left drawer can be dragged open.
    public void enlargeDrawerEdge(Activity activity, DrawerLayout layout, float ratio) {
        // Reads the left ViewDragHelper and its edge size from DrawerLayout by reflection. Any
        // exception is swallowed, leaving the drawer's default edge in place.
        try {
            Field leftDragger = layout.getClass().getDeclaredField("mLeftDragger");
            leftDragger.setAccessible(true);
            ViewDragHelper helper = (ViewDragHelper) leftDragger.get(layout);
            Field edgeSize = helper.getClass().getDeclaredField("mEdgeSize");
            edgeSize.setAccessible(true);
            int size = edgeSize.getInt(helper);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The edge only grows, never shrinks. On a 1080 px wide screen with ratio 0.1 it
            // becomes at least 108 px.
            edgeSize.setInt(helper, Math.max(size, (int) (((float) displayMetrics.widthPixels) * ratio)));
        } catch (Exception e) {
        }
    }

    private View singleAdLayout;
    private NativeAdLoader listAdLoader;

    /**
     * Preloads the boost ad unit so a later loadBoostAd call can return sooner.
     */
    public void preloadAd(String id) {
        this.boostAdLoader.preload(id);
    }

    /**
     * Fills the list area. save is true only for the first call from initViews, where it also adds
     * the smart-lock promotion card; reloads after an ad redirection pass false.
     */
    public void loadListAds(String id, boolean save) {
        // The smart-lock card appears only while smart lock is off. Tapping it turns smart lock on
        // and changes the button text.
        if (save && !AppSettings.isSmartLockEnable(this.context)) {
            EventTracker.trackEvent(this.context, EventTracker.pagePromotion, EventTracker.eventShow, "充电屏保");
            View savingModeItem = findViewById(R.id.item_ad_saving_model);
            View savingModeLayout = findViewById(R.id.ll_ad_saving_model);
            final TextView tips = findViewById(R.id.tv_btn_enable);
            savingModeLayout.setVisibility(View.VISIBLE);
            savingModeItem.setVisibility(View.VISIBLE);
            savingModeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.setSmartLockEnable(MainCleanActivity.this.context, true);
                    tips.setText(R.string.ad_saving_model_btn_enable_succeed);
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pagePromotion, EventTracker.eventClick, "充电屏保");
                }
            });
        }
        // The rate-us card appears until RateFeedbackUtils reports that the user has commented. It
        // is checked on every call, including reloads.
        boolean isNominate = RateFeedbackUtils.isCommented(this.context);
        if (!isNominate) {
            View rateUsItem = findViewById(R.id.item_ad_rate_us);
            findViewById(R.id.ll_ad_rate_us).setVisibility(View.VISIBLE);
            rateUsItem.setVisibility(View.VISIBLE);
            EventTracker.trackEvent(this.context, EventTracker.pagePromotion, EventTracker.eventShow, "给我好评");
            rateUsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainCleanActivity.this.context.startActivity(new Intent(MainCleanActivity.this.context, CommentActivity.class));
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pagePromotion, EventTracker.eventClick, "给我好评");
                }
            });
        }
        // Loads list ads and shows only the first campaign in the type1 card.
        this.listAdLoader.loadNative(id, new NativeAdLoader.NativeLoadListener() {
            @Override
            public void onLoaded(List<Campaign> campaigns, int failcode) {
                if (campaigns != null && campaigns.size() > 0) {
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageMain, EventTracker.eventShow, "首页LIST广告");
                    // Only the first campaign is used, unlike loadBoostAd, which picks one at
                    // random.
                    Campaign ad = campaigns.get(0);

                    View adItemLayout = MainCleanActivity.this.findViewById(R.id.ll_ad_item_type1);
                    TextView adNameText = MainCleanActivity.this.findViewById(R.id.item_ad_app_name);
                    TextView adDescText = MainCleanActivity.this.findViewById(R.id.item_ad_app_des);
                    ImageView adIconImage = MainCleanActivity.this.findViewById(R.id.item_ad_app_icon);
                    ImageView adBigImage = MainCleanActivity.this.findViewById(R.id.item_ad_big_icon);
                    Button adInstallButton = MainCleanActivity.this.findViewById(R.id.item_ad_install_now);
                    LinearLayout adTypeOneLayout = MainCleanActivity.this.findViewById(R.id.item_ad_type1);
                    adItemLayout.setVisibility(View.VISIBLE);


                    adTypeOneLayout.setVisibility(View.VISIBLE);
                    adNameText.setText(ad.getAppName());
                    adDescText.setText(ad.getAppDesc());
                    // For campaigns of type 3, the code uses the campaign's call-to-action text,
                    // or "learn more" when it is empty, and casts its native object to the
                    // Facebook NativeAd to show AdChoices. Other types get "get it now".
                    if (3 == ad.getType()) {
                        if (TextUtils.isEmpty(ad.getAdCall())) {
                            adInstallButton.setText(R.string.btn_learn_more);
                        } else {
                            adInstallButton.setText(ad.getAdCall());
                        }
                        RelativeLayout adChoicesLayout = adItemLayout.findViewById(R.id.rl_facebook_adchoicesview);
                        AdChoicesHelper.showAdChoices(MainCleanActivity.this.context, adChoicesLayout, (NativeAd) ad.getNativead());
                    } else {
                        adInstallButton.setText(R.string.btn_get_it_now);
                    }
                    // The whole card and the install button both count as clicks on the ad when
                    // registered with the loader.
                    final List<View> clickViews = new ArrayList<>();
                    clickViews.add(adTypeOneLayout);
                    clickViews.add(adInstallButton);

                    if (ad.getBigDrawable() != null) {
                        adBigImage.setImageDrawable(ad.getBigDrawable());
                    } else {
                        ImageLoader.displayImage(MainCleanActivity.this.context, adBigImage, ad.getImageUrl());
                    }

                    if (ad.getIconDrawable() != null) {
                        adIconImage.setImageDrawable(ad.getIconDrawable());
                    } else {
                        ImageLoader.displayImage(MainCleanActivity.this.context, adIconImage, ad.getIconUrl());
                    }

                    // The install button is passed as the main view and clickViews as the tappable
                    // areas.
                    MainCleanActivity.this.listAdLoader.registerView(adInstallButton, clickViews, ad);
                }
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onClick(Campaign ad) {
                EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageMain, EventTracker.eventClick, "首页LIST广告");
            }
        }, new NativeAdLoader.RedirectionListener() {
            @Override
            public void onRedirection(Campaign ad, String adID) {
                // After a redirection the list ad is loaded again with save false, so the
                // smart-lock card is not set up a second time.
                MainCleanActivity.this.loadListAds("YOUR_LIST_AD_UNIT_ID", false);
            }
        });
    }

    private ImageView adImage;
    private ImageView appIcon;
    private TextView adTitle;
    private TextView adContent;
    private ShineTextView clickText;

    /**
     * Loads the boost result ad and fills the single-ad card. Every path that reaches an outcome
     * sets adLoaded; adFailed marks the failure paths, and CleanResultThread waits on both.
     */
    public void loadBoostAd(String id) {
        this.boostAdLoader.loadNative(id, new NativeAdLoader.NativeLoadListener() {
            @Override
            public void onLoaded(List<Campaign> campaigns, int failcode) {
                if (campaigns != null && campaigns.size() > 0) {
                    // Picks one campaign at random from the returned list. An empty or null list
                    // sets no flags, so the worker waits the full six seconds and shows no ad.
                    Campaign ad = campaigns.get(new Random().nextInt(campaigns.size()));

                    // adLoaded is set before the image is ready, so the worker may show the card
                    // while the URL image is still loading.
                    MainCleanActivity.this.adLoaded = true;
                    MainCleanActivity.this.adFailed = false;
                    EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageMain, EventTracker.eventShow, "首页BOOST广告");
                    // A placeholder image is set first so an image from an earlier ad does not
                    // linger while the new one loads.
                    MainCleanActivity.this.adImage.setImageResource(R.drawable.icon_clean_transparent);
                    if (ad.getBigDrawable() != null) {
                        Bitmap adBitmap = BitmapUtils.createStackedPhotoFrame(MainCleanActivity.this.context, BitmapUtils.drawableToBitmap(MainCleanActivity.this.context, ad.getBigDrawable()));
                        MainCleanActivity.this.adImage.setImageBitmap(adBitmap);
                        MainCleanActivity.this.adLoaded = true;
                        MainCleanActivity.this.adFailed = false;
                    } else {
                        // Handles both ways an image can arrive: a non-null return value is framed
                        // at once below, and the callback frames an image delivered later. A null
                        // image in the callback marks the ad as failed.
                        Bitmap adBitmap = ImageLoader.getInstance(MainCleanActivity.this.context).loadBitmap(ad.getImageUrl(), new ImageLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, String url) {
                                if (bitmap != null) {
                                    Bitmap finalBitmap = BitmapUtils.createStackedPhotoFrame(MainCleanActivity.this.context, bitmap);
                                    MainCleanActivity.this.adImage.setImageBitmap(finalBitmap);
                                    MainCleanActivity.this.adLoaded = true;
                                    MainCleanActivity.this.adFailed = false;
                                    return;
                                }
                                // A missing bitmap still counts as an outcome, but with adFailed
                                // true, so the worker keeps the text panel.
                                MainCleanActivity.this.adLoaded = true;
                                MainCleanActivity.this.adFailed = true;
                            }
                        });
                        // Covers a bitmap handed back directly by loadBitmap. The framing and
                        // flags match the callback path.
                        if (adBitmap != null) {
                            Bitmap finalBitmap = BitmapUtils.createStackedPhotoFrame(MainCleanActivity.this.context, adBitmap);
                            MainCleanActivity.this.adImage.setImageBitmap(finalBitmap);
                            MainCleanActivity.this.adLoaded = true;
                            MainCleanActivity.this.adFailed = false;
                        }
                    }
                    MainCleanActivity.this.appIcon.setImageResource(R.drawable.icon_clean_transparent);
                    if (ad.getIconDrawable() != null) {
                        MainCleanActivity.this.appIcon.setImageDrawable(ad.getIconDrawable());
                    } else {
                        ImageLoader.displayImage(MainCleanActivity.this.context, MainCleanActivity.this.appIcon, ad.getIconUrl());
                    }
                    MainCleanActivity.this.adTitle.setText(ad.getAppName());
                    MainCleanActivity.this.adContent.setText(ad.getAppDesc());
                    if (3 == ad.getType()) {
                        if (TextUtils.isEmpty(ad.getAdCall())) {
                            MainCleanActivity.this.clickText.setText(R.string.btn_learn_more);
                        } else {
                            MainCleanActivity.this.clickText.setText(ad.getAdCall());
                        }
                        RelativeLayout adChoicesLayout = MainCleanActivity.this.findViewById(R.id.rl_facebook_adchoicesview_signle);
                        AdChoicesHelper.showAdChoices(MainCleanActivity.this.context, adChoicesLayout, (NativeAd) ad.getNativead());
                    } else {
                        MainCleanActivity.this.clickText.setText(R.string.btn_get_it_now);
                    }
                    List<View> clickViews = new ArrayList<>();

                    // Cloud config picks the tappable area: the whole ad layout, or only the icon,
                    // image, content and title.
                    if (CloudConfig.isAdClickAreaEnabled(MainCleanActivity.this.context)) {
                        clickViews.add(MainCleanActivity.this.adLayout);
                    } else {
                        clickViews.add(MainCleanActivity.this.appIcon);
                        clickViews.add(MainCleanActivity.this.adImage);
                        clickViews.add(MainCleanActivity.this.adContent);
                        clickViews.add(MainCleanActivity.this.adTitle);
                        // The empty listener makes the ad layout clickable, so taps on its
                        // background are consumed instead of falling through to views below.
                        MainCleanActivity.this.adLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    // The call-to-action text is tappable in both modes.
                    clickViews.add(MainCleanActivity.this.clickText);

                    MainCleanActivity.this.singleAdLayout.setVisibility(View.VISIBLE);
                    MainCleanActivity.this.boostAdLoader.registerView(MainCleanActivity.this.clickText, clickViews, ad);
                }
            }

            @Override
            public void onError(String msg) {
                // A load error also ends the worker's ad wait, with the failure flag set.
                MainCleanActivity.this.adLoaded = true;
                MainCleanActivity.this.adFailed = true;
            }

            @Override
            public void onClick(Campaign ad) {
                EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageMain, EventTracker.eventClick, "首页BOOST广告");
                // Clicking the boost ad dismisses the result panel, returning the screen to home
                // mode.
                MainCleanActivity.this.hideResult();
            }
        });
    }

    /**
     * Counts left-to-right swings in the current shake burst. It is reset by each shakeWallBanner
     * call.
     */
    int wallShakeCount = 0;
    /**
     * Receives only the delayed what=0 message posted after a shake burst. It starts the next
     * burst unless a clean is running; after a clean, updateBanner(true) restarts the chain
     * instead.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!MainCleanActivity.this.cleaning) {
                MainCleanActivity.this.shakeWallBanner();
            }
        }
    };

    /**
     * Preloads the app wall, shows the banner and starts the shake chain. The click handler opens
     * the wall and records the click for this version.
     */
    public void showWallBanner() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> map = new HashMap<>();
        map.put("layout_type", 3);
        map.put("unit_id", "YOUR_WALL_AD_UNIT_ID");
        map.put("catetory", "1");
        map.put("preload_result_listener", new PreloadListener() {
            @Override
            public void onPreloadSucceed() {
                DebugLog.logError(BaseFragmentActivity.currentPageName, "preload_result_ok");
            }

            @Override
            public void onPreloadFaild(String errMsg) {
                DebugLog.logError(BaseFragmentActivity.currentPageName, "preload_result_faild " + errMsg);
            }
        });
        sdk.preload(map);
        this.bannerWall.setVisibility(View.VISIBLE);
        // The old animation and any pending message are cleared before restarting, so two shake
        // chains never run at once.
        this.bannerWall.clearAnimation();
        this.handler.removeMessages(0);
        shakeWallBanner();
        this.bannerWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the click under the version name makes shakeWallBanner skip all later
                // shaking until the version name changes.
                PreferenceUtils.putBoolean(MainCleanActivity.this.context, "click_wall_" + AppUtils.getVersionName(MainCleanActivity.this.context), true);
                MainCleanActivity.this.handler.removeMessages(0);
                MainCleanActivity.this.bannerWall.clearAnimation();
                MainCleanActivity.this.openWall();
                EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageMain, EventTracker.eventClick, "百宝箱");
            }
        });
    }

    /**
     * Opens the app wall with blue_text resource ids as its bar and title colours. Any exception
     * from the wall SDK is logged and the wall is not shown.
     */
    public void openWall() {
        try {
            Map<String, Object> properties = MvWallHandler.getWallProperties("YOUR_WALL_AD_UNIT_ID");
            properties.put("wall_status_color", R.color.blue_text);
            properties.put("wall_navigation_color", R.color.blue_text);
            properties.put("wall_title_background_color", R.color.blue_text);
            MvWallHandler wallHandler = new MvWallHandler(properties, this);
            wallHandler.startWall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wiggles the wall banner three times, then repeats after two seconds until it has been clicked.
    public void shakeWallBanner() {
        // The count resets on every start, so a restarted chain always does a full burst.
        this.wallShakeCount = 0;
        // Once the banner has been clicked in this version, no animation starts and the chain ends
        // here.
        if (!PreferenceUtils.getBooleanOrFalse(this.context, "click_wall_" + AppUtils.getVersionName(this.context))) {
            // Pivot types of 1 mean RELATIVE_TO_SELF, so the banner swings ±15° about the middle
            // of its bottom edge.
            final RotateAnimation leftToRight = new RotateAnimation(-15.0f, 15.0f, 1, 0.5f, 1, 1.0f);
            leftToRight.setDuration(100);
            final RotateAnimation rightToLeft = new RotateAnimation(15.0f, -15.0f, 1, 0.5f, 1, 1.0f);
            rightToLeft.setDuration(100);
            // Each left-to-right swing counts one and hands off to right-to-left. A running clean
            // stops the chain at the next swing end.
            leftToRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!MainCleanActivity.this.cleaning) {
                        MainCleanActivity.this.wallShakeCount++;
                        MainCleanActivity.this.bannerWall.startAnimation(rightToLeft);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            rightToLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!MainCleanActivity.this.cleaning) {
                        // Trace: L (count 1), R, L (2), R, L (3), R. At this point 3 < 3 fails, so
                        // the handler is asked to start a new burst after 2000 ms.
                        if (MainCleanActivity.this.wallShakeCount < 3) {
                            MainCleanActivity.this.bannerWall.startAnimation(leftToRight);
                        } else {
                            MainCleanActivity.this.handler.sendEmptyMessageDelayed(0, 2000);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.bannerWall.startAnimation(leftToRight);
        }
    }

    /**
     * Receives results from the junk clean (request 100) and process manager (request 200) screens
     * started in onClick. A true clean or boost extra may trigger the one-time smart lock dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A null data intent, such as when the user backs out without a result, skips both
            // checks.
            if (requestCode == 100) {
                boolean clean = data.getBooleanExtra("clean", false);
                if (clean) {
                    maybeShowSmartLock();
                }
            } else if (requestCode == 200) {
                boolean boost = data.getBooleanExtra("boost", false);
                if (boost) {
                    maybeShowSmartLock();
                }
            }
        }
    }

    private View resultLayout;
    private ImageView resultImage;
    private SizeTextView resultSize;
    private TextView resultText;
    private View adLayout;
    private View resultContent;
    /**
     * adLoaded means the ad has an outcome and adFailed means that outcome was a failure. Both are
     * reset by CleanResultThread after each boost.
     */
    private boolean adLoaded;
    private boolean adFailed;
    /**
     * True from startCleanAnimation until the worker's last UI post. While set, back and the
     * result-mode banner button are ignored and the wall shake pauses.
     */
    private boolean cleaning;
    private View bannerWall;
    private boolean shareClicked;
    private RippleView rippleView;
    private RoundRippleView cleanRipple;
    private RelativeLayout headerLayout;

    /**
     * Dispatches clicks from the boost triggers, the banner nav button and the feature tabs;
     * TapClickListener forwards tab taps here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent_info:
            case R.id.iv_memory_bg:
            case R.id.mRoundRippleView:
            case R.id.tv_memory_value:
                // The boost ad request starts before the ripple, so the ad has the ripple time
                // plus the image animation to arrive.
                loadBoostAd("YOUR_BOOST_AD_UNIT_ID");
                this.rippleView.setVisibility(View.VISIBLE);
                this.rippleView.startRipple(this.headerLayout, new RippleView.AnimationEndListener() {
                    @Override
                    public void onRippleEnd() {
                        MainCleanActivity.this.updateBanner(false);
                        // A new thread is created for each boost because a Thread can be started
                        // only once.
                        new CleanResultThread().startCleanAnimation();
                        EventTracker.trackEvent(MainCleanActivity.this.context, EventTracker.pageMain, EventTracker.eventClick, "首页Boost");
                        MainCleanActivity.this.rippleView.setVisibility(View.INVISIBLE);
                        MainCleanActivity.this.rippleView.setStart(false);
                    }
                });
                return;
            case R.id.banner_left:
                openDrawer();
                return;
            case R.id.tab_boost:
                // Started for a result with request 200; onActivityResult reads its boost extra.
                startActivityForResult(new Intent(this.context, ProcessManagerActivity.class), 200);
                EventTracker.trackEvent(this.context, EventTracker.pageMain, EventTracker.eventClick, "内存加速");
                return;
            case R.id.tab_app_manager:
                startActivity(new Intent(this.context, AppManagerActivity.class));
                EventTracker.trackEvent(this.context, EventTracker.pageMain, EventTracker.eventClick, "软件管理");
                return;
            case R.id.tab_junkclean:
                startActivityForResult(new Intent(this.context, JunkCleanActivity.class), 100);
                EventTracker.trackEvent(this.context, EventTracker.pageMain, EventTracker.eventClick, "垃圾清理");
                return;
            case R.id.tab_notification_clean:
                startActivity(new Intent(this.context, QuietAppListActivity.class));
                EventTracker.trackEvent(this.context, EventTracker.pageMain, EventTracker.eventClick, "通知清理");
                return;
            case R.id.tab_super_boost:
                startActivity(new Intent(this.context, SuperAccelerationActivity.class));
                EventTracker.trackEvent(this.context, EventTracker.pageMain, EventTracker.eventClick, "超级加速");
                return;
            case R.id.tab_cpu_cooler:
                startActivity(new Intent(this.context, TemptureActivity.class));
                EventTracker.trackEvent(this.context, EventTracker.pageMain, EventTracker.eventClick, "CPU");
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the layout, banner and drawer, starts the resident notification service, creates the
     * home shortcut once, may show a rate prompt, and registers for push.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before updateBanner and initDrawer, which look up views in
        // it.
        setContentView(R.layout.activity_left_main);
        updateBanner(true);
        initDrawer();
        ConfigHolder.init(this);
        startService(new Intent(this.context, ResidentNtfService.class));
        // The create_shortcut flag makes the shortcut get created only on the first launch that
        // reaches this point.
        if (!PreferenceUtils.getBooleanOrFalse(this.context, "create_shortcut")) {
            ShortcutUtils.createShortcut(this.context, new Intent(this.context, CleanShortcutActivity.class), R.drawable.clean_shortcut, R.string.shortcut_name);
            PreferenceUtils.putBoolean(this.context, "create_shortcut", true);
        }
        int clean_count = PreferenceUtils.getIntOrZero(this.context, "clean_count");
        // Once clean_count reaches 10, the rate dialog is considered a single time.
        // junk_comment_show is set even when the user has already commented, so the check never
        // runs again.
        if (clean_count >= 10 && !PreferenceUtils.getBooleanOrFalse(this.context, "junk_comment_show")) {
            PreferenceUtils.putBoolean(this.context, "junk_comment_show", true);
            if (!RateFeedbackUtils.isCommented(this.context)) {
                RateFeedbackUtils.showRateDialog(this.context);
                EventTracker.trackEvent(this.context, EventTracker.pageMain, EventTracker.eventShow, "好评弹窗");
            }
        }
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.setPushIntentServiceClass(UMReceiver.class);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s2) {
            }
        });
        PushAgent.getInstance(this.context).onAppStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending shake message keeps the handler from calling shakeWallBanner on a
        // destroyed activity.
        this.handler.removeMessages(0);
        if (this.boostAdLoader != null) {
            this.boostAdLoader.destroy();
        }
        if (this.listAdLoader != null) {
            this.listAdLoader.destroy();
        }
        if (this.cleanRipple != null) {
            this.cleanRipple.release();
        }
        if (this.updateReceiver != null) {
            try {
                unregisterReceiver(this.updateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean exitPending = false;
    private long lastBackTime = 0;

    /**
     * Handles only the first press of back (key code 4); repeats and other keys go to the default
     * handling. Back is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key generates repeats with a non-zero count. These are ignored so one long press
        // cannot both show the toast and exit.
        if (keyCode != 4 || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.drawerLayout.isDrawerOpen(this.drawerRoot)) {
            this.drawerLayout.closeDrawer(this.drawerRoot);
        } else if (!this.cleaning) {
            if (this.resultLayout.getVisibility() == View.VISIBLE) {
                hideResult();
            } else {
                long time = System.currentTimeMillis();
                // Two presses within 3000 ms exit. A press at t=0 shows the toast; a press at
                // t=2500 finishes the activity; a press at t=3500 instead shows the toast again
                // and restarts the window.
                if (!this.exitPending || time - this.lastBackTime >= 3000) {
                    // If the battery saver prompt was shown instead, no toast appears and the exit
                    // window is not started or refreshed.
                    if (!BatterySaverPromptDialog.showIfNeeded(this.context)) {
                        this.lastBackTime = time;
                        ToastUtils.showToast(this, R.string.exit_toast);
                        this.exitPending = true;
                    }
                } else {
                    finish();
                }
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After sharing, the rate dialog is considered once ever. share_comment_show is set first,
        // so it is not shown again even though shareClicked stays true.
        if (this.shareClicked && !PreferenceUtils.getBooleanOrFalse(this.context, "share_comment_show")) {
            PreferenceUtils.putBoolean(this.context, "share_comment_show", true);
            if (!RateFeedbackUtils.isCommented(this.context)) {
                RateFeedbackUtils.showRateDialog(this.context);
                EventTracker.trackEvent(this.context, EventTracker.pageSetting, EventTracker.eventShow, "好评弹出");
            }
        }
    }
}
