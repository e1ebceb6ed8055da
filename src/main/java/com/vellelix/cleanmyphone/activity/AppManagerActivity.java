/*
 * Lists the installed user apps with their sizes, and lets the user sort them, select them and
 * uninstall them. AppLoadThread walks the package list off the UI thread and measures each user
 * app. It posts each one to handler as message 1, then sends message 2 when the walk ends. On
 * message 1 the handler adds a row to AppListAdapter; on message 2 it sorts the list by size and
 * turns on the uninstall button and the select-all box. Uninstall requests are recorded in
 * uninstalledApps, and onResume drops any of those packages that are no longer installed,
 * adjusting the count and size totals.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseFragmentActivity;
import com.vellelix.cleanmyphone.dialog.AppManagerDialog;
import com.vellelix.cleanmyphone.model.AppInfo;
import com.vellelix.cleanmyphone.popup.QuickActionItem;
import com.vellelix.cleanmyphone.popup.QuickActionPopup;
import com.vellelix.cleanmyphone.sort.AscByNameComparator;
import com.vellelix.cleanmyphone.sort.DescBySizeComparator;
import com.vellelix.cleanmyphone.sort.DescByTimeComparator;
import com.vellelix.cleanmyphone.utils.AppUtils;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.DateFormats;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.SizeFormatter;
import com.vellelix.cleanmyphone.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Holds the shared counters and lists that the loader thread, the handler and the click listeners
 * all read or write, so these fields are the state tying the screen together.
 */
