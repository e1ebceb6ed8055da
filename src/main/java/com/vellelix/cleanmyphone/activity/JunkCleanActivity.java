/*
 * Scans storage and running processes for removable items, shows them in five expandable groups,
 * and then deletes the checked files or kills the checked packages. initViews builds the cache,
 * APK, junk, ad and process groups in that order and starts four scan threads. The APK scan starts
 * the residual scan only when it ends, because that scan reads the log and tmp paths the APK walk
 * collects. Every scan adds to the shared totalSize and selectedSize counters, reports progress to
 * uiHandler, and hands its finished group to the adapter through a handler bound to the main
 * looper. When no group is still scanning, empty groups are dropped and the clean button is
 * enabled. Pressing it starts CleanAnimator, which deletes on its own thread while animations play
 * and a native ad loads for the result screen.
 */
package com.vellelix.cleanmyphone.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.MainCleanActivity;
import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.adapter.AdListAdapter;
import com.vellelix.cleanmyphone.application.MyApplication;
import com.vellelix.cleanmyphone.base.BaseFragmentActivity;
import com.vellelix.cleanmyphone.base.BasePinnedExpandableListAdapter;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.dialog.JunkFileDialog;
import com.vellelix.cleanmyphone.model.FileEntry;
import com.vellelix.cleanmyphone.model.FileItem;
import com.vellelix.cleanmyphone.model.ProcessGroup;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.model.ScanConfig;
import com.vellelix.cleanmyphone.model.WhiteProcess;
import com.vellelix.cleanmyphone.utils.AppUtils;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.CacheLoader;
import com.vellelix.cleanmyphone.utils.CleanTimeUtils;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.FileUtils;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.MemoryUtils;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.utils.StorageUtils;
import com.vellelix.cleanmyphone.utils.ToastUtils;
import com.vellelix.cleanmyphone.view.NoScrollListView;
import com.vellelix.cleanmyphone.view.PinnedHeaderExpandableListView;
import com.vellelix.cleanmyphone.view.RippleView;
import com.vellelix.cleanmyphone.view.ShineTextView;
import com.vellelix.cleanmyphone.view.SizeTextView;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The activity is its own click listener only for the clean button, which initViews wires up. The
 * fields below are written both by the main thread and by the scan threads started from initViews.
 */
public class JunkCleanActivity extends BaseFragmentActivity implements OnClickListener {

    /**
     * Read from the from_notify intent extra in onCreate. When it is true, finish also opens
     * MainCleanActivity, so leaving this screen lands on the main screen.
     */
    private boolean fromNotify;

    /**
     * Disabled from initViews until uiHandler sees every group finish, and disabled again while a
     * clean runs, so a clean cannot start in the middle of a scan.
     */
    private FrameLayout cleanButton;

    /**
     * Size readout block. It is made visible only when the finished scan found a non-zero total;
     * otherwise the empty result is shown instead.
     */
    private View dataLayout;

    /**
     * Plays the press effect over the clean button. The actual clean is started from its end
     * callback, so nothing is deleted until the ripple has finished.
     */
    private RippleView rippleView;

    /**
     * Number part of a formatted size. The unit part goes to memoryUnitText, and both come from
     * one SizeFormatter.formatSize string split on "##".
     */
    private TextView scanSizeText;
    private TextView memoryUnitText;

    /**
     * Shows the name being scanned while the scan runs, and after the scan the formatted total
     * through the scan_size string.
     */
    private TextView scanResultText;
    private ProgressBar scanProgress;

    private PinnedHeaderExpandableListView junkList;

    /**
     * Backs junkList. Positions 0 to 4 are cache, APK, junk, ad and process until uiHandler
     * removes the groups that found nothing.
     */
    private JunkExpandableAdapter junkAdapter;

    /**
     * scanPanel holds the scan readout and resultPanel the clean result. startClean and
     * showEmptyResult swap between the two.
     */
    private LinearLayout scanPanel;
    private View resultPanel;
    /**
     * resultImage is shaken during the clean, and cleanStar and the two lines are animated after
     * the shake ends.
     */
    private ImageView resultImage;
    private SizeTextView cleanResultSize;
    private TextView cleanResultText;
    private ImageView cleanStar, leftLine, rightLine;

    /**
     * Absolute paths the user excluded, read in onCreate. The file scans skip any path it
     * contains, and the APK tests drop every archive while it is null.
     */
    private ArrayList<String> whiteList;

    /**
     * Set in onDestroy. The scan loops and the recursive walk test it, so they stop early and
     * deliver whatever they found so far.
     */
    private boolean destroyed;

    /**
     * Sum in bytes of every found row, process memory included. Each scan thread adds to it, and
     * removals subtract from it; the clean button tests it before starting.
     */
    private long totalSize;
    /**
     * Sum of the sizes of the checked rows. Scans add checked rows, check changes add or subtract,
     * and after the scan it becomes the headline number.
     */
    private long selectedSize;

    /**
     * Each scan's share of the progress bar, from 0 to 20. The five shares add up to the bar
     * maximum of 100 that initViews sets.
     */
    private int cacheProgress, apkProgress, junkProgress, residualProgress, processProgress;

    /**
     * Set by uiHandler once every group has finished. getGroupView enables the group checkboxes
     * only after this, so whole-group toggles cannot run mid-scan.
     */
    private boolean scanDone;

    private View adLayout, singleAdLayout;
    private ImageView adImage, adIcon;
    private TextView adTitle, adContent;
    private ShineTextView adClickText;

    private View rootLayout, resultLayout;
    private ListView adListView;

    private NativeAdLoader adLoader;
    /**
     * adLoaded means the ad attempt has ended and adFailed tells whether it failed. CleanAnimator
     * waits on adLoaded and shows the ad only when it loaded without failing. animating blocks the
     * back key while the ad is pending or sliding in.
     */
    private boolean adLoaded, adFailed, preferLargeAd, animating;

    /**
     * Time of the last progress update that uiHandler case 0 accepted. It throttles those updates
     * to one every 200 ms.
     */
    private long lastUpdateTime = 0;

    /**
     * Row keys read through WhitelistDao.getCacheApps in initViews. A found row whose key is
     * listed starts unchecked and is left out of selectedSize.
     */
    private ArrayList<String> ignoredNames = new ArrayList<String>();

