/*
 * Lets the user choose, from the installed apps, which packages go into the quiet-app list kept by
 * NotificationDao, and shows that choice only once notification-listener access is granted.
 * initViews loads the on/off preference into the checkbox and mask, then starts AppLoadThread.
 * That thread fills the shared apps list off the main thread and posts message 1, so the handler
 * builds AppAdapter only after loading has ended. Row clicks write straight through to
 * NotificationDao. On every resume, onResume picks between the app list and the access prompt and
 * refreshes the badge showing the stored-notification count.
 */
package com.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.MaskWindow;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.notification.database.NotificationDao;
import com.notification.model.AppEntry;
import com.notification.service.NotificationCleanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuietAppListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private AppAdapter adapter;
    private View progressView;
    private CheckBox enableCheckBox;
    private View maskView;
    private View quietSettingLayout;
    private View appLayout;
    private TextView openButton;
    private TextView lastOpenButton;

    private TextView messageCountView;
    private View bannerView;
    /**
     * Set when the user is sent to the listener settings; onResume logs a success event only if
     * this is set and access is now enabled.
     */
    private boolean opened;
    /**
     * Set in onDestroy and checked by AppLoadThread on each loop pass, so the package scan stops
     * early once the activity is gone.
     */
    private boolean destroyed;

    /**
     * Filled only by AppLoadThread and read by AppAdapter. The adapter is created only after the
     * thread has finished adding and sorting, so while the list is shown only the selected flags
     * of its entries change.
     */
    private ArrayList<AppEntry> apps = new ArrayList<AppEntry>();

    /**
     * Created with the activity on the main thread, so messages are handled there. Message 1 means
     * the app scan is done: it hides the progress view and attaches a new AppAdapter over apps.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressView.setVisibility(View.GONE);
                    adapter = new AppAdapter(QuietAppListActivity.this);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * Seeds the quiet list with a fixed set of package names, guarded by the notify_white_app_init
     * preference flag. The flag is set only after the DAO write on the background thread, and once
     * it is true later calls do nothing.
     */
    public static void initWhiteAppList(final Context context) {
        if (!PreferenceUtils.getBooleanOrFalse(context, "notify_white_app_init")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> whiteAppList = new ArrayList<String>();
                    whiteAppList.add("com.google.android.apps.plus");
                    whiteAppList.add("com.facebook.katana");
                    whiteAppList.add("com.facebook.orca");
                    whiteAppList.add("com.instagram.android");
                    whiteAppList.add("com.twitter.android");
                    whiteAppList.add("com.tencent.mobileqq");
                    whiteAppList.add("com.tencent.mm");
                    NotificationDao.getInstance().addQuietApps(context, whiteAppList);
                    PreferenceUtils.putBoolean(context, "notify_white_app_init", true);
                }
            }).start();
        }
    }

    @Override
    public void initViews() {
        messageCountView = findViewById(R.id.tv_message_count);
        bannerView = findViewById(R.id.banner_message);
        quietSettingLayout = findViewById(R.id.rl_quiet_setting);
        appLayout = findViewById(R.id.rl_quiet_app);
        openButton = findViewById(R.id.btn_open);
        lastOpenButton = findViewById(R.id.btn_last_open);

        openButton.setOnClickListener(this);
        lastOpenButton.setOnClickListener(this);

        progressView = findViewById(R.id.ll_progress);
        listView = findViewById(R.id.lv_apps);

        enableCheckBox = findViewById(R.id.cb_checked);
        maskView = findViewById(R.id.mask_view);

        // The quiet_notification_on preference counts as true when it was never stored; the mask
        // covers the list exactly when the preference is off.
        if (PreferenceUtils.getBoolean(QuietAppListActivity.this, "quiet_notification_on", true)) {
            enableCheckBox.setChecked(true);
            maskView.setVisibility(View.GONE);
        } else {
            enableCheckBox.setChecked(false);
            maskView.setVisibility(View.VISIBLE);
        }
        // Swallows clicks so the list below the mask cannot be used while disabled
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The checkbox has already flipped its checked state when the click arrives, so the new
        // state is copied into both the mask visibility and the preference.
        enableCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (enableCheckBox.isChecked()) {
                    maskView.setVisibility(View.GONE);
                    PreferenceUtils.putBoolean(QuietAppListActivity.this, "quiet_notification_on", true);
                } else {
                    maskView.setVisibility(View.VISIBLE);
                    PreferenceUtils.putBoolean(QuietAppListActivity.this, "quiet_notification_on", false);
                }

            }
        });
        // Started last, after listView and progressView are found, because the handler uses both
        // when loading ends.
        new AppLoadThread().start();
    }

    @Override
    public void onClick(View v) {
        // btn_open turns the preference on and opens the system listener settings, and sets opened
        // so a later resume can log success. btn_last_open logs a refusal and closes the screen.
        switch (v.getId()) {
            case R.id.btn_open:
                PreferenceUtils.putBoolean(context, "quiet_notification_on", true);
                NotificationCleanUtils.openListenerSettings(context);
                opened = true;
                EventTracker.trackEvent(context, EventTracker.pageQuietNotification, EventTracker.eventClick, "点击开启通知管理");
                break;
            case R.id.btn_last_open:
                EventTracker.trackEvent(context, EventTracker.pageQuietNotification, EventTracker.eventClick, "点击不开启通知管理");
                finish();
                break;
        }
    }


    /**
     * The row title is entry.label. entry.packageName is the key used in NotificationDao.
     */
    class AppAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public AppAdapter(Context cx) {
            this.context = cx;
            this.inflater = LayoutInflater.from(cx);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored in the view tag, so findViewById runs
            // only when a row is first inflated. The click listener is replaced on every bind so
            // that it always acts on the entry currently shown in that row.
            AppViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notification_quiet_app, null);
                vh = new AppViewHolder();
                vh.titleView = convertView.findViewById(R.id.tv_title);
                vh.iconView = convertView.findViewById(R.id.iv_icon);
                vh.checkedView = convertView.findViewById(R.id.iv_checked);

                convertView.setTag(vh);
            } else {
                vh = (AppViewHolder) convertView.getTag();
            }
            final AppEntry entry = apps.get(position);
            vh.iconView.setImageDrawable(entry.icon);
            vh.titleView.setText(entry.label);
            if (entry.selected) {
                vh.checkedView.setImageResource(R.drawable.quiet_notification_app_on);
            } else {
                vh.checkedView.setImageResource(R.drawable.quiet_notification_app_off);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected row means the package is absent from the DAO's quiet list:
                    // selecting removes it and deselecting adds it, matching how AppLoadThread set
                    // selected from getQuietApps. notifyDataSetChanged redraws the check image.
                    entry.selected = !entry.selected;
                    if (entry.selected) {
                        NotificationDao.getInstance().removeQuietApp(context, entry.packageName);
                    } else {
                        NotificationDao.getInstance().addQuietApp(context, entry.packageName);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class AppViewHolder {
            private TextView titleView;
            private ImageView iconView;
            private ImageView checkedView;
        }
    }

    class AppLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Loads the label and icon of each listed package off the main thread.
            PackageManager packageManager = getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            // Read once before the loop; whether a package is in this list decides its starting
            // selected state.
            List<String> saveApps = NotificationDao.getInstance().getQuietApps(QuietAppListActivity.this);
            for (int i = 0; i < packages.size() && !destroyed; i++) {
                PackageInfo packageInfo = packages.get(i);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Packages without a sourceDir are skipped, and so is this app's own package.
                if (applicationInfo.sourceDir != null) {
                    if (!applicationInfo.packageName.equals(getPackageName())) {
                        // User apps and updated system apps are listed, plain system apps are skipped
                        boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        boolean isUpdatedSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                        // Example: an updated preinstalled app has both FLAG_SYSTEM and
                        // FLAG_UPDATED_SYSTEM_APP, so isSystemApk is false and the app is listed;
                        // with only FLAG_SYSTEM set it is skipped.
                        boolean isSystemApk = isSystemApp && !isUpdatedSystemApp;
                        if (!isSystemApk) {
                            AppEntry entry = new AppEntry();
                            entry.packageName = applicationInfo.packageName;
                            entry.label = applicationInfo.loadLabel(packageManager).toString();
                            entry.icon = applicationInfo.loadIcon(packageManager);
                            // Example: a package found in saveApps starts unselected and shows the
                            // off icon; every other listed package starts selected.
                            if (saveApps.contains(entry.packageName)) {
                                entry.selected = false;
                            } else {
                                entry.selected = true;
                            }
                            apps.add(entry);
                        }
                    }
                }
            }
            // Sorted by AppEntry's own ordering before the handler is told to show the list. If
            // the loop stopped early because destroyed was set, the partial list is still sorted
            // and posted.
            Collections.sort(apps);
            handler.sendEmptyMessage(1);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_app_list);
        BannerUtils.showBannerWithBack(QuietAppListActivity.this, R.string.activity_title_quietnotify);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MaskWindow.getInstance().hide();

        // Checked on every resume, so coming back from the system listener settings switches from
        // the access prompt to the app list without restarting the activity.
        if (NotificationCleanUtils.isListenerEnabled(context)) {
            if (opened) {
                EventTracker.trackEvent(context, EventTracker.pageQuietNotification, EventTracker.eventClick, "开启通知管理成功");
            }
            appLayout.setVisibility(View.VISIBLE);
            quietSettingLayout.setVisibility(View.GONE);

            bannerView.setVisibility(View.VISIBLE);

            // The banner opens QuietNotifyListActivity, which lists the stored notifications
            // counted below.
            bannerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, QuietNotifyListActivity.class));
                }
            });
            int count = NotificationDao.getInstance().getNotificationCount(context);
            // The badge shows the stored notification count capped at 99: a count of 150 shows
            // "99", and a count of 0 hides the badge.
            if (count > 0) {
                messageCountView.setVisibility(View.VISIBLE);
                if (count <= 99) {
                    messageCountView.setText("" + count);
                } else {
                    messageCountView.setText("99");
                }
            } else {
                messageCountView.setVisibility(View.GONE);
            }

        } else {
            appLayout.setVisibility(View.GONE);
            quietSettingLayout.setVisibility(View.VISIBLE);
        }
    }
}
