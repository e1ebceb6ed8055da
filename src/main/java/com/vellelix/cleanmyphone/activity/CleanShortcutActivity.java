/*
 * When created, the activity starts UnlockBoostActivity in a new task with the "show_ad" extra set
 * to true, then finishes itself. The remaining methods form a one-tap memory clean. startPulse
 * scales the icon three times and then calls playExitAnimation. Meanwhile runCleanup's worker
 * thread scans running processes and services, kills the selected packages, waits for
 * exitAnimationDone and posts message 0 to handler. The handler shows the result card and
 * schedules either dismissal or a wait on the ad. The flags adFinished, adFailed and canDismiss
 * are shared by the ad callbacks, the animation listeners, the handler and the back key.
 */
package com.vellelix.cleanmyphone.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.model.WhiteProcess;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.CleanTimeUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.vellelix.cleanmyphone.utils.RateFeedbackUtils;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.view.FontTextView;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CleanShortcutActivity extends BaseActivity{

    private ImageView ivFlash;
    private ImageView ivPulse;
    private LinearLayout llAnimContent;
    /**
     * Counts the expansions already finished by the pulse chain; it goes from 0 to 2, and the
     * expansion that ends with it at 2 triggers playExitAnimation.
     */
    private int pulseCount = 0;
    private View maskView;
    private View resultView;
    /**
     * Set on the UI thread when the upward slide ends; runCleanup's worker thread polls it to cut
     * its wait short.
     */
    private boolean exitAnimationDone = false;
    /**
     * Sum in bytes of the PSS of every process chosen for killing, computed as PSS KB times 1000.
     */
    private long cleanedMemory;
    /**
     * Each pid is added once; the pids are used to skip services whose process the app-process
     * pass has already counted.
     */
    private ArrayList<Integer> killPids = new ArrayList<>();
    /**
     * Each package is added once; these are the packages passed to killBackgroundProcesses, and
     * the list size is the count shown in the result.
     */
    private ArrayList<String> killPackages = new ArrayList<>();
    private ScaleAnimation showAnimation;
    private LinearLayout llContainer;
    private FontTextView tvResult;
    private NativeAdLoader adLoader;
    private View adView;
    /**
     * True once an ad has been bound or loading has failed; showResult and message 2 read it to
     * decide whether the card may stay open.
     */
    private boolean adFinished;
    private boolean adFailed;
    /**
     * Gates the back key: dismiss() runs on back only after this is set.
     */
    private boolean canDismiss;
    private LinearLayout llAdContainer;
    private ImageView ivAdImage;
    private ImageView ivAdIcon;
    private TextView tvAdTitle;
    private TextView tvAdContent;
    private TextView tvAdClick;
    private RelativeLayout rlAdChoices;

    /**
     * 获取进程占用的PSS(KB)
     *
     * @param manger
     * @param pid
     * @return
     */
    private int getProcessPss(ActivityManager manger, int pid) {
        // Asks for the memory info of a single pid and reads the one returned element; the value
        // is in kilobytes.
        Debug.MemoryInfo[] memoryInfo = manger.getProcessMemoryInfo(new int[]{pid});
        Debug.MemoryInfo mem = memoryInfo[0];
        return mem.getTotalPss();
    }

    @Override
    public void initViews() {

    }

    /**
     * Fills the views from findAdViews, so findAdViews must run first. Drawables already on the
     * campaign are preferred, and URLs are loaded otherwise. Type 3 campaigns carry a NativeAd:
     * they get the ad-choices view and their own call-to-action, or "learn more" when it is empty.
     * Other types get "get it now".
     */
    private void bindCampaign(Campaign campaign) {
        if (campaign.getBigDrawable() != null) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(context, campaign.getBigDrawable());
            ivAdImage.setImageBitmap(bitmap);
        } else {
            ImageLoader.loadImage(context, ivAdImage, campaign.getImageUrl());
        }
        if (campaign.getIconDrawable() != null) {
            ivAdIcon.setImageDrawable(campaign.getIconDrawable());
        } else {
            ImageLoader.loadImage(context, ivAdIcon, campaign.getIconUrl());
        }
        tvAdTitle.setText(campaign.getAppName());
        tvAdContent.setText(campaign.getAppDesc());
        if (3 == campaign.getType()) {
            if (TextUtils.isEmpty(campaign.getAdCall())) {
                tvAdClick.setText(R.string.btn_learn_more);
            } else {
                tvAdClick.setText(campaign.getAdCall());
            }
            AdChoicesHelper.showAdChoices(context,rlAdChoices,(NativeAd) campaign.getNativead());
        } else {
            tvAdClick.setText(R.string.btn_get_it_now);

        }

        // The whole card, the icon and the button are registered as clickable areas for the
        // campaign.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        clickViews.add(ivAdIcon);
        clickViews.add(tvAdClick);

        // Clearing the container first detaches adView if it was added earlier, because addView
        // rejects a view that already has a parent.
        llAdContainer.removeAllViews();
        llAdContainer.addView(adView);
        //注册实例
        adLoader.registerView(tvAdClick, clickViews,campaign);
        // Binding counts as a finished, successful load, which clears any earlier failure flag.
        adFinished = true;
        adFailed = false;
    }

    private void findAdViews() {
        // Inflated with a null parent so that bindCampaign can attach it to llAdContainer later.
        adView = LayoutInflater.from(context).inflate(R.layout.ad_dialog_layout, null);
        ivAdImage = adView.findViewById(R.id.iv_image);
        ivAdIcon = adView.findViewById(R.id.iv_icon);
        tvAdClick = adView.findViewById(R.id.tv_click);
        tvAdTitle = adView.findViewById(R.id.tv_title);
        tvAdContent = adView.findViewById(R.id.tv_content);
        rlAdChoices = adView.findViewById(R.id.rl_facebook_adchoicesview);
    }

    /**
     * 图标放大缩小过程
     */
    private void startPulse() {
        // Pivot is the horizontal centre and the top edge, so the icon shrinks toward its top
        // centre; fillAfter keeps the 0.3 size for the next step.
        final ScaleAnimation shrinkAnim = new ScaleAnimation(1f, 0.3f, 1f, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        shrinkAnim.setDuration(150);
        shrinkAnim.setInterpolator(new AccelerateInterpolator());
        shrinkAnim.setFillAfter(true);
        // First expansion, from 0.3 to 0.7. Its end starts the shrink/expand pairs below.
        ScaleAnimation animation = new ScaleAnimation(0.3f, 0.7f, 0.3f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //重复执行的次数以pulseCount为准(0，1，2)为执行3次
                if (pulseCount < 2) {
                    pulseCount++;
                    ivPulse.startAnimation(shrinkAnim);
                } else {
                    playExitAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The target grows with pulseCount. Trace: the first expansion ends with
                // pulseCount at 0, so it becomes 1 and the icon shrinks, then expands to 0.85.
                // That expansion ends, pulseCount becomes 2, and the next expansion reaches 1.0.
                // After it, the exit animation plays.
                ScaleAnimation expandAnim = new ScaleAnimation(0.3f, 0.7f + pulseCount * 0.15f, 0.3f, 0.7f + pulseCount * 0.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
                expandAnim.setDuration(300);
                expandAnim.setInterpolator(new AccelerateInterpolator());
                expandAnim.setFillAfter(true);
                expandAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Same stop rule as the first expansion, so there are exactly three
                        // expansions (0.7, 0.85, 1.0).
                        if (pulseCount < 2) {
                            pulseCount++;
                            ivPulse.startAnimation(shrinkAnim);
                        } else {
                            playExitAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ivPulse.startAnimation(expandAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivPulse.startAnimation(animation);
    }

    /**
     * 执行动画完毕执行退出操作
     */
    private void playExitAnimation() {
        llAnimContent.setVisibility(View.INVISIBLE);
        //获取屏幕的高度用于上移
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Slides by twice the screen height upward, e.g. -3840 px on a 1920 px tall screen, so the
        // content leaves the screen well before the 2400 ms end.
        TranslateAnimation innerAnim = new TranslateAnimation(0, 0, 0, -screenHeight * 2);
        //上移动画时间，平滑上移
        innerAnim.setDuration(2400);
        //当前界面需要停留在最后位置不动
        innerAnim.setFillAfter(true);
        innerAnim.setInterpolator(new AccelerateInterpolator());
        innerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending this slide is what lets runCleanup stop waiting early.
                exitAnimationDone = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llAnimContent.startAnimation(innerAnim);
        // The flash fades in for 100 ms after a 300 ms delay, and overAnim2 then fades it out over
        // 800 ms.
        AlphaAnimation overAnim1 = new AlphaAnimation(0f, 1f);
        overAnim1.setDuration(100);
        overAnim1.setStartOffset(300);
        overAnim1.setInterpolator(new AccelerateInterpolator());
        overAnim1.setFillAfter(true);
        AlphaAnimation overAnim2 = new AlphaAnimation(1f, 0f);
        overAnim2.setDuration(800);
        overAnim2.setInterpolator(new AccelerateInterpolator());
        overAnim2.setFillAfter(true);
        ivFlash.setVisibility(View.VISIBLE);
        ivFlash.startAnimation(overAnim1);
        // The listener is attached right after startAnimation; it still gets the end callback
        // because the animation runs only on later frames.
        overAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivFlash.startAnimation(overAnim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 扫描RunningApp
     */
    private void scanRunningApps() {
        // Runs on runCleanup's worker thread and fills killPids, killPackages and cleanedMemory.
        // The names from the whitelist are copied into a parallel list so that indexOf maps a
        // package to its WhiteProcess entry. A true "checked" means the package is kept, not
        // killed.
        ActivityManager activityManager = (ActivityManager)
                getSystemService(ACTIVITY_SERVICE);
        PackageManager packageManager = this.getPackageManager();

        List<ActivityManager.RunningAppProcessInfo> appInfoList = activityManager.getRunningAppProcesses();
        // At most 100 services are returned.
        List<ActivityManager.RunningServiceInfo> serviceInfo = activityManager.getRunningServices(100);
        ArrayList<WhiteProcess> whiteProcesses = WhitelistDao.getInstance().getProcesses(context);
        ArrayList<String> strings = new ArrayList<>();
        for (WhiteProcess w : whiteProcesses) {
            strings.add(w.packageName);
        }
        for (int i = 0; i < appInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo appinfo = appInfoList.get(i);
            if (appinfo.pkgList == null || appinfo.pkgList.length == 0) {
                continue;
            }
            // Only the first package of each process is judged, and the app's own package is never
            // selected.
            String pkg = appinfo.pkgList[0];
            if (pkg.equals(getPackageName())) {
                continue;
            }

            ApplicationInfo applicationInfo = null;
            boolean checked = false;
            try {
                applicationInfo = packageManager.getApplicationInfo(pkg, 0);
                boolean systemApp = true;
                // systemApp is true only for a system app that has not been updated.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    systemApp = false;
                } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    systemApp = false;
                } else {
                    systemApp = true;
                }
                if (!systemApp) {
                    // A user app, or an updated system app, is protected only when it is
                    // whitelisted with checked set.
                    if (strings.contains(pkg)) {
                        checked = whiteProcesses.get(strings.indexOf(pkg)).checked;
                    }
                } else {
                    // A non-updated system app is protected by default; only a whitelist entry
                    // whose checked is false makes it eligible.
                    checked = !strings.contains(pkg) || whiteProcesses.get(strings.indexOf(pkg)).checked;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is not found, applicationInfo stays null and the entry is
                // skipped below.
                e.printStackTrace();
            }
            if (applicationInfo != null && !checked) {
                // A package whose clean is not yet due is left out entirely: no pid, no package
                // and no memory is counted for it.
                if (!CleanTimeUtils.isProcessCleanDue(context, pkg)) {
                    continue;
                }
                if (!killPids.contains(appinfo.pid)) {
                    killPids.add(appinfo.pid);
                }
                if (!killPackages.contains(pkg)) {
                    killPackages.add(pkg);
                }
                // Example: a process with a PSS of 2048 KB adds 2,048,000 to cleanedMemory.
                cleanedMemory += getProcessPss(activityManager, appinfo.pid) * 1000;//KB转为字节
            }

        }
        // Second pass over services: it picks up processes that the app-process list did not
        // yield, using the same whitelist and due-time rules.
        for (int i = 0; i < serviceInfo.size(); i++) {
            ActivityManager.RunningServiceInfo spinfo = serviceInfo.get(i);
            if (spinfo.service == null || TextUtils.isEmpty(spinfo.service.getPackageName())) {
                continue;
            }
            String pkg = spinfo.service.getPackageName();
            if (pkg.equals(getPackageName())) {
                continue;
            }
            // A pid already chosen in the first pass is skipped, so its memory is not counted
            // twice.
            if (killPids.contains(spinfo.pid)) {
                continue;
            }
            ApplicationInfo applicationInfo = null;
            boolean checked = false;
            try {
                applicationInfo = packageManager.getApplicationInfo(pkg, 0);
                boolean systemApp = true;
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    systemApp = false;
                } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    systemApp = false;
                } else {
                    systemApp = true;
                }
                if (!systemApp) {
                    if (strings.contains(pkg)) {
                        checked = whiteProcesses.get(strings.indexOf(pkg)).checked;
                    }
                } else {
                    checked = !strings.contains(pkg) || whiteProcesses.get(strings.indexOf(pkg)).checked;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null && !checked) {
                if (!CleanTimeUtils.isProcessCleanDue(context, pkg)) {
                    continue;
                }
                if (!killPids.contains(spinfo.pid)) {
                    killPids.add(spinfo.pid);
                }
                if (!killPackages.contains(pkg)) {
                    killPackages.add(pkg);
                }
                cleanedMemory += getProcessPss(activityManager, spinfo.pid) * 1000;//KB转为字节
            }
        }
    }

    /**
     * 杀进程
     */
    private void killBackgroundApps() {
        // Kills on its own thread by package name. It needs the KILL_BACKGROUND_PROCESSES
        // permission for killBackgroundProcesses to take effect.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager)
                        getSystemService(ACTIVITY_SERVICE);
                for (Integer integer : killPids) {
                }
                for (String string : killPackages) {
                    activityManager.killBackgroundProcesses(string);
                    // Records the clean time so that CleanTimeUtils.isProcessCleanDue can leave
                    // this package out of later scans.
                    CleanTimeUtils.markProcessCleaned(context, string);
                }
            }
        }).start();
    }

    /**
     * 开启清理线程
     */
    private void runCleanup() {
        // Scans synchronously and then starts the kill thread. It then waits up to 50 × 60 ms =
        // 3000 ms, breaking early once the exit slide has ended, and only then posts message 0.
        // Killing may still be running when the result appears, but the figures come from the
        // finished scan.
        new Thread() {
            @Override
            public void run() {
                scanRunningApps();
                killBackgroundApps();
                for (int k = 0; k < 50; k++) {
                    if (exitAnimationDone) {
                        break;
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 结果页面操作
     */
    private void showResult() {
        // Grows the card from its centre over 200 ms; if the ad is already finished by the end,
        // back may dismiss it.
        showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(200);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (adFinished) {
                    canDismiss = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resultView.startAnimation(showAnimation);
        // A tap on the mask dismisses the card whatever canDismiss holds.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Created on the main thread with the field, so messages posted from the worker thread are
     * handled on the UI thread. Message 0 shows the result, 1 dismisses and 2 decides based on the
     * ad state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    maskView.setVisibility(View.GONE);
                    DebugLog.logDebug(currentPageName, "全部执行完毕了");
                    // Example: 3 packages and 2,048,000 bytes give the result string with "3" and
                    // the short size format; zero bytes shows the no-need-to-clean text instead.
                    if (cleanedMemory > 0) {
                        tvResult.setText(getString(R.string.desk_clean_result, "" + killPackages.size(),
                                SizeFormatter.formatSizeShort(cleanedMemory)));
                    } else {
                        tvResult.setText(R.string.no_need_clean);
                    }
                    resultView.setVisibility(View.VISIBLE);

                    showResult();
                    // A failed ad closes the card after 4 s; otherwise message 2 checks the ad
                    // again after 4 s.
                    if (adFailed) {
                        handler.sendEmptyMessageDelayed(1, 4000);
                    } else {
                        handler.sendEmptyMessageDelayed(2, 4000);
                    }
                    break;

                case 1:
                    dismiss();
                    break;

                case 2: {
                    // With an ad bound, the card stays open until the user taps the mask or
                    // presses back, and any pending auto-dismiss is cancelled. Without an ad
                    // bound, the card closes.
                    if (adFinished && !adFailed) {
                        canDismiss = true;
                        handler.removeMessages(1);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shrinks the result card for 200 ms, then fades the mask for 100 ms, then updates the
     * counter, may open the rating dialog, and finishes.
     */
    private void dismiss() {
        ScaleAnimation hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(100);
                maskView.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        int clickCount = PreferenceUtils.getIntOrZero(context, "desk_clean_count");
                        DebugLog.logDebug("desk_clean_count", clickCount);
                        PreferenceUtils.putInt(context, "desk_clean_count", clickCount + 1);
                        // The count is read before the increment, so clickCount 9 means the tenth
                        // dismissal. The flag is set even when the rating dialog is skipped, so
                        // the dialog is offered at most once.
                        if (clickCount >= 9 && !PreferenceUtils.getBooleanOrFalse(context, "desk_comment_show")) {
                            PreferenceUtils.putBoolean(context, "desk_comment_show", true);
                            if (!RateFeedbackUtils.isCommented(context)) {
                                startActivity(new Intent(context, CommentDialogActivity.class));
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resultView.startAnimation(hideAnimation);
    }

    /**
     * The preload result is not used: success and failure both go on to request the ad.
     */
    public void loadAd(final String unit_id) {
        adLoader.preload(unit_id, new NativeAdLoader.PreloadCallback() {
            @Override
            public void onSuccess() {
                requestAd(unit_id);
            }

            @Override
            public void onFail(String msg) {
                requestAd(unit_id);
            }
        });
    }

    public void requestAd(String unit_id) {
        // Requests a single ad for the unit.
        adLoader.loadNative(unit_id, 1, new NativeAdLoader.NativeLoadListener() {
            @Override
            public void onClick(Campaign mCampaign) {
                EventTracker.trackEvent(context, EventTracker.pageShortcutClean, EventTracker.eventClick, "广告");

                // Clicking the ad closes this activity without a transition animation.
                finish();
                overridePendingTransition(-1, -1);
            }

            @Override
            public void onError(String msg) {
                // Marking both flags makes the handler auto-dismiss the card instead of waiting.
                adFinished = true;
                adFailed = true;
            }

            @Override
            public void onLoaded(List<Campaign> list, int templateType) {
                if (list != null && list.size() > 0) {
                    EventTracker.trackEvent(context, EventTracker.pageShortcutClean, EventTracker.eventShow, "广告");

                    Random random = new Random();
                    // One campaign is picked at random from the returned list.
                    Campaign mCampaign = list.get(random.nextInt(list.size()));
                    bindCampaign(mCampaign);
                } else {
                    // An empty or null list is treated like an error.
                    adFailed = true;
                    adFinished = true;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(-1, -1);
        // Forwards straight to UnlockBoostActivity with show_ad set. finish() follows within
        // onCreate, so this activity closes right after forwarding.
        Intent intent = new Intent(context, UnlockBoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_ad", true);
        context.startActivity(intent);
        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
        // Cancels a pending auto-dismiss so that dismiss() does not run after destruction.
        handler.removeMessages(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; it closes the card only when canDismiss is set, and otherwise
        // does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canDismiss) {
                    dismiss();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