    /**
     * Find ad views.
     */
    private void findAdViews() {
        // Bound once from initViews. loadAdCampaigns later fills these views when a single ad
        // arrives, or shows adListView when several arrive.
        resultLayout = findViewById(R.id.ll_result_layout);
        adLayout = findViewById(R.id.ll_ad);
        singleAdLayout = findViewById(R.id.ad_single_layout);
        adListView = findViewById(R.id.lv_ad);
        adImage = findViewById(R.id.iv_image);
        adIcon = findViewById(R.id.iv_icon);
        adTitle = findViewById(R.id.tv_title);
        adContent = findViewById(R.id.tv_content);
        adClickText = findViewById(R.id.tv_click);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vellelix.cleanmyphone.base.BaseFragmentActivity#initViews()
     */
    @Override
    public void initViews() {
        DebugLog.logError(currentPageName, "initViewAndEvent");
        
        rootLayout = findViewById(R.id.root_layout);
        cleanButton = findViewById(R.id.fl_clean_junk_bt);
        // Stays disabled until uiHandler case 2 finds that no group is still scanning.
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(this);
        dataLayout = findViewById(R.id.ll_data);
        rippleView = findViewById(R.id.ripple_view);
        scanSizeText = findViewById(R.id.tv_scan_size);
        memoryUnitText = findViewById(R.id.tv_memory_unit);
        scanResultText = findViewById(R.id.tv_scan_result);
        scanPanel = findViewById(R.id.ll_scan);
        resultPanel = findViewById(R.id.ll_result);

        resultImage = findViewById(R.id.iv_clean_result);
        cleanStar = findViewById(R.id.iv_clean_star);
        leftLine = findViewById(R.id.iv_clean_left_line);
        rightLine = findViewById(R.id.iv_clean_right_line);
        cleanResultSize = findViewById(R.id.tv_clean_result_1);
        cleanResultText = findViewById(R.id.tv_clean_result_2);
        scanProgress = findViewById(R.id.pb_scan);
        // Five scans each contribute up to 20, so a full bar means every scan has reported its
        // final share.
        scanProgress.setMax(100);

        junkList = findViewById(R.id.lv_junk);
        // The order of these five groups fixes positions 0 to 4. Each scan thread reads its group
        // with getGroup and writes it back with setGroup and setChildren at that index, and
        // CleanAnimator finds them again by these display names.
        ArrayList<ScanConfig> groups = new ArrayList<ScanConfig>();
        ScanConfig group = new ScanConfig();
        group.name = getString(R.string.clean_cache);
        group.iconRes = R.drawable.icon_clean_cache;
        groups.add(group);

        group = new ScanConfig();
        group.name = getString(R.string.clean_apk);
        group.iconRes = R.drawable.icon_clean_apk;
        groups.add(group);

        group = new ScanConfig();
        group.name = getString(R.string.clean_junk);
        group.iconRes = R.drawable.icon_clean_junkfile;
        groups.add(group);

        group = new ScanConfig();
        group.name = getString(R.string.clean_ad);
        group.iconRes = R.drawable.icon_clean_ad;
        groups.add(group);

        group = new ScanConfig();
        group.name = getString(R.string.clean_process);
        group.iconRes = R.drawable.icon_clean_process;
        groups.add(group);

        // One empty child list per group, so positions exist before any scan reports. Each is
        // replaced by setChildren when its scan ends.
        ArrayList<ArrayList<ProcessGroup>> children = new ArrayList<ArrayList<ProcessGroup>>();
        for (int i = 0; i < 5; i++) {
            children.add(new ArrayList<ProcessGroup>());
        }
        junkAdapter = new JunkExpandableAdapter(groups, children);
        junkList.setAdapter(junkAdapter);
        // The list ignores touches until the scan has finished and uiHandler enables it.
        junkList.setEnabled(false);
        // Loaded before the threads start, because each scan reads ignoredNames to decide whether
        // a found row starts checked.
        ignoredNames = WhitelistDao.getInstance().getCacheApps(context);

        // The scan threads are constructed here on the main thread. The Handler each one creates
        // in a field initializer therefore binds to the main looper, and its handleMessage may
        // touch views and the adapter.
        CacheScanThread cacheScanThread = new CacheScanThread();
        cacheScanThread.start();

        // The APK scan fills logFiles and tmpFiles as it walks, and its handler starts the
        // residual scan that needs them.
        ApkScanThread apkScanThread = new ApkScanThread();
        apkScanThread.start();

        PackageResidueScanThread packageResidueScanThread = new PackageResidueScanThread();
        packageResidueScanThread.start();

        // The process scan reads running processes and services rather than files, and fills group
        // 4.
        ProcessScanThread processScanThread = new ProcessScanThread();
        processScanThread.start();

        findAdViews();
        // Preloads ads before any clean starts. loadAdCampaigns, called when the clean button is
        // pressed, makes the request that fills the result screen.
        loadAd("YOUR_AD_UNIT_ID");
    }

    /**
     * Paths of .log and .tmp files met during the APK walk. ResidualScanThread, started after that
     * walk, turns each non-empty list into one built-in row and uses the list itself as the row's
     * paths.
     */
    private ArrayList<String> logFiles = new ArrayList<String>();
    private ArrayList<String> tmpFiles = new ArrayList<String>();

    public void loadAd(String unitId) {
        // The loader is created lazily. loadAdCampaigns reuses the same instance, and onDestroy
        // releases it.
        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);

        }
        // Asks for 6 ads when preferLargeAd is set, otherwise for 1.
        adLoader.preload(unitId, preferLargeAd ? 6 : 1);
    }

    /**
     * Scans installed packages for cache. It builds one row for the system cache, holding each
     * app's reported cache size, and one row per app whose listed cache paths exist on a storage
     * root. The results become group 0.
     */
    class CacheScanThread extends Thread {

        /**
         * True while a getPackageSizeInfo callback is outstanding. The observer clears it, and so
         * does the catch block when the reflective call fails.
         */
        private volatile boolean waitingForStats;

        /**
         * Rows for group 0. The system cache row is inserted at index 0 at the end of run, after
         * the other rows are sorted.
         */
        private ArrayList<ProcessGroup> cacheItems = new ArrayList<ProcessGroup>();

        /**
         * Bound to the main looper because the thread object is built in initViews. Case 0 is sent
         * once, at the end of run, and publishes the finished group.
         */
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    junkAdapter.setGroup(0, group);
                    junkAdapter.setChildren(0, cacheItems);
                    junkAdapter.updateGroupCheckBox(cacheItems, 0);
                    cacheProgress = 20;
                    group.scanning = false;
                    // Message 1 refreshes the size and progress readout, and message 2 makes
                    // uiHandler check whether every group has finished.
                    uiHandler.sendEmptyMessage(1);
                    uiHandler.sendEmptyMessage(2);
                    break;
                }
            }
        };

        /**
         * Group 0 as built in initViews. run adds sizes to it on this thread, and the handler
         * writes it back with setGroup.
         */
        private ScanConfig group = (ScanConfig) junkAdapter.getGroup(0);

        /**
         * Aggregate row for the system cache. Its sub-items are one FileItem per app with a
         * non-zero cache size, and its size is their sum.
         */
        private ProcessGroup systemCacheItem = new ProcessGroup();

        private String internalCacheDir;
        private String externalCacheDir;

        private boolean hasExternal;

        public CacheScanThread() {
            systemCacheItem.name = getString(R.string.clean_system_cache);
            systemCacheItem.icon = context.getResources().getDrawable(R.drawable.icon_system_cache);
            systemCacheItem.checked = true;
            // The two storage roots that relative cache paths are resolved against. A non-empty SD
            // card path turns on the second pass over the external root.
            internalCacheDir = StorageUtils.getExternalStoragePath();
            externalCacheDir = StorageUtils.getSdCardPath(context);
            if (!TextUtils.isEmpty(externalCacheDir)) {
                hasExternal = true;
            }
        }

        @Override
        public void run() {
            super.run();

            PackageManager pm = getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            int pacakgeCount = packages.size();
            // With no packages, cacheItems stays empty, and only the final sort and the message to
            // the handler run.
            if (packages.size() > 0) {
                int count = packages.size();
                ArrayList<FileItem> systemItems = new ArrayList<FileItem>();
                HashMap<String, ArrayList<FileEntry>> groups = new HashMap<String, ArrayList<FileEntry>>();
                // Copies the app-group table so the lookups below work on a private map.
                groups.putAll(MyApplication.getInstance().getAppGroups());
                // Stops early once the activity is destroyed. The rows found so far are still
                // sorted and delivered below.
                for (int i = 0; i < count && !destroyed; i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if (packageInfo == null)
                        continue;
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Skips null entries, this activity's own package and packages without a
                    // source APK path.
                    if (appInfo == null
                            || appInfo.packageName.equals(getPackageName())
                            || appInfo.sourceDir == null) {
                        continue;
                    }
                    // The flag test lets through updated system packages and packages without
                    // FLAG_SYSTEM. A package that has FLAG_SYSTEM and was never updated is
                    // skipped.
                    boolean isSystemApp = false;
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        isSystemApp = true;
                    } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        isSystemApp = true;
                    }
                    if (!isSystemApp)
                        continue;
                    final FileItem fileItem = new FileItem();
                    fileItem.name = appInfo.loadLabel(pm).toString();
                    Bundle data = new Bundle();
                    data.putString("name", fileItem.name);
                    // Progress counts package positions, skipped ones included. With 50 packages,
                    // the 25th (i = 24) gives 25 * 20 / 50 = 10.
                    cacheProgress = (i + 1) * 20 / pacakgeCount;
                    Message message = new Message();
                    message.what = 0;
                    message.setData(data);
                    uiHandler.sendMessage(message);
                    // For system cache entries, path holds the package name. JunkCacheAdapter uses
                    // a non-empty path to open that app's settings instead of deleting files.
                    fileItem.path = appInfo.packageName;
                    // Cache sizes are queried only while the system cache row is due for cleaning
                    // by CleanTimeUtils.
                    if (CleanTimeUtils.isCacheCleanDue(context, systemCacheItem.name)) {
                        waitingForStats = true;
                        try {
                            final CountDownLatch latch = new CountDownLatch(1);
                            // getPackageSizeInfo is reached by reflection. Its observer answers on
                            // another thread, and the latch blocks this scan thread until the
                            // answer arrives, so each app is measured in turn.
                            Method method = pm.getClass().getMethod("getPackageSizeInfo",
                                    String.class, IPackageStatsObserver.class);
                            method.invoke(pm, fileItem.path, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    if (pStats != null) {
                                        // Adds the cache the app keeps on internal and external
                                        // storage, in bytes. A null stats object leaves the size
                                        // at its starting value.
                                        fileItem.size = pStats.cacheSize + pStats.externalCacheSize;
                                    }
                                    latch.countDown();
                                    waitingForStats = false;
                                }

                            });
                            latch.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // No callback comes after a failed call.
                            waitingForStats = false;
                        }
                        // The observer opens the latch before it clears waitingForStats. This
                        // short wait covers the gap between those two lines.
                        while (waitingForStats) {
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only apps that report some cache become sub-items of the system cache row.
                    // Each one adds to that row, to group 0 and to totalSize.
                    if (fileItem.size > 0
                            && CleanTimeUtils.isCacheCleanDue(context, systemCacheItem.name)) {
                        fileItem.icon = appInfo.loadIcon(pm);
                        fileItem.sizeText = SizeFormatter.formatSizeShort(fileItem.size);
                        systemCacheItem.size += fileItem.size;
                        group.size += fileItem.size;
                        totalSize += fileItem.size;
                        systemItems.add(fileItem);
                        uiHandler.sendEmptyMessage(1);
                    }
                    // Skips the file-based cache of this app when its label is not due for
                    // cleaning.
                    if (!CleanTimeUtils.isCacheCleanDue(context, fileItem.name)) {
                        continue;
                    }
                    // The table entries listed for this package name. When there are none, the app
                    // has no known cache paths and no app row is made.
                    ArrayList<FileEntry> list = groups.get(appInfo.packageName);
                    if (list != null && list.size() > 0) {
                        ProcessGroup group = new ProcessGroup();
                        ArrayList<FileItem> items = new ArrayList<FileItem>();
                        for (int j = 0; j < list.size(); j++) {
                            FileEntry info = list.get(j);
                            // A fileName containing "<<<" is handed to
                            // CacheLoader.matchFilesByPattern, together with a storage root and
                            // whiteList. Any other fileName is treated as one path relative to
                            // each root.
                            if (info.fileName.contains("<<<")) {
                                // find files
                                ArrayList<String> matches = CacheLoader.matchFilesByPattern(
                                        internalCacheDir, info.fileName, whiteList);
                                if (matches.size() > 0) {
                                    // One FileItem per root holds all the matches there, sized by
                                    // their combined total. A total of zero adds nothing.
                                    long cacheSize = FileUtils.totalSize(matches);
                                    if (cacheSize > 0) {
                                        FileItem item = new FileItem();
                                        item.name = info.appName;
                                        item.packageName = fileItem.name;
                                        item.paths.addAll(matches);
                                        item.iconRes = R.drawable.icon_cache;
                                        item.size = cacheSize;
                                        item.sizeText = SizeFormatter.formatSizeShort(item.size);
                                        group.size += item.size;
                                        group.paths.addAll(matches);
                                        items.add(item);
                                    }
                                }
                                // The same pattern is matched against the SD card root only when
                                // that root exists.
                                if (hasExternal) {
                                    matches = CacheLoader.matchFilesByPattern(externalCacheDir,
                                            info.fileName, whiteList);
                                    if (matches.size() > 0) {
                                        long cacheSize = FileUtils.totalSize(matches);
                                        if (cacheSize > 0) {
                                            FileItem item = new FileItem();
                                            item.name = info.appName;
                                            item.packageName = fileItem.name;
                                            item.paths.addAll(matches);
                                            item.iconRes = R.drawable.icon_cache;
                                            item.size = cacheSize;
                                            item.sizeText = SizeFormatter.formatSizeShort(item.size);
                                            group.size += item.size;
                                            group.paths.addAll(matches);
                                            items.add(item);
                                        }
                                    }
                                }
                            } else {
                                // one file
                                if (whiteList != null
                                        && !whiteList.contains(new File(internalCacheDir,
                                                info.fileName).getAbsolutePath())
                                        && new File(internalCacheDir, info.fileName).exists()) {
                                    // A single path counts only when whiteList is non-null, the
                                    // absolute path is not in it and the file exists. An empty
                                    // result adds no item.
                                    long cacheSize = FileUtils.calculateSize(new File(
                                            internalCacheDir, info.fileName));
                                    if (cacheSize > 0) {
                                        FileItem item = new FileItem();
                                        item.name = info.appName;
                                        item.packageName = fileItem.name;
                                        item.paths.add(new File(internalCacheDir, info.fileName)
                                                .getAbsolutePath());
                                        item.iconRes = R.drawable.icon_cache;
                                        item.size = cacheSize;
                                        item.sizeText = SizeFormatter.formatSizeShort(item.size);
                                        group.size += item.size;
                                        group.paths.add(new File(internalCacheDir, info.fileName)
                                                .getAbsolutePath());
                                        items.add(item);
                                    }
                                }
                                // Applies the same test against the SD card root, which yields a
                                // second item when content is found there as well.
                                if (hasExternal
                                        && whiteList != null
                                        && !whiteList.contains(new File(externalCacheDir,
                                                info.fileName).getAbsolutePath())
                                        && new File(externalCacheDir, info.fileName).exists()) {
                                    long cacheSize = FileUtils.calculateSize(new File(
                                            externalCacheDir, info.fileName));
                                    if (cacheSize > 0) {
                                        FileItem item = new FileItem();
                                        item.packageName = fileItem.name;
                                        item.name = info.appName;
                                        item.paths.add(new File(externalCacheDir, info.fileName)
                                                .getAbsolutePath());
                                        item.iconRes = R.drawable.icon_cache;
                                        item.size = cacheSize;
                                        item.sizeText = SizeFormatter.formatSizeShort(item.size);
                                        group.size += item.size;
                                        group.paths.add(new File(externalCacheDir, info.fileName)
                                                .getAbsolutePath());
                                        items.add(item);
                                    }
                                }

                            }
                        }
                        // An app row appears only when at least one of its paths had content. Its
                        // sub-items are sorted by FileItem's own ordering.
                        if (items.size() > 0) {
                            Collections.sort(items);
                            group.sizeText = SizeFormatter.formatSizeShort(group.size);
                            group.name = fileItem.name;
                            group.packageName = appInfo.packageName;
                            group.icon = appInfo.loadIcon(pm);
                            group.items = items;
                            // The row key is the package name. Unchecking the row in the list
                            // therefore passes the package name to the ignore list.
                            if (ignoredNames.contains(group.packageName)) {
                                group.checked = false;
                            } else {
                                group.checked = true;
                                selectedSize += group.size;
                            }
                            cacheItems.add(group);
                            totalSize += group.size;
                            // this.group is group 0. Inside this block the local group names the
                            // app row.
                            this.group.size += group.size;
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                }
                // Finishes the system cache row only while it is due. Otherwise the row is never
                // added to cacheItems.
                if (CleanTimeUtils.isCacheCleanDue(context, systemCacheItem.name)) {
                    systemCacheItem.sizeText = SizeFormatter.formatSizeShort(systemCacheItem.size);
                    Collections.sort(systemItems);
                    systemCacheItem.items = systemItems;
                    // The system row's key is its display name, so the ignore list stores that
                    // name for it.
                    systemCacheItem.packageName = systemCacheItem.name;
                    if (ignoredNames.contains(systemCacheItem.packageName)) {
                        systemCacheItem.checked = false;
                    } else {
                        systemCacheItem.checked = true;
                        selectedSize += systemCacheItem.size;
                    }
                }
            }
            // Sorting happens before the system row is inserted. That keeps the system row at
            // index 0, where CleanAnimator looks for it by name.
            Collections.sort(cacheItems);
            if (CleanTimeUtils.isCacheCleanDue(context, systemCacheItem.name)) {
                cacheItems.add(0, systemCacheItem);
            }
            group.sizeText = SizeFormatter.formatSizeShort(group.size);
            // Hands the finished rows to the main-thread handler, which installs them in the
            // adapter.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Walks both storage roots for .apk files worth offering, and collects .log and .tmp paths on
     * the way. The APK rows become group 1.
     */
    class ApkScanThread extends Thread {

        /**
         * Folder names from MyApplication.getWhiteList. Each one is scanned under each root before
         * that root's full walk.
         */
        private ArrayList<String> packageNames;

        private ArrayList<ProcessGroup> items = new ArrayList<ProcessGroup>();

        /**
         * Archive paths that are skipped in addition to those in whiteList.
         */
        private ArrayList<String> ignoredPaths = new ArrayList<String>();

        private ScanConfig group = (ScanConfig) junkAdapter.getGroup(1);

        private String internalDir = StorageUtils.getExternalStoragePath();
        private String externalDir = StorageUtils.getSdCardPath(context);

        private boolean hasExternal;

        public ApkScanThread() {
            if (!TextUtils.isEmpty(externalDir)) {
                hasExternal = true;
            }
        }

        /**
         * Runs on the main thread. It starts ResidualScanThread only now, because that scan reads
         * the logFiles and tmpFiles this walk filled. It sends no message 2, because the residual
         * scan's handler sends one for both.
         */
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    junkAdapter.setGroup(1, group);
                    junkAdapter.setChildren(1, items);
                    junkAdapter.updateGroupCheckBox(items, 1);
                    apkProgress = 20;
                    uiHandler.sendEmptyMessage(1);
                    ResidualScanThread residualScanThread = new ResidualScanThread();
                    residualScanThread.start();
                    break;
                }
            }
        };

        /**
         * Looks at the entries directly inside temp without recursing. It returns at once when the
         * activity is destroyed or the folder is unreadable or empty, since listFiles gives null
         * or nothing then.
         */
        public void scanFolder(File temp) {
            if (destroyed)
                return;
            File[] files = temp.listFiles();
            if (files == null || files.length == 0)
                return;
            for (File file : files) {
                if (destroyed)
                    return;
                String path = temp.getName();
                if (path == null || path.length() == 0)
                    continue;
                if (path.endsWith(".apk")) {
                    if (whiteList == null || whiteList.contains(temp.getAbsolutePath())
                            || ignoredPaths.contains(temp.getAbsolutePath())) {
                        continue;
                    }
                    ProcessGroup item = new ProcessGroup();
                    item.apkPath = temp.getAbsolutePath();
                    boolean offered = parseApkInfo(item);
                    if (offered && CleanTimeUtils.isApkCleanDue(context, item.name)) {
                        item.sizeText = SizeFormatter.formatSizeShort(item.size);
                        item.paths.add(item.apkPath);
                        item.packageName = item.apkPath;
                        group.size += item.size;

                        if (ignoredNames.contains(item.packageName)) {
                            item.checked = false;
                        } else {
                            item.checked = true;
                            selectedSize += item.size;
                        }
                        items.add(item);
                        totalSize += item.size;
                        uiHandler.sendEmptyMessage(1);
                    }
                } else if (path.toLowerCase().endsWith(".log")) {
                    logFiles.add(temp.getAbsolutePath());
                } else if (path.toLowerCase().endsWith(".tmp")) {
                    tmpFiles.add(temp.getAbsolutePath());
                }
            }
        }

        /**
         * Reads an archive's size, label, icon and version through the hidden PackageParser and
         * AssetManager APIs by reflection, and returns whether the archive should be offered. An
         * exception anywhere leaves the result false, but the size recorded first is kept.
         */
        public boolean parseApkInfo(ProcessGroup item) {
            String apkPath = item.apkPath;
            boolean result = false;
            File apkFile = new File(apkPath);
            if (apkFile != null && apkFile.exists()) {
                // The size is recorded before parsing. A missing file returns false at once, and
                // no reflection is attempted.
                item.size = apkFile.length();
                item.sizeText = SizeFormatter.formatSizeShort(item.size);
            } else {
                return false;
            }

            try {
                // Each reflective step tries one signature and falls back to another. An exception
                // thrown by the fallback ends in the outer catch, which returns false.
                Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
                Object pkgParser = null;
                try {
                    Constructor<?> constructor = pkgParserCls.getConstructor(String.class);
                    pkgParser = constructor.newInstance(apkPath);
                } catch (Exception e) {
                    Constructor<?> constructor = pkgParserCls.getConstructor();
                    pkgParser = constructor.newInstance();
                }
                if (pkgParser == null)
                    return false;
                Object pkgParserPkg = null;
                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    metrics.setToDefaults();
                    Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod(
                            "parsePackage", new Class<?>[] {
                                    File.class, java.lang.String.class, DisplayMetrics.class,
                                    int.class
                            });
                    pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, new File(apkPath),
                            apkPath, metrics, 0);

                } catch (Exception e) {
                    Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod(
                            "parsePackage", new Class<?>[] {
                                    File.class, int.class
                            });

                    pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, new File(apkPath), 0);
                }

                if (pkgParserPkg == null)
                    return false;
                // The parsed package's applicationInfo field supplies the icon and label resource
                // ids and the package name. A null field means there is nothing to show.
                Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
                if (appInfoFld.get(pkgParserPkg) == null) {
                    return false;
                }
                ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);

                // A fresh AssetManager pointed at the archive lets a Resources object read the
                // archive's own icon and label. They are resolved with this device's display
                // metrics and configuration.
                Class<?> assMgrCls = Class.forName("android.content.res.AssetManager");
                Object assetMgr = assMgrCls.newInstance();
                Method assMgr_addAssetPathMtd = assMgrCls.getDeclaredMethod("addAssetPath",
                        new Class<?>[] {
                            String.class
                        });
                assMgr_addAssetPathMtd.invoke(assetMgr, apkPath);
                Resources res = null;
                Class<Resources> resCls = Resources.class;
                Constructor<Resources> resCons = resCls.getConstructor(
                        new Class<?>[] {
                                assetMgr.getClass(),
                                context.getResources().getDisplayMetrics().getClass(),
                                context.getResources().getConfiguration().getClass()
                        });
                res = resCons.newInstance(new Object[] {
                        assetMgr, context.getResources().getDisplayMetrics(),
                        context.getResources().getConfiguration()
                });
                if (info != null) {
                    // 获取程序图标
                    if (info.icon != 0) {
                        Drawable icon = res.getDrawable(info.icon);
                        item.icon = icon;
                    }
                    // 获取程序名称
                    if (info.labelRes != 0) {
                        String labelName = (String) res.getText(info.labelRes);
                        item.name = labelName;
                    } else {
                        // Without a label resource, the file name minus its extension is used, so
                        // game.apk gives game.
                        String fileName = apkFile.getName();
                        item.name = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    // Set to the archive's package name for the installed-package lookup below.
                    // Callers later overwrite packageName with the file path.
                    item.packageName = info.packageName;
                    PackageManager mPackageManager = context.getPackageManager();
                    // The version name and code come from the public archive API. When it returns
                    // null, the item keeps whatever values it had.
                    PackageInfo packageArchiveInfo = mPackageManager.getPackageArchiveInfo(apkPath,
                            PackageManager.GET_ACTIVITIES);
                    if (packageArchiveInfo != null) {
                        String versionName = packageArchiveInfo.versionName;
                        item.versionName = versionName;
                        int versionCode = packageArchiveInfo.versionCode;
                        item.versionCode = versionCode;
                    }
                    PackageInfo packageInfo = null;
                    try {
                        // A NameNotFoundException leaves packageInfo null, which counts as not
                        // installed, and the archive is then offered.
                        packageInfo = mPackageManager.getPackageInfo(item.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    if (packageInfo != null) {
                        // The archive is offered for cleaning when its package is not installed,
                        // or when its versionCode is not newer than the installed one. With 120
                        // installed, an APK at 118 or 120 is listed and one at 130 is not.
                        // item.versionCode is the archive's, read just above.
                        result = item.versionCode <= packageInfo.versionCode;
                    } else {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 扫描APK和文件
         * 
         * @param f
         */
        public void scanTree(File f) {
            // Walks f depth-first and returns early once the activity is destroyed, so a long walk
            // ends soon after the screen closes.
            if (destroyed)
                return;
            // Hidden files are skipped, but hidden directories are still entered by the branch
            // below.
            if (f.isFile() && !f.isHidden()) {
                String path = f.getName();
                if (path == null || path.length() == 0)
                    return;
                if (path.endsWith(".apk")) {
                    // A null whiteList drops every archive. A path found in whiteList or
                    // ignoredPaths drops only that file.
                    if (whiteList == null || whiteList.contains(f.getAbsolutePath())
                            || ignoredPaths.contains(f.getAbsolutePath())) {
                        return;
                    }
                    boolean offered;
                    ProcessGroup item = new ProcessGroup();
                    item.apkPath = f.getAbsolutePath();
                    // parseApkInfo fills the size, name, icon and versions. The item is listed
                    // only when it returns true and CleanTimeUtils says the archive's name is due.
                    offered = parseApkInfo(item);
                    if (offered && CleanTimeUtils.isApkCleanDue(context, item.name)) {
                        item.sizeText = SizeFormatter.formatSizeShort(item.size);
                        item.paths.add(item.apkPath);
                        // The row key becomes the archive path, so unchecking or ignoring the row
                        // is remembered per file rather than per package.
                        item.packageName = item.apkPath;
                        group.size += item.size;

                        if (ignoredNames.contains(item.packageName)) {
                            item.checked = false;
                        } else {
                            item.checked = true;
                            selectedSize += item.size;
                        }
                        items.add(item);
                        totalSize += item.size;
                        uiHandler.sendEmptyMessage(1);
                    }
                } else if (path.toLowerCase().endsWith(".log")) {
                    logFiles.add(f.getAbsolutePath());
                } else if (path.toLowerCase().endsWith(".tmp")) {
                    tmpFiles.add(f.getAbsolutePath());
                }
            } else if (f.isDirectory()) {
                // Skips excluded folders. With a root R, the folder R/LOST.DIR matches because R +
                // "/LOST.DIR/" equals its absolute path plus a trailing slash.
                for (String p : excludedPaths) {
                    if ((internalDir + p).equals(f.getAbsolutePath() + "/")) {
                        return;
                    }
                }
                if (hasExternal) {
                    for (String p : excludedPaths) {
                        if ((externalDir + p).equals(f.getAbsolutePath() + "/")) {
                            return;
                        }
                    }
                }
                // An unreadable or empty directory ends this branch.
                File[] childs = f.listFiles();
                if (childs == null || childs.length == 0)
                    return;
                for (File child : childs) {
                    if (destroyed)
                        return;
                    scanTree(child);
                }
            }
        }

        @Override
        public void run() {
            super.run();
            packageNames = new ArrayList<String>();
            // Copies the folder names so this thread iterates its own list.
            packageNames.addAll(MyApplication.getInstance().getWhiteList());
            for (int i = 0; i < packageNames.size(); i++) {
                String string = packageNames.get(i);
                scanFolder(new File(internalDir, string));
                Bundle data = new Bundle();
                data.putString("name", string);
                // During the listed-folder passes, progress is pinned at 5 for the internal root,
                // 10 for the external root and 19 after both walks. The handler then sets the
                // final 20.
                apkProgress = 5;
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                uiHandler.sendMessage(message);
            }
            // After the listed folders, the whole internal root is walked.
            scanTree(new File(internalDir));
            if (hasExternal) {
                for (int i = 0; i < packageNames.size(); i++) {
                    String string = packageNames.get(i);
                    scanFolder(new File(externalDir, string));
                    Bundle data = new Bundle();
                    data.putString("name", string);
                    apkProgress = 10;
                    Message message = new Message();
                    message.what = 0;
                    message.setData(data);
                    uiHandler.sendMessage(message);
                }
                scanTree(new File(externalDir));
            }

            Bundle data = new Bundle();
            data.putString("name", internalDir);
            apkProgress = 19;
            Message message = new Message();
            message.what = 0;
            message.setData(data);
            uiHandler.sendMessage(message);

            // Rows are sorted by ProcessGroup's own ordering before the handler publishes them.
            Collections.sort(items);
            group.sizeText = SizeFormatter.formatSizeShort(group.size);
            group.scanning = false;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Finds leftover data from the cache-group table in MyApplication. It counts only paths that
     * no installed package lists, and puts one row per table key into group 2.
     */
    class PackageResidueScanThread extends Thread {

        private ArrayList<ProcessGroup> items = new ArrayList<ProcessGroup>();

        private ScanConfig group = (ScanConfig) junkAdapter.getGroup(2);

        private String internalDir = StorageUtils.getExternalStoragePath();
        private String externalDir = StorageUtils.getSdCardPath(context);

        private boolean hasExternal;
        private PackageManager pm;

        public PackageResidueScanThread() {
            if (!TextUtils.isEmpty(externalDir)) {
                hasExternal = true;
            }
            // The package manager is taken on the constructing thread and used in run to list
            // installed packages.
            pm = getPackageManager();
        }

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    junkAdapter.setGroup(2, group);
                    junkAdapter.setChildren(2, items);
                    junkAdapter.updateGroupCheckBox(items, 2);
                    // Sets the final share, clears the scanning flag, refreshes the readout and
                    // asks uiHandler whether all groups are done.
                    junkProgress = 20;
                    group.scanning = false;
                    uiHandler.sendEmptyMessage(1);
                    uiHandler.sendEmptyMessage(2);
                    break;
                }
            }
        };

        @Override
        public void run() {
            // Copies the table. Its keys name packages, and each value lists relative paths with
            // an app name.
            HashMap<String, ArrayList<FileEntry>> packages = new HashMap<String, ArrayList<FileEntry>>();
            packages.putAll(MyApplication.getInstance().getCacheGroups());
            // global collects every relative path listed under an installed package, so those
            // paths are never offered as leftovers.
            ArrayList<String> global = new ArrayList<String>();
            ArrayList<String> privatePaths = new ArrayList<String>();
            Set<String> names = packages.keySet();
            int size = names.size();
            int index = 0;
            // First pass: gathers the paths of installed packages. The second pass then keeps only
            // paths listed under packages that are not installed.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                ArrayList<FileEntry> arrayList = packages.get(p.packageName);
                if (arrayList == null)
                    continue;
                for (FileEntry entry : arrayList) {
                    global.add(entry.fileName);
                }
            }
            // Second pass: one candidate row per table key. With 40 keys, the 10th gives 10 * 20 /
            // 40 = 5 for progress. An empty table skips the loop, so a size of 0 is never a
            // divisor.
            for (String name : names) {
                index++;
                ArrayList<FileEntry> list = packages.get(name);
                Bundle data = new Bundle();
                // The first entry's relative path is shown as the name being scanned.
                data.putString("name", list.get(0).fileName);
                junkProgress = index * 20 / size;
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                uiHandler.sendMessage(message);
                // One row collects every existing path of this key across both roots.
                ProcessGroup item = new ProcessGroup();
                item.iconRes = R.drawable.icon_junkfile;
                for (int j = 0; j < list.size(); j++) {
                    FileEntry entry = list.get(j);
                    String filename = entry.fileName;
                    // skip paths that still belong to an installed app
                    if (global.contains(filename)
                            || !CleanTimeUtils.isJunkCleanDue(context, entry.appName)) {
                        continue;
                    }

                    // Checks the internal root first and then the SD card root. Each path must
                    // exist, and must not be in whiteList.
                    if (whiteList != null
                            && !whiteList.contains(new File(internalDir, filename)
                                    .getAbsolutePath())
                            && new File(internalDir, filename).exists()) {
                        String absolutePath = new File(internalDir, filename).getAbsolutePath();
                        // privatePaths records each absolute path already counted, so a path
                        // listed under several package entries adds its size only once.
                        if (!privatePaths.contains(absolutePath)) {
                            long fileSize = FileUtils
                                    .calculateSize(new File(internalDir, filename));
                            if (fileSize > 0) {
                                privatePaths.add(absolutePath);
                                // The row takes the app name of the last entry that had content.
                                item.name = entry.appName;
                                item.size += fileSize;
                                item.paths.add(absolutePath);
                            }
                        }
                    }
                    if (hasExternal
                            && whiteList != null
                            && !whiteList.contains(new File(externalDir, filename)
                                    .getAbsolutePath())
                            && new File(externalDir, filename).exists()) {
                        String absolutePath = new File(externalDir, filename).getAbsolutePath();
                        if (!privatePaths.contains(absolutePath)) {
                            long fileSize = FileUtils
                                    .calculateSize(new File(externalDir, filename));
                            if (fileSize > 0) {
                                privatePaths.add(absolutePath);
                                item.name = entry.appName;
                                item.size += fileSize;
                                item.paths.add(absolutePath);
                            }
                        }
                    }
                }
                // A key with no existing content yields no row.
                if (item.paths.size() > 0) {
                    item.sizeText = SizeFormatter.formatSizeShort(item.size);
                    // The row key is the table key, and it is what the ignore list stores when the
                    // row is unchecked.
                    item.packageName = name;
                    if (ignoredNames.contains(item.packageName)) {
                        item.checked = false;
                    } else {
                        item.checked = true;
                        selectedSize += item.size;
                    }
                    items.add(item);
                    totalSize += item.size;
                    // this.group is group 2. The plain name group in this class refers to the same
                    // field.
                    this.group.size += item.size;
                    uiHandler.sendEmptyMessage(1);
                }

            }
            // Rows are sorted before the group's size text is fixed and the handler publishes the
            // result.
            Collections.sort(items);
            group.sizeText = SizeFormatter.formatSizeShort(group.size);
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Sizes the entries from MyApplication.getCachedItems on both roots. It then adds built-in
     * rows for empty folders, the collected logs and temps, and thumbnails, and the results become
     * group 3.
     */
    class ResidualScanThread extends Thread {

        private ArrayList<ProcessGroup> items = new ArrayList<ProcessGroup>();

        private ScanConfig group = (ScanConfig) junkAdapter.getGroup(3);

        private String internalDir = StorageUtils.getExternalStoragePath();
        private String externalDir = StorageUtils.getSdCardPath(context);

        private boolean hasExternal;

        public ResidualScanThread() {
            if (!TextUtils.isEmpty(externalDir)) {
                hasExternal = true;
            }
        }

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    junkAdapter.setGroup(3, group);
                    junkAdapter.setChildren(3, items);
                    junkAdapter.updateGroupCheckBox(items, 3);
                    residualProgress = 20;
                    // Clears the scanning flag before message 2. This message also stands for the
                    // APK group, which started this thread.
                    group.scanning = false;
                    uiHandler.sendEmptyMessage(1);
                    uiHandler.sendEmptyMessage(2);
                    break;
                }
            }
        };

        @Override
        public void run() {
            ArrayList<FileEntry> fileEntries = new ArrayList<FileEntry>();
            fileEntries.addAll(MyApplication.getInstance().getCachedItems());
            int size = fileEntries.size();
            // With 50 entries, the 26th (i = 25) gives 25 * 16 / 50 = 8. The cap of 16 leaves room
            // for the built-in rows, which set 17 to 20. An empty list skips the loop.
            for (int i = 0; i < fileEntries.size(); i++) {
                FileEntry entry = fileEntries.get(i);
                // An entry is skipped when its app name is not due for this kind of cleaning.
                if (!CleanTimeUtils.isAdCleanDue(context, entry.appName)) {
                    continue;
                }
                Bundle data = new Bundle();
                data.putString("name", entry.appName);
                residualProgress = i * 16 / size;
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                uiHandler.sendMessage(message);
                // Both roots feed one row, and its size is the sum of what exists on each.
                ProcessGroup item = new ProcessGroup();
                item.iconRes = R.drawable.icon_ad;
                item.name = entry.appName;
                if (!whiteList.contains(new File(internalDir, entry.fileName).getAbsolutePath())
                        && new File(internalDir, entry.fileName).exists()) {
                    String absolutePath = new File(internalDir, entry.fileName).getAbsolutePath();
                    long fileSize = FileUtils
                            .calculateSize(new File(absolutePath));
                    if (fileSize > 0) {
                        item.size += fileSize;
                        item.paths.add(absolutePath);
                    }
                }
                if (hasExternal
                        && !whiteList.contains(new File(externalDir, entry.fileName)
                                .getAbsolutePath())
                        && new File(externalDir, entry.fileName).exists()) {
                    String absolutePath = new File(externalDir, entry.fileName).getAbsolutePath();
                    long fileSize = FileUtils
                            .calculateSize(new File(absolutePath));
                    if (fileSize > 0) {
                        item.size += fileSize;
                        item.paths.add(absolutePath);
                    }
                }
                if (item.paths.size() > 0) {
                    item.sizeText = SizeFormatter.formatSizeShort(item.size);
                    // The row key is the entry's app name.
                    item.packageName = item.name;
                    if (ignoredNames.contains(item.packageName)) {
                        item.checked = false;
                    } else {
                        item.checked = true;
                        selectedSize += item.size;
                    }
                    items.add(item);
                    totalSize += item.size;
                    this.group.size += item.size;
                    uiHandler.sendEmptyMessage(1);
                }
            }
            // FileUtils builds the empty-folder row. A null result, or a name that is not due,
            // adds nothing.
            ProcessGroup item = FileUtils.buildEmptyFolderItem(context);
            if (item != null && CleanTimeUtils.isAdCleanDue(context, item.name)) {
                // Built-in rows get no ignore button in the detail dialog. They count toward
                // selectedSize as soon as they are added.
                item.builtIn = true;
                group.size += item.size;
                selectedSize += item.size;
                totalSize += item.size;
                items.add(item);
                Bundle data = new Bundle();
                data.putString("name", item.name);
                residualProgress = 17;
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                uiHandler.sendMessage(message);
            }
            // log
            if (logFiles.size() > 0
                    && CleanTimeUtils.isAdCleanDue(context, context.getString(R.string.clean_log))) {
                // Sizes every collected log path into one built-in row.
                long filesSize = 0;
                for (String string : logFiles) {
                    File file = new File(string);
                    filesSize += FileUtils.calculateSize(file);
                }
                item = new ProcessGroup();
                item.builtIn = true;
                // The row's paths are the logFiles list itself, so cleaning the row deletes
                // exactly the files the APK walk collected.
                item.paths = logFiles;
                item.size = filesSize;
                item.sizeText = SizeFormatter.formatSizeShort(filesSize);
                item.name = context.getString(R.string.clean_log);
                item.iconRes = R.drawable.icon_ad;
                group.size += item.size;
                selectedSize += item.size;
                totalSize += item.size;
                items.add(item);
                Bundle data = new Bundle();
                data.putString("name", item.name);
                // The built-in rows set fixed progress values of 17 to 20 as each one is added.
                residualProgress = 18;
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                uiHandler.sendMessage(message);
            }
            // tmp
            if (tmpFiles.size() > 0
                    && CleanTimeUtils.isAdCleanDue(context, context.getString(R.string.clean_tmp))) {
                long filesSize = 0;
                for (String string : tmpFiles) {
                    File file = new File(string);
                    filesSize += FileUtils.calculateSize(file);
                }
                item = new ProcessGroup();
                item.builtIn = true;
                // As with logs, the row's paths are the tmpFiles list itself.
                item.paths = tmpFiles;
                item.size = filesSize;
                item.sizeText = SizeFormatter.formatSizeShort(filesSize);
                item.name = context.getString(R.string.clean_tmp);
                item.iconRes = R.drawable.icon_ad;
                selectedSize += item.size;
                this.group.size += item.size;
                totalSize += item.size;
                items.add(item);
                Bundle data = new Bundle();
                data.putString("name", item.name);
                residualProgress = 19;
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                uiHandler.sendMessage(message);
            }
            // FileUtils builds the thumbnails row. A null result, or a name that is not due, adds
            // nothing.
            ProcessGroup thumbnailsItem = FileUtils.buildThumbnailsItem(context);
            if (thumbnailsItem != null && CleanTimeUtils.isAdCleanDue(context, thumbnailsItem.name)) {
                thumbnailsItem.builtIn = true;
                group.size += thumbnailsItem.size;
                selectedSize += thumbnailsItem.size;
                totalSize += thumbnailsItem.size;
                items.add(thumbnailsItem);
                Bundle data = new Bundle();
                data.putString("name", thumbnailsItem.name);
                residualProgress = 20;
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                uiHandler.sendMessage(message);
            }
            // The rows are sorted before publishing, so the built-in rows fall into ProcessGroup's
            // ordering with the rest.
            Collections.sort(items);
            group.sizeText = SizeFormatter.formatSizeShort(group.size);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Lists running app processes and services by package and sums their memory. Each package
     * becomes one row carrying all its pids, and the rows form group 4.
     */
    class ProcessScanThread extends Thread {

        /**
         * Pids already handled. A running service whose pid was met earlier is skipped, so its
         * memory is not counted twice.
         */
        private ArrayList<Integer> pidList = new ArrayList<Integer>();
        private ArrayList<ProcessGroup> processItems = new ArrayList<ProcessGroup>();

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    junkAdapter.setGroup(4, processGroup);
                    junkAdapter.setChildren(4, processItems);
                    junkAdapter.updateGroupCheckBox(processItems, 4);
                    processProgress = 20;
                    processGroup.scanning = false;
                    uiHandler.sendEmptyMessage(1);
                    uiHandler.sendEmptyMessage(2);
                    break;
                }
            }
        };

        private ScanConfig processGroup = (ScanConfig) junkAdapter.getGroup(4);

        /**
         * Returns the proportional set size of one process in kilobytes, as reported by
         * ActivityManager.getProcessMemoryInfo.
         */
        private int getProcessPss(ActivityManager manager, int pid) {
            return manager.getProcessMemoryInfo(new int[] {
                pid
            })[0].getTotalPss();
        }

        @Override
        public void run() {
            super.run();

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = getPackageManager();
            List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // At most 100 running services are returned.
            List<RunningServiceInfo> runningServices = am.getRunningServices(100);
            HashMap<String, ProcessInfo> processMap = new HashMap<String, ProcessInfo>();
            List<WhiteProcess> whiteList = WhitelistDao.getInstance().getProcesses(context);
            // Package names in the same order as whiteList, so indexOf finds the matching
            // WhiteProcess and its checked flag.
            ArrayList<String> whiteProcesses = new ArrayList<String>();
            for (WhiteProcess whiteProcess : whiteList) {
                whiteProcesses.add(whiteProcess.packageName);
            }
            // k counts processes plus services. The process loop fills 0 to 10 of this scan's
            // progress and the service loop fills 10 to 20.
            int k = processes.size() + runningServices.size();
            for (int i = 0; i < processes.size() && !destroyed; i++) {
                RunningAppProcessInfo process = processes.get(i);
                if (process.pkgList == null || process.pkgList.length == 0)
                    continue;
                // A process is attributed to the first package in its package list.
                String packageName = process.pkgList[0];
                if (packageName.equals(getPackageName())) {
                    continue;
                }
                // When included is true the package is skipped. For packages that pass the flag
                // test, only a checked whitelist entry skips them. For other packages, skipping is
                // the default, and only an unchecked whitelist entry lets them through.
                boolean included = false;
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                    boolean isSystemApp = false;
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        isSystemApp = true;
                    } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        isSystemApp = true;
                    }
                    if (isSystemApp) {
                        included = whiteProcesses.contains(packageName) ? whiteList.get(
                                whiteProcesses.indexOf(packageName)).checked : false;
                    } else {
                        included = whiteProcesses.contains(packageName) ? whiteList.get(
                                whiteProcesses.indexOf(packageName)).checked : true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package is not marked as skipped here. Its null applicationInfo
                    // still drops it below, after its pid has been recorded.
                    e.printStackTrace();
                    included = false;
                }
                if (included)
                    continue;
                // The pid is recorded even when no row is made for it, so the service loop will
                // not count it again.
                if (!pidList.contains(process.pid)) {
                    pidList.add(process.pid);
                }
                if (applicationInfo == null)
                    continue;
                ProcessInfo item = processMap.get(packageName);
                if (item != null) {
                    // A further process of a package already listed adds its memory and pid to
                    // that row, without a new due check.
                    int processPss = getProcessPss(am, process.pid);
                    // PSS is in kilobytes, and multiplying by 1000 gives a size in bytes like the
                    // file rows use. A reading of 2048 kB gives 2,048,000.
                    int memory = processPss * 1000;
                    totalSize += memory;
                    selectedSize += memory;
                    item.memory += memory;
                    item.sizeText = SizeFormatter.formatSizeShort(item.memory);
                    item.pids.add(process.pid);
                } else if (CleanTimeUtils.isProcessCleanDue(context, packageName)) {
                    item = new ProcessInfo();
                    int processPss = getProcessPss(am, process.pid);
                    item.memory = processPss * 1000;
                    if (item.memory == 0) {
                        continue;
                    }
                    totalSize += item.memory;
                    selectedSize += item.memory;
                    item.packageName = packageName;
                    item.icon = applicationInfo.loadIcon(pm);
                    item.name = applicationInfo.loadLabel(pm).toString();
                    item.sizeText = SizeFormatter.formatSizeShort(item.memory);
                    item.pids.add(process.pid);
                }
                if (item == null)
                    continue;
                Bundle data = new Bundle();
                // With k = 100 and i = 29, this gives 2.
                processProgress = i * 10 / k;
                data.putString("name", item.name);
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                message.obj = item;
                uiHandler.sendMessage(message);
                // Stored by package name, so later processes and services of the same package
                // merge into this row.
                processMap.put(packageName, item);
            }
            for (int i = 0; i < runningServices.size() && !destroyed; i++) {
                RunningServiceInfo runningServiceInfo = runningServices.get(i);
                if (runningServiceInfo.service == null)
                    continue;
                String packageName = runningServiceInfo.service.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                // Services whose process name ends with ":nk_v1" are skipped.
                if (runningServiceInfo.process != null
                        && runningServiceInfo.process.endsWith(":nk_v1")) {
                    continue;
                }
                // Skips this app's own services and any pid already met in either loop.
                if (packageName.equals(getPackageName()) || pidList.contains(runningServiceInfo.pid)) {
                    continue;
                }
                // Here the pid is recorded before the whitelist test.
                pidList.add(runningServiceInfo.pid);
                boolean included = false;
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                    boolean isSystemApp = false;
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        isSystemApp = true;
                    } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        isSystemApp = true;
                    }
                    if (isSystemApp) {
                        included = whiteProcesses.contains(packageName) ? whiteList.get(
                                whiteProcesses.indexOf(packageName)).checked : false;
                    } else {
                        included = whiteProcesses.contains(packageName) ? whiteList.get(
                                whiteProcesses.indexOf(packageName)).checked : true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    included = false;
                }
                if (included)
                    continue;
                if (applicationInfo == null)
                    continue;

                ProcessInfo item = processMap.get(packageName);

                if (item != null) {
                    int processPss = getProcessPss(am, runningServiceInfo.pid);
                    long memory = processPss * 1000;
                    totalSize += memory;
                    selectedSize += memory;
                    item.memory += memory;
                    item.sizeText = SizeFormatter.formatSizeShort(item.memory);

                    item.pids.add(runningServiceInfo.pid);
                } else if (CleanTimeUtils.isProcessCleanDue(context, packageName)) {
                    item = new ProcessInfo();
                    int processPss = getProcessPss(am, runningServiceInfo.pid);
                    item.memory = processPss * 1000;
                    if (item.memory == 0) {
                        continue;
                    }
                    totalSize += item.memory;
                    selectedSize += item.memory;
                    item.packageName = packageName;
                    item.name = applicationInfo.loadLabel(pm).toString();
                    item.icon = applicationInfo.loadIcon(pm);
                    item.sizeText = SizeFormatter.formatSizeShort(item.memory);
                    item.pids.add(runningServiceInfo.pid);
                }
                if (item == null)
                    continue;
                Bundle data = new Bundle();
                // Service progress starts at 10. With k = 100 and i = 50, it gives 15.
                processProgress = i * 10 / k + 10;
                data.putString("name", item.name);
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                message.obj = item;
                uiHandler.sendMessage(message);
                processMap.put(packageName, item);
            }
            Set<String> names = processMap.keySet();
            // The merged per-package records are copied into list rows, with their pids and
            // their summed memory as the size.
            for (String packageName : names) {
                ProcessInfo info = processMap.get(packageName);
                ProcessGroup item = new ProcessGroup();
                item.name = info.name;
                item.packageName = info.packageName;
                item.size = info.memory;
                item.sizeText = info.sizeText;
                item.icon = info.icon;
                item.pids = info.pids;
                processItems.add(item);
                processGroup.size += item.size;
            }
            // Rows are sorted, and the group's size text is fixed from the summed memory, before
            // the handler publishes them.
            Collections.sort(processItems);
            processGroup.sizeText = SizeFormatter.formatSizeShort(processGroup.size);
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Main-thread sink for the scan messages, created with the activity. Case 0 is a throttled
     * update carrying the name being scanned, case 1 an immediate size and progress refresh, and
     * case 2 a completion check.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    long currentTimeMillis = System.currentTimeMillis();
                    // Accepts at most one update every 200 ms, so frequent per-item messages do
                    // not flood the views. A message that is skipped is simply dropped, and a
                    // later one shows the current totals.
                    if (currentTimeMillis - lastUpdateTime > 200) {
                        String name = msg.getData().getString("name");
                        String sizeText = SizeFormatter.formatSize(totalSize);
                        // The formatted size holds the number and the unit separated by "##".
                        String[] split = sizeText.split("##");
                        scanResultText.setText(getString(R.string.process_scanning, name));
                        scanSizeText.setText(split[0]);
                        memoryUnitText.setText(split[1]);
                        // The sum of the five shares. It reaches 100 only once every scan has set
                        // its final 20.
                        int progress = cacheProgress + apkProgress + junkProgress + residualProgress
                                + processProgress;
                        scanProgress.setProgress(progress);
                        lastUpdateTime = currentTimeMillis;
                    }
                    break;
                case 1:
                    String sizeText = SizeFormatter.formatSize(totalSize);
                    String[] split = sizeText.split("##");
                    scanSizeText.setText(split[0]);
                    memoryUnitText.setText(split[1]);
                    scanProgress.setProgress(cacheProgress + apkProgress + junkProgress
                            + residualProgress + processProgress);
                    break;
                case 2:
                    // Scanning counts as finished only when no group still has scanning set. The
                    // cache, junk, residual and process handlers clear their group's flag before
                    // sending this message. The APK group clears its own flag in run and reports
                    // through the residual scan it starts.
                    boolean allFinished = true;
                    for (int i = 0; i < junkAdapter.getGroupCount(); i++) {
                        ScanConfig group = (ScanConfig) junkAdapter.getGroup(i);
                        if (group.scanning) {
                            allFinished = false;
                        }
                    }
                    if (allFinished) {
                        // drop the groups in which nothing was found
                        for (int i = 0; i < junkAdapter.getGroupCount(); i++) {
                            ScanConfig group = (ScanConfig) junkAdapter.getGroup(i);
                            if (group.size == 0) {
                                // Removing a group shifts later groups down by one, so the index
                                // steps back to test the group that moved into this slot. With
                                // sizes 0, 0, 5 the first pass removes two groups and keeps
                                // the third.
                                junkAdapter.removeGroup(i);
                                i--;
                            }
                        }
                        // Lets getGroupView enable the group checkboxes the next time it binds
                        // them.
                        scanDone = true;
                        junkList.setEnabled(true);
                        // Every remaining group is expanded and given state 1 in the pinned-header
                        // adapter.
                        for (int i = 0; i < junkAdapter.getGroupCount(); i++) {
                            junkList.expandGroup(i);
                            junkAdapter.setGroupState(i, 1);
                        }
                        junkAdapter.notifyDataSetChanged();
                        // After the scan, the headline switches from the running total to the
                        // selected size, and the total moves to the result line.
                        refreshSizeText();
                        cleanButton.setEnabled(true);
                        // With nothing found, the empty result replaces the clean button.
                        if (totalSize > 0) {
                            dataLayout.setVisibility(View.VISIBLE);
                            cleanButton.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(context,
                                    R.anim.in_from_bottom_no_alpha);
                            animation.setDuration(250);
                            cleanButton.startAnimation(animation);
                        } else {
                        	showEmptyResult();
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Hides the whitelist button and shows the empty message in the result panel. The scan panel
     * is hidden only when the slide-in ends, so the two panels overlap while it plays.
     */
    private void showEmptyResult() {
    	findViewById(R.id.banner_more).setVisibility(View.GONE);
		resultPanel.setVisibility(View.VISIBLE);
		cleanResultSize.setVisibility(View.GONE);
		cleanResultText.setText(R.string.junk_empty);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanPanel.setVisibility(View.INVISIBLE);
            }
        });
        resultPanel.startAnimation(animation);
	}
    
    
    /**
     * Folders, relative to each storage root, that scanTree does not enter. Each entry is appended
     * to a root and compared with a folder's absolute path plus a trailing slash.
     */
    private final String[] excludedPaths = {
            "/gameloft/", "/OpenRecovery/", "/LOST.DIR/", "/Android/obb/", "/tencent/MicroMsg/",
            "tencent/wns/", "/tencent/MobileQQ/", "/QQBrowser/.cache/"
    };

    /**
     * Shows the selected size as the headline and the total in the result line. Negative values
     * are clamped to zero first, and the clamped value is stored back.
     */
    public void refreshSizeText() {
        if (selectedSize < 0) {
            selectedSize = 0;
        }
        if (totalSize < 0) {
            totalSize = 0;
        }
        String sizeText = SizeFormatter.formatSize(selectedSize);
        String[] split = sizeText.split("##");
        scanSizeText.setText(split[0]);
        memoryUnitText.setText(split[1]);
        scanResultText.setText(getString(R.string.scan_size,
                SizeFormatter.formatSizeShort(totalSize)));
    }

    /**
     * Adapter for the group list. groups and childLists are parallel lists indexed by group
     * position. Check changes keep the group flags, selectedSize and the headline in step.
     */
    class JunkExpandableAdapter extends BasePinnedExpandableListAdapter {

        /**
         * The last checkbox bound for each group position by getGroupView. The check-state methods
         * use it to repaint a group without rebinding it.
         */
        private Map<Integer, CheckBox> checkBoxes = new HashMap<Integer, CheckBox>();
        private ArrayList<ScanConfig> groups;
        private ArrayList<ArrayList<ProcessGroup>> childLists;
        private LayoutInflater inflater;

        public JunkExpandableAdapter(ArrayList<ScanConfig> groups,
                ArrayList<ArrayList<ProcessGroup>> childLists) {
            super(context, junkList);
            this.groups = groups;
            this.childLists = childLists;
            this.inflater = LayoutInflater.from(context);
        }

        private ArrayList<ArrayList<ProcessGroup>> getChildLists() {
            return childLists;
        }
        /**
         * 勾选分组
         * 
         * @param groupPosition
         */
        private void refreshGroupCheck(int groupPosition) {
            // This acts as a toggle. When no child is checked, allChecked becomes true and
            // applyGroupSelection checks all children. Otherwise, including a partly checked
            // group, every child is unchecked. An empty group counts as none checked.
            boolean allChecked = false;
            ArrayList<ProcessGroup> children = childLists.get(groupPosition);
            int checked = 0;
            int unchecked = 0;
            for (ProcessGroup item : children) {
                if (!item.checked) {
                    unchecked++;
                } else {
                    checked++;
                }
            }
            if (unchecked == children.size()) {
                CheckBox checkBox = checkBoxes.get(groupPosition);
                if (checkBox != null) {
                    checkBox.setChecked(true);
                    checkBox.setSelected(false);
                }
                allChecked = true;
            } else if (checked == children.size()) {
                CheckBox checkBox = checkBoxes.get(groupPosition);
                if (checkBox != null) {
                    checkBox.setChecked(false);
                    checkBox.setSelected(false);
                }
            } else {
                CheckBox checkBox = checkBoxes.get(groupPosition);
                if (checkBox != null) {
                    checkBox.setChecked(false);
                    checkBox.setSelected(false);
                }
            }
            ((ScanConfig) getGroup(groupPosition)).allChecked = allChecked;
            applyGroupSelection(groupPosition);
        }
        public ArrayList<ScanConfig> getGroupItems() {
            return groups;
        }

        /**
         * Finds a group by its display name and returns its children. It returns null when that
         * group was removed because it found nothing, which is why CleanAnimator checks for null.
         */
        public ArrayList<ProcessGroup> findChildrenByTitle(String title) {
            for (int i = 0; i < getGroupCount(); i++) {
                if (groups.get(i).name.equals(title)) {
                    return childLists.get(i);
                }
            }
            return null;
        }

        /**
         * Both lists are removed at the same index so they stay parallel.
         */
        public void removeGroup(int groupPosition) {
            groups.remove(groupPosition);
            childLists.remove(groupPosition);
            notifyDataSetChanged();
        }

        public void toggleChild(int groupPosition, int childPosition) {
            ProcessGroup group = (ProcessGroup) getChild(groupPosition, childPosition);
            ScanConfig fileGroup = (ScanConfig) getGroup(groupPosition);
            // The caller has already flipped item.checked, so the size is added when the item is
            // now checked and subtracted when it is now cleared. The group's allChecked flag is true
            // only when every child is checked.
            if (group.checked) {
                selectedSize += group.size;
            } else {
                selectedSize -= group.size;
            }
            boolean allChecked = true;
            ArrayList<ProcessGroup> children = childLists.get(groupPosition);
            for (ProcessGroup item : children) {
                if (!item.checked) {
                    allChecked = false;
                    break;
                }
            }
            fileGroup.allChecked = allChecked;
            notifyDataSetChanged();
            // Only the headline is updated here. The result line with the total is left as it is.
            String sizeText = SizeFormatter.formatSize(selectedSize);
            String[] split = sizeText.split("##");
            scanSizeText.setText(split[0]);
            memoryUnitText.setText(split[1]);
        }

        /**
         * Replaces a group at a fixed index. It is used only by the scan handlers before any group
         * has been removed.
         */
        public void setGroup(int groupPosition, ScanConfig group) {
            groups.set(groupPosition, group);
            notifyDataSetChanged();
        }

        public void setChildren(int groupPosition, ArrayList<ProcessGroup> children) {
            childLists.set(groupPosition, children);
            notifyDataSetChanged();
        }

        /**
         * Paints the pinned header with the group shown at the top of the list. It also repaints
         * the stored checkbox of that group row through updateGroupCheckBox.
         */
        @Override
        public void configureHeader(View header, int groupPosition, int childPosition,
                int alpha) {
            ScanConfig group = groups.get(groupPosition);

            TextView nameText = header.findViewById(R.id.tv_title);
            ImageView icon = header.findViewById(R.id.iv_icon);
            CheckBox checkBox = header.findViewById(R.id.cb_checked);
            TextView sizeText = header.findViewById(R.id.tv_size);
            ProgressBar pbScanning = header
                    .findViewById(R.id.pb_scanning);
            pbScanning.setIndeterminate(true);
            updateGroupCheckBox(childLists.get(groupPosition), groupPosition);
            nameText.setText(group.name);
            sizeText.setText(group.sizeText);
            icon.setImageResource(group.iconRes);
            pbScanning.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * Three display states: none checked shows unchecked, all checked shows checked, and a mix
         * shows unchecked but selected, which serves as the partial look. An empty list counts as
         * none checked. It runs only when the map holds more entries than position, and any
         * exception is printed and ignored.
         */
        public void updateGroupCheckBox(ArrayList<ProcessGroup> children,
                int position) {
            try {
                if (checkBoxes.size() > position) {
                    CheckBox checkBox = checkBoxes.get(position);
                    if (checkBox != null) {
                        int checkedCount = 0;
                        int uncheckedCount = 0;
                        for (int i = 0; i < children.size(); i++) {
                            if (children.get(i).checked) {
                                checkedCount++;
                            } else {
                                uncheckedCount++;
                            }
                        }
                        if (checkedCount == 0 && uncheckedCount == children.size()) {
                            checkBox.setChecked(false);
                            checkBox.setSelected(false);
                        } else if (uncheckedCount == 0 && checkedCount == children.size()) {
                            checkBox.setChecked(true);
                            checkBox.setSelected(false);
                        } else {
                            checkBox.setChecked(false);
                            checkBox.setSelected(true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ArrayList<ArrayList<ProcessGroup>> getAllChildLists() {
            return childLists;
        }

        /**
         * 应用分组选择
         * 
         * @param pos
         */
        public void applyGroupSelection(int pos) {
            ScanConfig group = (ScanConfig) getGroup(pos);
            boolean allChecked = group.allChecked;
            // Only children whose state actually changes adjust selectedSize, so a repeated call
            // adds nothing. With child sizes 3 and 5, only 5 checked and allChecked true, just 3
            // is added.
            if (allChecked) {
                for (ProcessGroup item : childLists.get(pos)) {
                    if (!item.checked) {
                        item.checked = true;
                        selectedSize += item.size;
                    }
                }
            } else {
                for (ProcessGroup item : childLists.get(pos)) {
                    if (item.checked) {
                        item.checked = false;
                        selectedSize -= item.size;
                    }
                }
            }
            notifyDataSetChanged();

            String sizeText = SizeFormatter.formatSize(selectedSize);
            String[] split = sizeText.split("##");
            scanSizeText.setText(split[0]);
            memoryUnitText.setText(split[1]);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions, so an id names a different child after a removal shifts the list.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // The holder is stored under the layout id as the tag key, which leaves the plain tag
            // free.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_junk, parent,
                        false);
                holder = new ChildViewHolder();
                holder.iconImage = convertView.findViewById(R.id.iv_icon);
                holder.indicatorImage = convertView.findViewById(R.id.iv_indicator);
                holder.nameText = convertView.findViewById(R.id.tv_name);
                holder.sizeText = convertView.findViewById(R.id.tv_size);
                holder.checkBox = convertView.findViewById(R.id.cb_checked);
                holder.childList = convertView.findViewById(R.id.lv_cache);
                convertView.setTag(R.layout.item_junk, holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag(R.layout.item_junk);
            }
            final ProcessGroup item = (ProcessGroup) getChild(groupPosition, childPosition);
            holder.nameText.setText(item.name);
            holder.sizeText.setText(item.sizeText);
            holder.checkBox.setChecked(item.checked);
            if (item.icon != null) {
                holder.iconImage.setImageDrawable(item.icon);
            } else {
                holder.iconImage.setImageResource(item.iconRes);
            }
            // Flips the row, then passes its key to WhitelistDao: removeCacheApp when checked,
            // addCacheApp when cleared. toggleChild then updates selectedSize and the group flag,
            // and the group checkbox is repainted.
            holder.checkBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    item.checked = !item.checked;
                    if (item.checked) {
                        WhitelistDao.getInstance().removeCacheApp(context, item.packageName);
                    } else {
                        WhitelistDao.getInstance().addCacheApp(context, item.packageName);
                    }
                    toggleChild(groupPosition, childPosition);
                    updateGroupCheckBox(childLists.get(groupPosition), groupPosition);
                }
            });
            if (item.items.size() > 0) {
                holder.indicatorImage.setVisibility(View.INVISIBLE);
            } else {
                holder.indicatorImage.setVisibility(View.INVISIBLE);
            }
            // Rows with sub-items, the system cache row and the app cache rows, show them in a
            // nested list while expanded. A fresh JunkCacheAdapter is built on each bind.
            if (item.items.size() > 0) {
                if (item.expanded) {
                    holder.childList.setVisibility(View.VISIBLE);
                    JunkCacheAdapter adapter = new JunkCacheAdapter(item.items);
                    holder.childList.setAdapter(adapter);
                    holder.indicatorImage.setImageResource(R.drawable.list_indicator_up);
                } else {
                    holder.childList.setVisibility(View.GONE);
                    holder.indicatorImage.setImageResource(R.drawable.list_indicator_down);
                }
            } else {
                holder.childList.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows in the cache group only toggle their nested list. Rows in any other
                    // group open a detail dialog.
                    ScanConfig group = (ScanConfig) getGroup(groupPosition);
                    final String groupTitle = group.name;
                    if (getString(R.string.clean_cache).equals(groupTitle)) {
                        if (item.items.size() > 0) {
                            item.expanded = !item.expanded;
                            notifyDataSetChanged();
                        }
                        return;
                    }
                    final JunkFileDialog dialog = new JunkFileDialog(context,
                            new JunkFileDialog.JunkFileActionListener() {
                                @Override
                                public void onLeftClick() {

                                }

                                @Override
                                public void onRightClick() {
                                    // Non-process rows delete their paths. Process rows kill the
                                    // package's background processes. Both then drop the row and
                                    // subtract its size from the group, from selectedSize and from
                                    // totalSize.
                                    if (!getString(R.string.clean_process).equals(groupTitle)) {
                                        FileUtils.deleteAll(item.paths);
                                        childLists.get(groupPosition).remove(childPosition);
                                        ScanConfig group = groups.get(groupPosition);
                                        group.size -= item.size;
                                        group.sizeText = SizeFormatter
                                                .formatSizeShort(group.size);
                                        notifyDataSetChanged();
                                        selectedSize -= item.size;
                                        totalSize -= item.size;
                                        refreshSizeText();
                                        ToastUtils.showToastText(context, getString(
                                                R.string.file_clean_result, item.sizeText));
                                    } else {
                                        for (Integer pid : item.pids) {
                                            pid.intValue();
                                        }
                                        android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                        // killBackgroundProcesses acts on the whole package,
                                        // covering every pid merged into the row.
                                        am.killBackgroundProcesses(item.packageName);
                                        childLists.get(groupPosition).remove(childPosition);
                                        ScanConfig group = groups.get(groupPosition);
                                        group.size -= item.size;
                                        group.sizeText = SizeFormatter
                                                .formatSizeShort(group.size);
                                        notifyDataSetChanged();
                                        selectedSize -= item.size;
                                        totalSize -= item.size;
                                        refreshSizeText();
                                        ToastUtils.showToastText(context, getString(
                                                R.string.process_clean_result, item.sizeText));
                                    }

                                }

                            });
                    // The dialog is bound to the row before its texts and buttons are set.
                    dialog.bindProcessGroup(item);
                    if (!getString(R.string.clean_process).equals(groupTitle)) {
                        dialog.setContentText(getString(R.string.content_file, item.sizeText));
                        dialog.setRightButtonText(R.string.dialog_btn_clean);
                        // Built-in rows get no ignore button.
                        if (!item.builtIn)
                            dialog.setExpandButton(R.string.junk_ignore, R.drawable.icon_small_add,
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // Stores the row's paths under its name in the path
                                            // whitelist, then drops the row the same way a clean
                                            // would. Paths that come back through getPathNames are
                                            // skipped by the file scans.
                                            WhitelistDao.getInstance().addPaths(context,
                                                    item.name, item.paths);
                                            childLists.get(groupPosition).remove(childPosition);
                                            ScanConfig group = groups.get(groupPosition);
                                            group.size -= item.size;
                                            group.sizeText = SizeFormatter
                                                    .formatSizeShort(group.size);
                                            notifyDataSetChanged();
                                            selectedSize -= item.size;
                                            totalSize -= item.size;
                                            refreshSizeText();
                                        }
                                    });
                    } else {
                        dialog.setContentText(getString(R.string.process_file,
                                item.sizeText,
                                item.packageName));
                        dialog.setRightButtonText(R.string.dialog_btn_kill_process);
                        dialog.setExpandButton(R.string.junk_ignore, R.drawable.icon_small_add,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Saves a WhiteProcess with checked set. The process scan
                                        // skips a package whose whitelist entry is checked.
                                        WhiteProcess process = new WhiteProcess();
                                        process.packageName = item.packageName;
                                        process.checked = true;
                                        WhitelistDao.getInstance().saveProcess(context, process);
                                        childLists.get(groupPosition).remove(childPosition);
                                        ScanConfig group = groups.get(groupPosition);
                                        group.size -= item.size;
                                        group.sizeText = SizeFormatter
                                                .formatSizeShort(group.size);
                                        notifyDataSetChanged();
                                        selectedSize -= item.size;
                                        totalSize -= item.size;
                                        refreshSizeText();
                                    }
                                });
                    }
                    dialog.setLeftButtonText(R.string.dialog_btn_cancel);
                    dialog.show();
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // With no groups left, it returns 0 rather than indexing an empty list.
            return groups.size() == 0 ? 0 : childLists.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.group_junk, parent,
                        false);
                holder = new GroupViewHolder();
                holder.titleText = convertView.findViewById(R.id.tv_title);
                holder.sizeText = convertView.findViewById(R.id.tv_size);
                holder.iconImage = convertView.findViewById(R.id.iv_icon);
                holder.checkBox = convertView.findViewById(R.id.cb_checked);
                holder.progressBar = convertView
                        .findViewById(R.id.pb_scanning);
                convertView.setTag(R.layout.group_junk, holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag(R.layout.group_junk);
            }
            // Records this checkbox for its position, so updateGroupCheckBox and refreshGroupCheck
            // can repaint it later.
            checkBoxes.put(groupPosition, holder.checkBox);
            try {
                final ScanConfig group = groups.get(groupPosition);
                holder.titleText.setText(group.name);
                holder.iconImage.setImageResource(group.iconRes);
                holder.checkBox.setChecked(group.allChecked);
                // While the group scans, a progress bar takes the checkbox's place.
                if (group.scanning) {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                holder.sizeText.setText(group.sizeText);
                // Group checkboxes stay disabled until scanDone is set.
                holder.checkBox.setEnabled(scanDone);
                holder.checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       refreshGroupCheck(groupPosition);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class GroupViewHolder {
            TextView titleText;
            TextView sizeText;
            ImageView iconImage;
            CheckBox checkBox;
            ProgressBar progressBar;

        }

        class ChildViewHolder {
            private ImageView iconImage;
            private CheckBox checkBox;
            private TextView nameText;
            private TextView sizeText;
            private NoScrollListView childList;
            private ImageView indicatorImage;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Backs the nested list inside a cache row, one FileItem per line. Lines with a path are
     * per-app system cache entries whose path holds the package name. Lines without a path are
     * cache files found by path.
     */
    class JunkCacheAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(context);
        private ArrayList<FileItem> items;

        public JunkCacheAdapter(ArrayList<FileItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CacheViewHolder holder;
            if (convertView == null) {
                // The holder is kept as the plain tag of the recycled view.
                convertView = inflater.inflate(R.layout.item_cache, null);
                holder = new CacheViewHolder();
                holder.nameText = convertView.findViewById(R.id.tv_name);
                holder.sizeText = convertView.findViewById(R.id.tv_size);
                holder.icon = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (CacheViewHolder) convertView.getTag();
            }
            final FileItem item = items.get(position);
            holder.nameText.setText(item.name);
            if (item.icon != null) {
                holder.icon.setImageDrawable(item.icon);
            } else {
                holder.icon.setImageResource(item.iconRes);
            }
            holder.sizeText.setText(item.sizeText);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final JunkFileDialog dialog = new JunkFileDialog(context,
                            new JunkFileDialog.JunkFileActionListener() {
                                @Override
                                public void onLeftClick() {

                                }

                                @Override
                                public void onRightClick() {
                                    // A file line deletes its paths and leaves the list. A system
                                    // cache line, whose path holds a package name, opens that
                                    // app's settings screen instead.
                                    if (TextUtils.isEmpty(item.path)) {
                                        FileUtils.deleteAll(item.paths);
                                        items.remove(position);
                                        notifyDataSetChanged();
                                        selectedSize -= item.size;
                                        totalSize -= item.size;
                                        refreshSizeText();
                                        ToastUtils.showToastText(context, getString(
                                                R.string.file_clean_result, item.sizeText));
                                    } else {
                                        AppUtils.openAppSettings(context, item.path);
                                    }
                                }
                            });
                    dialog.bindFileGroup(item);
                    // The two content strings tell file lines apart from system cache lines.
                    if (TextUtils.isEmpty(item.path)) {
                        dialog.setContentText(getString(R.string.content_cache_2, item.sizeText));
                    } else {
                        dialog.setContentText(getString(R.string.content_cache, item.sizeText));
                    }
                    dialog.setLeftButtonText(R.string.dialog_btn_cancel);
                    dialog.setRightButtonText(R.string.dialog_btn_clean_cache);
                    // Only file lines can be ignored.
                    if (TextUtils.isEmpty(item.path))
                        dialog.setExpandButton(R.string.junk_ignore, R.drawable.icon_small_add,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The whitelist key combines owner and name: a packageName
                                        // of App with a name of Images gives App(Images).
                                        WhitelistDao.getInstance().addPaths(context,
                                                item.packageName + "(" + item.name + ")",
                                                item.paths);
                                        items.remove(position);
                                        notifyDataSetChanged();
                                        selectedSize -= item.size;
                                        totalSize -= item.size;
                                        refreshSizeText();
                                    }
                                });
                    dialog.show();
                }
            });
            return convertView;
        }

        private class CacheViewHolder {
            private ImageView icon;
            private TextView nameText;
            private TextView sizeText;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.fl_clean_junk_bt:
            // Disabled so the clean cannot start twice. It is re-enabled only when there is
            // nothing to clean.
            cleanButton.setEnabled(false);
            // The test is on totalSize, while the amount shown as cleaned is selectedSize.
            if (totalSize > 0) {
                // The ad request starts now so it can load during the clean. CleanAnimator waits
                // for its result.
                loadAdCampaigns("YOUR_AD_UNIT_ID");
                rippleView.setVisibility(View.VISIBLE);
                rippleView.startRipple(v, new RippleView.AnimationEndListener() {
                    @Override
                    public void onRippleEnd() {
                        EventTracker.trackEvent(context, EventTracker.pageJunkClean,
                        		EventTracker.eventClick, "清理");
                        findViewById(R.id.banner_more).setVisibility(View.GONE);
                        findViewById(R.id.root_layout).setBackgroundResource(R.color.battry_green);
                        cleanButton.setVisibility(View.INVISIBLE);
                        // startClean plays the animations from this callback, and the deletions
                        // run on CleanAnimator's own thread.
                        new CleanAnimator().startClean();
                        rippleView.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                cleanButton.setEnabled(true);
                ToastUtils.showToast(context, R.string.not_select);
            }
            break;
        }
    }

    /**
     * A thread whose run deletes the checked rows, while its other methods play the result
     * animations on the calling thread. cleanHandler brings the end of run back to that thread.
     */
    class CleanAnimator extends Thread {

        /**
         * Counts finished shake halves. The tenth one ends the shake.
         */
        private int animationCount;

        public void startClean() {
            resultPanel.setVisibility(View.VISIBLE);
            scanPanel.setVisibility(View.INVISIBLE);
            animationCount = 0;
            playShakeAnimation();
            start();
            // Shows the selected size as the cleaned amount. The text below stays hidden until run
            // has finished.
            cleanResultSize.setMemorySize(selectedSize);
            cleanResultText.setText(R.string.clean_size_2);
            cleanResultText.setVisibility(View.INVISIBLE);
        }

        /**
         * Alternates two 250 ms halves on resultImage. Each half rotates around a point halfway
         * across and 80% down, and slides 100 px horizontally. set2 plays first, so set2 ends give
         * odd counts and set ends give even counts; the tenth end, from set after about 2.5 s,
         * starts the slide.
         */
        public void playShakeAnimation() {
            final AnimationSet set = new AnimationSet(true);
            RotateAnimation rotateAnimation = new RotateAnimation(15, -5, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.8f);
            rotateAnimation.setDuration(250);
            rotateAnimation.setFillAfter(true);
            TranslateAnimation translate = new TranslateAnimation(-100, 100, 0, 0);
            translate.setDuration(250);
            translate.setFillAfter(true);
            set.addAnimation(rotateAnimation);
            set.addAnimation(translate);
            final AnimationSet set2 = new AnimationSet(true);
            RotateAnimation rotateAnimation2 = new RotateAnimation(-5, 15, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.8f);
            rotateAnimation2.setDuration(250);
            rotateAnimation2.setFillAfter(true);
            TranslateAnimation translate2 = new TranslateAnimation(100, -100, 0, 0);
            translate2.setDuration(250);
            translate2.setFillAfter(true);
            set2.addAnimation(rotateAnimation2);
            set2.addAnimation(translate2);

            set2.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationCount++;
                    if (animationCount < 10) {
                        resultImage.startAnimation(set);
                    } else {
                        playSlideAnimation();
                    }
                }
            });

            set.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationCount++;
                    if (animationCount < 10) {
                        resultImage.startAnimation(set2);
                    } else {
                        playSlideAnimation();
                    }
                }
            });
            resultImage.startAnimation(set2);
        }

        /**
         * Slides leftLine in from one width left and one height below, and rightLine from one
         * width right and one height above, over 300 ms. The end of the right line's slide starts
         * the pulse.
         */
        public void playSlideAnimation() {
            TranslateAnimation translateAnimation = new TranslateAnimation(-leftLine.getWidth(), 0, leftLine.getHeight(), 0);
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            final TranslateAnimation translateAnimation2 = new TranslateAnimation(rightLine.getWidth(), 0, -rightLine.getHeight(), 0);
            translateAnimation2.setDuration(300);
            translateAnimation2.setFillAfter(true);
            translateAnimation2.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    CleanAnimator.this.playPulseAnimation();
                }
            });
            leftLine.setVisibility(View.VISIBLE);
            leftLine.startAnimation(translateAnimation);
            rightLine.setVisibility(View.VISIBLE);
            rightLine.startAnimation(translateAnimation2);
        }

        /**
         * Fades the star in over 200 ms, then scales it up by 20% about its center and back down,
         * 250 ms each. setFillAfter keeps the final frame.
         */
        public void playPulseAnimation() {
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(250);
            scaleAnimation.setFillAfter(true);
            final ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.2f, 1, 1.2f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation2.setDuration(250);
            scaleAnimation2.setFillAfter(true);

            scaleAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cleanStar.startAnimation(scaleAnimation2);
                }
            });

            alphaAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cleanStar.startAnimation(scaleAnimation);
                }
            });
            cleanStar.setVisibility(View.VISIBLE);
            cleanStar.startAnimation(alphaAnimation);

        }

        /**
         * Built together with the CleanAnimator, so it posts to the looper of the thread that
         * constructs it. Case 0 ends the clean, and case 3 slides the ad in.
         */
        Handler cleanHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    cleanResultText.setVisibility(View.VISIBLE);
                    // Counts completed cleans in preferences, treating a missing value as 0.
                    int clean_count = PreferenceUtils.getIntOrZero(context, "clean_count");
                    PreferenceUtils.putInt(context, "clean_count", clean_count + 1);
                    Intent intent = new Intent();
                    intent.putExtra("clean", true);
                    // Result code 1000 with the extra clean set to true tells the caller that a
                    // clean ran.
                    setResult(1000, intent);
                    // The ad is shown after 2 s only when one loaded. animating blocks back until
                    // the ad's slide has ended.
                    if (!adFailed && adLoaded) {
                        animating = true;
                        cleanHandler.sendEmptyMessageDelayed(3, 2000);
                    }
                    break;
                case 3:
                    Animation animation = AnimationUtils
                            .loadAnimation(context, R.anim.in_from_bottom);
                    animation.setDuration(350);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                        }
                    });
                    // The ad takes the place of the result layout.
                    resultLayout.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.startAnimation(animation);
                    break;
                }
            }
        };

        @Override
        public void run() {
            super.run();
            // Deletes the checked rows group by group. Groups are looked up by title because empty
            // ones may have been removed. Each clean time is recorded, so the due checks skip
            // those items on later scans.
            long startTime = System.currentTimeMillis();
            ArrayList<ProcessGroup> items = junkAdapter
                    .findChildrenByTitle(getString(R.string.clean_cache));
            if (items != null && items.size() > 0) {
                ProcessGroup item = items.get(0);
                // The system cache row sits at index 0. It is cleared through MemoryUtils and
                // removed, so the loop below sees only file rows.
                if (item.name.equals(getString(R.string.clean_system_cache)) && item.checked) {
                    MemoryUtils.clearSystemCache(context);
                    CleanTimeUtils.markCacheCleaned(context, item.name);
                    items.remove(0);
                }
                for (ProcessGroup cacheItem : items) {
                    if (cacheItem.checked) {
                        FileUtils.deleteAll(cacheItem.paths);
                        // Marked by row name, which is the app label the cache scan's due check
                        // uses.
                        CleanTimeUtils.markCacheCleaned(context, cacheItem.name);
                    }
                }
            }
            items = junkAdapter.findChildrenByTitle(getString(R.string.clean_apk));
            if (items != null && items.size() > 0) {
                for (ProcessGroup item : items) {
                    if (item.checked) {
                        FileUtils.deleteAll(item.paths);
                        // Marked by archive name, matching isApkCleanDue in the APK scan.
                        CleanTimeUtils.markApkCleaned(context, item.name);
                    }
                }
            }
            items = junkAdapter.findChildrenByTitle(getString(R.string.clean_junk));
            if (items != null && items.size() > 0) {
                for (ProcessGroup item : items) {
                    if (item.checked) {
                        FileUtils.deleteAll(item.paths);
                        // Marked by the table's app name, matching isJunkCleanDue in the residue
                        // scan.
                        CleanTimeUtils.markJunkCleaned(context, item.name);
                    }
                }
            }
            items = junkAdapter.findChildrenByTitle(getString(R.string.clean_ad));
            if (items != null && items.size() > 0) {
                for (ProcessGroup item : items) {
                    if (item.checked) {
                        FileUtils.deleteAll(item.paths);
                        CleanTimeUtils.markAdCleaned(context, item.name);
                    }
                }
            }
            items = junkAdapter.findChildrenByTitle(getString(R.string.clean_process));
            if (items != null && items.size() > 0) {
                android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ProcessGroup item : items) {
                    if (item.checked) {
                        for (Integer pid : item.pids) {
                            pid.intValue();
                        }
                        am.killBackgroundProcesses(item.packageName);
                        // Process rows are marked by package name, matching isProcessCleanDue in
                        // the process scan.
                        CleanTimeUtils.markProcessCleaned(context, item.packageName);
                    }
                }
            }
            // wait up to about 9 seconds for the ad result
            int i = 0;
            while (!adLoaded) {
                i++;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i >= 30) {
                    break;
                }
            }
            // Delays the finish so the clean screen lasts at least 3 s. A run of 1200 ms waits
            // 1800 ms more, and a run longer than 3000 ms waits 0.
            long millis = System.currentTimeMillis() - startTime;
            long result = 3000 - millis;
            if (result <= 0) {
                result = 0;
            }
            cleanHandler.sendEmptyMessageDelayed(0, result);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for finish, which opens the main screen when this activity was opened from a
        // notification.
        fromNotify = getIntent().getBooleanExtra("from_notify", false);
        // The scans that setContentView starts read the path whitelist.
        whiteList = WhitelistDao.getInstance().getPathNames(context);
        setContentView(R.layout.activity_junk_clean);
        EventTracker.trackEvent(context, EventTracker.pageJunkClean, EventTracker.eventShow,
        		"垃圾清理");
        BannerUtils.showBannerWithBack(activity, R.string.activity_junk_clean);
        // The banner button opens the whitelist screen.
        findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
        findViewById(R.id.banner_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JunkWhiteListActivity.class);
                startActivity(intent);
                EventTracker.trackEvent(context, EventTracker.pageJunkClean, EventTracker.eventClick, "白名单");
            }
        });
        ((TextView) findViewById(R.id.banner_more)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_nav_lgnore, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after the activity has finished, so the main screen replaces this one.
        if (fromNotify) {
            startActivity(new Intent(this, MainCleanActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan loops at their next check and releases the ad loader.
        destroyed = true;
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the ad is pending or sliding in.
        if (keyCode == KeyEvent.KEYCODE_BACK && animating) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests native ads for the result screen. Errors and empty results set adLoaded together
     * with adFailed, so the wait in CleanAnimator ends without the ad being shown.
     */
    public void loadAdCampaigns(String unitId) {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);
        }
        adLoader.loadNative(unitId, preferLargeAd ? 6 : 1, new NativeAdLoader.NativeLoadListener() {

            @Override
            public void onError(String msg) {
                adFailed = true;
                adLoaded = true;
            }

            @Override
            public void onLoaded(List<Campaign> ads, int pos) {
                if (ads != null && ads.size() > 0) {
                    EventTracker.trackEvent(context, EventTracker.pageJunkClean, EventTracker.eventShow,
                    		"广告");
                    EventTracker.trackEvent(context, EventTracker.pageProcessClean, EventTracker.eventShow,
                    		"广告");
                    // A single ad fills the single-ad views. Several ads go into the list instead.
                    if (ads.size() == 1) {
                        final Campaign ad = ads.get(0);
                        // The large image is drawn into a stacked photo frame. Without a drawable,
                        // the image is fetched by URL.
                        if (ad.getBigDrawable() != null) {
                            Bitmap bitmap = BitmapUtils.createStackedPhotoFrame(context,
                                    BitmapUtils.drawableToBitmap(context, ad.getBigDrawable()));
                            adImage.setImageBitmap(bitmap);
                            adLoaded = true;
                            adFailed = false;
                        } else {
                            Bitmap bitmap = ImageLoader.getInstance(context).loadBitmap(
                                    ad.getImageUrl(), new ImageLoader.BitmapCallback() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
                                            if (bitmap != null) {
                                                Bitmap frameImage = BitmapUtils
                                                        .createStackedPhotoFrame(context, bitmap);
                                                adImage.setImageBitmap(frameImage);
                                                adLoaded = true;
                                                adFailed = false;
                                            } else {
                                                adLoaded = true;
                                                adFailed = true;
                                            }
                                        }
                                    });
                            // A bitmap returned at once is used immediately, and the callback sets
                            // the image whenever it delivers one. Either path marks the ad as
                            // loaded.
                            if (bitmap != null) {
                                Bitmap frameImage = BitmapUtils.createStackedPhotoFrame(context,
                                        bitmap);
                                adImage.setImageBitmap(frameImage);
                                adLoaded = true;
                                adFailed = false;
                            }
                        }
                        if (ad.getIconDrawable() != null) {
                            adIcon.setImageDrawable(ad.getIconDrawable());
                        } else {
                            ImageLoader.displayImage(context, adIcon, ad.getIconUrl());
                        }
                        adTitle.setText(ad.getAppName());
                        adContent.setText(ad.getAppDesc());
                        // For ads of type 3, the call-to-action text comes from the ad, falling
                        // back to learn more, and an AdChoices view is added for the ad's
                        // NativeAd. Other types show get it now.
                        if (3 == ad.getType()) {
                            if (TextUtils.isEmpty(ad.getAdCall())) {
                                adClickText.setText(R.string.btn_learn_more);
                            } else {
                                adClickText.setText(ad.getAdCall());
                            }
                            RelativeLayout adChoicesViewLayout = findViewById(R.id.rl_facebook_adchoicesview_signle);
                            AdChoicesHelper.showAdChoices(context, adChoicesViewLayout,
                                    (NativeAd) ad.getNativead());
                        } else {
                            adClickText.setText(R.string.btn_get_it_now);
                        }
                        List<View> clickViews = new ArrayList<View>();
                        // With the cloud flag on, the whole ad layout is clickable. Otherwise only
                        // the listed parts are.
                        if (CloudConfig.isAdClickAreaEnabled(context)) {
                            clickViews.add(adLayout);
                        } else {
                            clickViews.add(adIcon);
                            clickViews.add(adImage);
                            clickViews.add(adContent);
                            clickViews.add(adTitle);
                            // Gives the container an empty listener, so taps between the listed
                            // views do nothing.
                            adLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                        clickViews.add(adClickText);
                        // The click text is always a click view, whichever click area is chosen.
                        adLoader.registerView(adClickText, clickViews, ad);
                    } else {
                        // Several ads go into a list, and are marked loaded as soon as the adapter
                        // is set.
                        adListView.setVisibility(View.VISIBLE);
                        singleAdLayout.setVisibility(View.GONE);
                        AdListAdapter adapter = new AdListAdapter(context, ads, adLoader);
                        adListView.setAdapter(adapter);
                        adLoaded = true;
                        adFailed = false;
                    }
                } else {
                    adFailed = true;
                    adLoaded = true;
                }
            }

            @Override
            public void onClick(Campaign ad) {
            	EventTracker.trackEvent(context, EventTracker.pageJunkClean, EventTracker.eventClick,
                		"广告");
                // Clicking the single ad closes this screen. Ads in the list leave it open.
                if (singleAdLayout.getVisibility() == View.VISIBLE) {
                    finish();
                }

            }
        });
    }

}