public class AppManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    private AppListAdapter adapter;

    private TextView memoryView;

    private TextView appsCountView;

    private ListView listView;

    private QuickActionPopup sortPopup;

    private CheckBox selectAllCheckBox;

    /**
     * Set by the loader before each size query and cleared by the stats callback or the failure
     * path. It is volatile because it is written from the callback and polled by the loader loop
     * on another thread.
     */
    private volatile boolean sizeLoading;

    private TextView sortView;

    private FrameLayout uninstallButton;

    /**
     * Packages for which an uninstall was requested; onResume checks which of them are really gone
     * and then empties the list.
     */
    private ArrayList<AppInfo> uninstalledApps = new ArrayList<AppInfo>();

    /**
     * Set in onDestroy; the loader checks it before each package so it stops walking the package
     * list once the screen is gone.
     */
    private boolean destroyed;

    /**
     * System apps without updates are collected here instead of being posted to the adapter, so
     * they never appear in the list.
     */
    private ArrayList<AppInfo> systemApps = new ArrayList<AppInfo>();

    private View emptyView;

    /**
     * Labels indexed by sort mode, so index 0 is size, 1 is date and 2 is name, matching the cases
     * in applySort and the order of the popup items.
     */
    private ArrayList<String> sortNames = new ArrayList<String>();

    /**
     * Sorts the adapter's own list in place, then refreshes the rows; the header label is taken
     * from sortNames at the same index, so the two always agree.
     */
    private void applySort(int sortMode) {
        sortView.setText(sortNames.get(sortMode));
        switch (sortMode) {
            case 0:
                Collections.sort(adapter.getApps(), new DescBySizeComparator());
                break;

            case 1:
                Collections.sort(adapter.getApps(), new DescByTimeComparator());
                break;

            case 2:
                Collections.sort(adapter.getApps(), new AscByNameComparator());
                break;

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sum of codeSize only (not cache or data) over the user apps listed; the loader adds to it
     * and removeUninstalled subtracts. For example, two apps of 10 MB and 5 MB give 15 MB.
     */
    private long totalSize = 0l;

    /**
     * Number of user apps listed; shown in appsCountView and decremented as uninstalled apps are
     * removed.
     */
    private int appCount = 0;

    /**
     * Starts an uninstall for each checked app and keeps the given list as uninstalledApps, so the
     * next onResume can see which ones went away; an empty selection only shows a toast.
     */
    private void uninstallApps(ArrayList<AppInfo> apps) {
        uninstalledApps.clear();
        uninstalledApps = apps;
        if (uninstalledApps != null && uninstalledApps.size() > 0) {
            for (AppInfo app : uninstalledApps) {
                AppUtils.uninstallApp(context, app.packageName);
            }
        } else {
            ToastUtils.showToast(context, R.string.not_select);
        }
    }

    /**
     * Decides what a click on the select-all box should do. If no app is checked, every app
     * becomes checked and the box is ticked. If at least one is checked, every app is unchecked
     * and the box is cleared. An empty list counts as "none checked", so the box is ticked.
     */
    private void syncSelectAllCheckBox() {
        ArrayList<AppInfo> list = adapter.getApps();
        int count = 0;
        int selectCount = 0;
        for (AppInfo app : list) {
            if (!app.checked) {
                count++;
            } else {
                selectCount++;
            }
        }
        boolean checked = false;
        if (count == list.size()) {
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setSelected(false);
            checked = true;
        } else if (selectCount == list.size()) {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setSelected(false);
            checked = false;
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setSelected(false);
            checked = false;
        }
        // Writes the decision back to every row; the click listener then reads isChecked and
        // applies the same value again.
        for (AppInfo app : adapter.getApps()) {
            if (checked) {
                app.checked = true;
            } else {
                app.checked = false;
            }
        }
    }

    /**
     * Shows the select-all box in one of three states: none checked gives unticked, all checked
     * gives ticked, and a mix gives unticked with the selected state used as a partial mark. An
     * empty list matches the first case, because both counts equal the size of zero.
     */
    private void updateSelectAllCheckBox(ArrayList<AppInfo> list) {
        int count = 0;
        int selectCount = 0;
        for (AppInfo app : list) {
            if (app.checked) {
                selectCount++;
            } else {
                count++;
            }
        }

        if (selectCount == 0 && count == list.size()) {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setSelected(false);
        } else if (count == 0 && selectCount == list.size()) {
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setSelected(false);
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setSelected(true);
        }
    }

    /**
     * Builds one popup item per sort mode; each item sorts, closes the popup and logs an event.
     * The dismiss listener undoes the dimming that onClick applies before showing the menu.
     */
    private void initSortMenu() {
        sortPopup = new QuickActionPopup(sortView);

        QuickActionItem sizeItem = new QuickActionItem();
        sizeItem.setTitle(sortNames.get(0));
        sizeItem.setListener(new View.OnClickListener() {
            public void onClick(View view) {
                applySort(0);
                sortPopup.dismiss();
                EventTracker.trackEvent(context, EventTracker.pageAppManager, EventTracker.eventClick,
                        "大小排序");
            }
        });
        sortPopup.addItem(sizeItem);

        QuickActionItem dateItem = new QuickActionItem();
        dateItem.setTitle(sortNames.get(1));
        dateItem.setListener(new View.OnClickListener() {
            public void onClick(View view) {
                applySort(1);
                sortPopup.dismiss();
                EventTracker.trackEvent(context, EventTracker.pageAppManager, EventTracker.eventClick,
                        "日期排序");
            }
        });
        sortPopup.addItem(dateItem);

        QuickActionItem nameItem = new QuickActionItem();
        nameItem.setTitle(sortNames.get(2));
        nameItem.setListener(new View.OnClickListener() {
            public void onClick(View view) {
                applySort(2);
                sortPopup.dismiss();
                EventTracker.trackEvent(context, EventTracker.pageAppManager, EventTracker.eventClick,
                        "名称排序");
            }
        });
        sortPopup.addItem(nameItem);

        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Called from onResume. For each recorded package that is no longer installed, it removes the
     * row, lowers appCount by one and lowers totalSize by that app's codeSize. Packages still
     * installed are left in the list.
     */
    private void removeUninstalled() {
        for (AppInfo apk : uninstalledApps) {
            if (!AppUtils.isPackageInstalled(context, apk.packageName)) {
                if (adapter != null) {
                    adapter.removeApp(apk);
                    appCount--;
                    appsCountView.setText(context.getString(R.string.apps_count, "" + appCount));
                    totalSize -= apk.codeSize;
                    memoryView.setText(SizeFormatter.formatSizeShort(totalSize));
                }
            }
        }
        // When the last row is gone, it swaps the data area for the empty view, just as message 2
        // does for an empty load.
        if (adapter != null) {
            if (adapter.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_data).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Order matters here: sortNames must be filled before initSortMenu and the label read index 0,
     * and the adapter must exist before the loader starts posting rows.
     */
    @Override
    public void initViews() {
        selectAllCheckBox = findViewById(R.id.cb_all_enable);

        emptyView = findViewById(R.id.rl_empty);

        listView = findViewById(R.id.lv_app_uninstall);

        uninstallButton = findViewById(R.id.fl_uninstall_bt);
        uninstallButton.setOnClickListener(this);
        // Stays disabled until message 2 finds at least one app.
        uninstallButton.setEnabled(false);

        sortNames.add(getString(R.string.sort_size));
        sortNames.add(getString(R.string.sort_date));
        sortNames.add(getString(R.string.sort_name));
        sortView = findViewById(R.id.tv_sort);
        appsCountView = findViewById(R.id.tv_apps_count);
        memoryView = findViewById(R.id.tv_apps_memory);

        sortView.setText(sortNames.get(0));
        sortView.setOnClickListener(this);

        initSortMenu();

        adapter = new AppListAdapter(context, new ArrayList<AppInfo>());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped row through the adapter that is attached to the list view.
                final AppInfo app = ((AppListAdapter) parent.getAdapter()).getApp(position);

                AppManagerDialog apkDialog = new AppManagerDialog(context, new AppManagerDialog.ActionListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        EventTracker.trackEvent(context, EventTracker.pageAppManager, EventTracker.eventClick,
                                "卸载");
                        // Records the app before starting the uninstall, so onResume can drop its
                        // row if the package is gone by then.
                        uninstalledApps.add(app);
                        AppUtils.uninstallApp(context, app.packageName);
                    }
                });
                apkDialog.bindApkItem(app);
                // Fills the dialog text with the version, code size, cache size, data size and
                // date shown for this app.
                apkDialog.setContentText(context.getString(R.string.content_app,
                        app.versionName,
                        SizeFormatter.formatSizeShort(app.codeSize),
                        SizeFormatter.formatSizeShort(app.cacheSize),
                        SizeFormatter.formatSizeShort(app.dataSize),
                        app.dateText));
                apkDialog.setLeftButtonText(R.string.dialog_btn_cancel);
                apkDialog.setRightButtonText(R.string.dialog_btn_uninstall);
                apkDialog.show();
            }
        });

        // Loading starts only after the adapter and listeners exist, because the first message
        // adds to the adapter straight away.
        new AppLoadThread().start();
    }

    /**
     * Dims the whole window by changing its alpha; 0.7 is used while the sort popup is open and
     * 1.0 when it closes.
     */
    public void setWindowAlpha(float val) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = val;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sort:
                EventTracker.trackEvent(context, EventTracker.pageAppManager, EventTracker.eventClick, "排序");
                setWindowAlpha(0.7f);
                sortPopup.showMenu();
                break;

            case R.id.fl_uninstall_bt:
                EventTracker.trackEvent(context, EventTracker.pageAppManager, EventTracker.eventClick, "一键卸载");
                // Sends the rows that are currently checked; uninstallApps replaces
                // uninstalledApps with this list.
                uninstallApps(adapter.getCheckedApps());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        BannerUtils.showBannerWithBack(activity, R.string.activity_app_manager);
        
        EventTracker.trackEvent(context, EventTracker.pageAppManager, EventTracker.eventShow, "软件管理");
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader thread sees this flag at its next package and stops early, though it still
        // sends message 2.
        destroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only does work if an uninstall was started, and it clears the list afterwards so the
        // same packages are not processed twice.
        if (uninstalledApps != null && uninstalledApps.size() > 0) {
            removeUninstalled();
            uninstalledApps.clear();
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it runs on
     * the main thread's looper; this is what lets the loader thread touch views through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One user app is ready; the loader bundles its running count and formatted total
                // size, so the labels update row by row.
                case 1:
                    AppInfo app = (AppInfo) msg.obj;
                    adapter.addApp(app);
                    Bundle bundle = msg.getData();
                    appsCountView.setText(context.getString(R.string.apps_count,
                            "" + bundle.getInt("count")));
                    memoryView.setText(bundle.getString("size"));
                    break;
                // Loading is done: it shows either the list (sorted by size, which matches the
                // default label) or the empty view, then brings up the uninstall button and
                // activates the select-all box.
                case 2:
                    if (adapter.getApps().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        findViewById(R.id.ll_data).setVisibility(View.VISIBLE);
                        Collections.sort(adapter.getApps(), new DescBySizeComparator());
                        adapter.notifyDataSetChanged();
                        uninstallButton.setEnabled(true);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_data).setVisibility(View.GONE);
                    }
                    uninstallButton.setVisibility(View.VISIBLE);
                    Animation animationUp = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
                    animationUp.setDuration(250);
                    uninstallButton.startAnimation(animationUp);
                    selectAllCheckBox.setEnabled(true);
                    updateSelectAllCheckBox(adapter.getApps());

                    // The listener is attached only now, so select-all cannot act on a half-loaded
                    // list.
                    selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            syncSelectAllCheckBox();
                            boolean checked = selectAllCheckBox.isChecked();
                            ArrayList<AppInfo> apps = adapter.getApps();
                            for (int i = 0; i < apps.size(); i++) {
                                apps.get(i).checked = checked;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Runs once per screen on its own thread. It skips this app's own package and any package with
     * no sourceDir, and it blocks on each user app's size query before moving on, so apps are
     * posted in package order.
     */
    class AppLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                if (destroyed) {
                    break;
                }
                PackageInfo info = packageInfos.get(i);
                ApplicationInfo applicationInfo = info.applicationInfo;
                String sourceDir = applicationInfo.sourceDir;
                if (sourceDir != null &&
                        !applicationInfo.packageName.equals(context.getPackageName())) {
                    // Updated system apps and non-system apps count as user apps
                    boolean bUser = false;
                    // An updated system app is treated as a user app even though FLAG_SYSTEM is
                    // still set; only FLAG_SYSTEM without an update marks a system app.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        bUser = true;
                    } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        bUser = true;
                    }
                    AppInfo app = new AppInfo();
                    app.packageName = applicationInfo.packageName;
                    app.appName = applicationInfo.loadLabel(packageManager).toString();
                    app.sourceDir = sourceDir;
                    app.versionName = info.versionName;

                    if (bUser) {
                        sizeLoading = true;
                        try {
                            // getPackageSizeInfo is hidden, so it is called via reflection and the callback is awaited
                            final CountDownLatch signal = new CountDownLatch(1);
                            // Looked up on the runtime class of the PackageManager; if the method
                            // is missing or the call throws, the catch block logs the error, the
                            // sizes keep their defaults and the app is still listed.
                            Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            getPackageSizeInfo.invoke(packageManager, app.packageName, new IPackageStatsObserver.Stub() {

                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                                        throws RemoteException {

                                    // On a null stats object the sizes keep their defaults, but
                                    // the latch and the flag are still released, so the loop does
                                    // not hang.
                                    if (pStats != null) {
                                        app.cacheSize = pStats.cacheSize + pStats.externalCacheSize;
                                        app.dataSize = pStats.dataSize + pStats.externalDataSize;
                                        app.codeSize = pStats.codeSize + pStats.externalCodeSize;
                                    }
                                    signal.countDown();
                                    sizeLoading = false;
                                }
                            });
                            // countDown runs before sizeLoading is cleared, so the wait can end
                            // while the callback is still finishing; the polling loop below covers
                            // that gap.
                            signal.await();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // No callback comes after a failed call.
                            sizeLoading = false;
                        }

                        app.icon = applicationInfo.loadIcon(packageManager);

                        // sizeLoading is set true before the call and cleared in the stats callback,
                        // or at once when the call fails. This 50 ms poll keeps the loop from moving
                        // to the next package until that callback has finished.
                        while (sizeLoading) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // System apps are not queried; their code size is taken as the length of
                        // the package file, and cache and data stay at their defaults.
                        app.codeSize = new File(sourceDir).length();
                    }
                    // For example, a cache of 2 MB, data of 3 MB and code of 10 MB give a total of
                    // 15 MB, which is shown on the row. The header total adds only the 10 MB code
                    // size.
                    app.totalSize = app.cacheSize + app.dataSize + app.codeSize;
                    app.sizeText = SizeFormatter.formatSizeShort(app.totalSize);
                    // The date shown and used for date sorting is the modification time of the
                    // package file.
                    app.lastModified = new File(sourceDir).lastModified();
                    app.dateText = DateFormats.formatDateTime(app.lastModified);

                    if (bUser) {
                        // The counters are updated here on the loader thread, and a snapshot goes
                        // into the bundle so the handler shows the values as of this app.
                        totalSize += app.codeSize;
                        appCount++;

                        Bundle bundle = new Bundle();
                        bundle.putInt("count", appCount);
                        bundle.putString("size", SizeFormatter.formatSizeShort(totalSize));

                        Message message = new Message();
                        message.what = 1;
                        message.setData(bundle);
                        message.obj = app;

                        handler.sendMessage(message);
                    } else {
                        systemApps.add(app);
                    }
                }
            }
            // Sent even when the walk stopped early because the activity was destroyed.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Wraps the list it is given without copying it, so getApps returns the live list that sorting
     * and select-all change directly.
     */
    class AppListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<AppInfo> apps;
        private PackageManager packageManager;

        private Drawable defaultIcon;

        public AppListAdapter(Context cxt, ArrayList<AppInfo> list) {
            apps = list;
            context = cxt;
            defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            inflater = LayoutInflater.from(context);
            packageManager = context.getPackageManager();
        }

        public ArrayList<AppInfo> getApps() {
            return apps;
        }

        public void removeAt(int position) {
            apps.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Used by the handler for each loaded app; it refreshes through the activity's adapter
         * field, which is this same adapter.
         */
        public void addApp(AppInfo apk) {
            apps.add(apk);
            adapter.notifyDataSetChanged();
        }

        public void setApps(ArrayList<AppInfo> list) {
            if (list == null)
                list = new ArrayList<AppInfo>();
            apps = list;
            notifyDataSetChanged();
        }

        public AppInfo getApp(int position) {
            return apps.get(position);
        }

        /**
         * Builds a new list each time, in display order, holding only the rows whose checked flag
         * is set.
         */
        public ArrayList<AppInfo> getCheckedApps() {
            ArrayList<AppInfo> checkedApps = new ArrayList<AppInfo>();
            for (int i = 0; i < apps.size(); i++) {
                AppInfo a = apps.get(i);
                if (a.checked) {
                    checkedApps.add(a);
                }
            }
            return checkedApps;
        }

        /**
         * Removes the first element that List.remove(Object) finds equal to apk.
         */
        public void removeApp(AppInfo apk) {
            apps.remove(apk);
            notifyDataSetChanged();
        }

        /**
         * Matches by package name and removes only the first match; the view is refreshed even if
         * nothing matched.
         */
        public void removeByPackage(AppInfo apk) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).packageName.equals(apk.packageName)) {
                    apps.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        /**
         * The id is just the position, so it changes when the list is sorted or rows are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows inflate the layout and cache their child views in a ViewHolder stored as
            // the tag; recycled rows reuse it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_app_uninstall, null);
                viewHolder = new ViewHolder();

                viewHolder.iconView = convertView.findViewById(R.id.iv_icon);
                viewHolder.nameView = convertView.findViewById(R.id.tv_name);
                viewHolder.timeView = convertView.findViewById(R.id.tv_time);
                viewHolder.sizeView = convertView.findViewById(R.id.tv_size);
                viewHolder.checkBox = convertView.findViewById(R.id.cb_enable);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // A recycled row may still have an icon load running for its previous app; it is
                // cancelled so a late result is less likely to land on the wrong row.
                if (viewHolder.iconTask != null)
                    viewHolder.iconTask.cancel(true);
            }
            final AppInfo app = getApp(position);

            viewHolder.nameView.setText(app.appName);
            viewHolder.sizeView.setText(app.sizeText);
            viewHolder.timeView.setText(app.dateText);
            viewHolder.checkBox.setChecked(app.checked);

            // Icons not yet loaded show the default icon while an AsyncTask fetches the real one.
            // The result is cached on the app, so later binds skip the task. A missing package
            // falls back to the default icon.
            if (app.icon == null) {
                viewHolder.iconView.setImageDrawable(defaultIcon);
                viewHolder.iconTask = new AsyncTask<AppListAdapter.ViewHolder, Void, Drawable>() {

                    private ViewHolder holder;

                    @Override
                    protected Drawable doInBackground(ViewHolder... params) {
                        this.holder = params[0];
                        Drawable icon;
                        try {
                            icon = packageManager.getApplicationIcon(app.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            icon = defaultIcon;
                        }
                        return icon;
                    }

                    @Override
                    protected void onPostExecute(Drawable d) {
                        // Stores the icon on the app as well as showing it, so the next bind of
                        // this app takes the else branch.
                        app.icon = d;
                        holder.iconView.setImageDrawable(d);
                    }

                }.execute(viewHolder);
            } else {
                viewHolder.iconView.setImageDrawable(app.icon);
            }

            // A new listener is set on every bind, so the checkbox always flips the app now bound
            // to this row and then refreshes the select-all state.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.checked = !app.checked;
                    updateSelectAllCheckBox(getApps());
                }
            });

            return convertView;
        }

        /**
         * Per-row cache of child views, plus the pending icon task so that getView can cancel it
         * when the row is reused.
         */
        class ViewHolder {
            private TextView nameView;
            private TextView timeView;
            private TextView sizeView;
            private ImageView iconView;
            private CheckBox checkBox;
            AsyncTask<ViewHolder, Void, Drawable> iconTask;
        }
    }
}
