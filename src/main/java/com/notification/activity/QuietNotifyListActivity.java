/*
 * Shows the notifications stored by NotificationDao, grouped by app, and lets the user open or
 * dismiss them. initViews adds a footer and a clean-all action, then starts NotifyLoadThread. That
 * thread builds the groups list off the main thread and posts message 1, and the handler then
 * shows either GroupAdapter or the empty view. Each group row nests a ChildAdapter over that
 * group's items. All three dismissal actions (clean all, close group, tap a child) delete through
 * the DAO and send ACTION_REMOVE_NOTIFY; they may also remove entries from
 * QuietNotificationListener.postedNotifications.
 */
package com.notification.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.DateFormats;
import com.vellelix.cleanmyphone.utils.DensityUtils;
import com.vellelix.cleanmyphone.utils.ToastUtils;
import com.notification.database.NotificationDao;
import com.notification.model.AppInfo;
import com.notification.model.NotificationGroup;
import com.notification.model.NotificationItem;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * API 18 is the level where StatusBarNotification and the notification listener service were
 * added, and the loading and click code rely on them.
 */
@TargetApi(18)
public class QuietNotifyListActivity extends BaseActivity {
    private ListView notifyListView;
    private GroupAdapter adapter;
    private View emptyView;
    private View notifyLayout;
    /**
     * Filled by NotifyLoadThread in the order each package first appears, then changed only on the
     * main thread by the adapters' click handlers.
     */
    private ArrayList<NotificationGroup> groups = new ArrayList<NotificationGroup>();
    /**
     * Message 1 means loading is done; an empty groups list shows the empty view instead of
     * building an adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (groups.size() > 0) {
                        notifyLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        adapter = new GroupAdapter(QuietNotifyListActivity.this);
                        notifyListView.setAdapter(adapter);
                    } else {
                        notifyLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_notify_list);

        BannerUtils.showBannerWithBack(activity, R.string.activity_title_messages);

    }

    @Override
    public void initViews() {
        notifyListView = findViewById(R.id.lv_notifications);
        emptyView = findViewById(R.id.rl_empty);
        notifyLayout = findViewById(R.id.rl_notifications);


        // A blank footer at least 100dp tall adds empty space after the last group.
        View footerView = new View(context);
        footerView.setMinimumHeight(DensityUtils.dpToPx(context, 100.0F));
        footerView.setMinimumWidth(DensityUtils.dpToPx(context, 1.0F));
        notifyListView.addFooterView(footerView);

        ImageView cleanAllView = findViewById(R.id.iv_clean_all);
        cleanAllView.setVisibility(View.VISIBLE);
        cleanAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored notifications and the listener's live list, then broadcasts
                // ACTION_REMOVE_NOTIFY without a packageName extra, unlike a child tap, which
                // names the package. groups and the adapter are left as they are; only the empty
                // view is brought forward.
                NotificationDao.getInstance().clearNotifications(context);
                QuietNotificationListener.postedNotifications.clear();
                Intent intent = new Intent(NotificationCleanUtils.ACTION_REMOVE_NOTIFY);
                sendBroadcast(intent);
                notifyLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils.showToast(context, R.string.all_notify_clean);
            }
        });
        new NotifyLoadThread().start();
    }

    class NotifyLoadThread extends Thread {
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            super.run();
            // The system clock format is read from TIME_12_24. Any value other than exactly "24",
            // including an unset null, gives 12-hour times.
            String timeType = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
            boolean is24 = "24".equals(timeType);
            ArrayList<NotificationItem> notifications = NotificationDao.getInstance().getNotifications(QuietNotifyListActivity.this);
            HashMap<String, NotificationGroup> groupMap = new HashMap<String, NotificationGroup>();
            for (int i = 0; i < notifications.size(); i++) {
                NotificationItem item = notifications.get(i);
                if (is24) {
                    item.tag = DateFormats.formatTime(item.postTime);
                } else {
                    item.tag = DateFormats.formatTime12Hour(item.postTime);
                }
                // Link the stored entry to the live status bar notification, if still present
                for (int j = 0; j < QuietNotificationListener.postedNotifications.size(); j++) {
                    StatusBarNotification statusBarNotification = QuietNotificationListener.postedNotifications.get(j);
                    if (item.packageName.equals(statusBarNotification.getPackageName())) {
                        // Both the package and the post time must match, and the first live match
                        // wins. Example: an item from package p posted at time t links to the live
                        // notification from p whose getPostTime is t. If that notification is
                        // gone, the item stays unlinked, so a tap falls back to the launch intent.
                        if (item.postTime == statusBarNotification.getPostTime()) {
                            item.statusBarNotification = statusBarNotification;
                            break;
                        }
                    }
                }
                String packageName = item.packageName;
                // groupMap gives lookup by package, while groups keeps first-seen order. A new
                // group has a null appInfo and takes the else branch; a group already in the map
                // gains the item and one more count.
                NotificationGroup group = groupMap.get(packageName);
                if (group == null) {
                    group = new NotificationGroup();

                }
                if (group.appInfo != null) {
                    group.appInfo.count++;
                    group.notifications.add(item);
                } else {
                    AppInfo appInfo = new AppInfo();
                    appInfo.count = 1;
                    // If the package is no longer installed, the label and icon stay unset and the
                    // group is still added.
                    try {
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                        appInfo.icon = applicationInfo.loadIcon(getPackageManager());
                        appInfo.label = applicationInfo.loadLabel(getPackageManager()).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    ArrayList<NotificationItem> childs = new ArrayList<NotificationItem>();
                    childs.add(item);
                    group.appInfo = appInfo;
                    group.notifications = childs;

                    groupMap.put(packageName, group);
                    groups.add(group);
                }
            }

            // Each group's items are sorted by NotificationItem's own ordering.
            for (int i = 0; i < groups.size(); i++) {
                NotificationGroup group = groups.get(i);
                Collections.sort(group.notifications);
            }
            // Clearing the flat list and the map does not empty the groups, because each group
            // holds its own childs list.
            notifications.clear();
            groupMap.clear();

            handler.sendEmptyMessage(1);
        }
    }

    class GroupAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public GroupAdapter(Context cx) {
            this.context = cx;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notification_group, null);
                vh = new GroupViewHolder();
                vh.titleView = convertView.findViewById(R.id.tv_title);
                vh.iconView = convertView.findViewById(R.id.iv_icon);
                vh.closeView = convertView.findViewById(R.id.iv_close);
                vh.childListView = convertView.findViewById(R.id.lv_childs);

                convertView.setTag(vh);
            } else {
                vh = (GroupViewHolder) convertView.getTag();
            }
            final NotificationGroup notificationGroup = (NotificationGroup) getItem(position);
            AppInfo appInfo = notificationGroup.appInfo;
            vh.titleView.setText(appInfo.label);
            vh.iconView.setImageDrawable(appInfo.icon);
            // Closing a group deletes every item from the DAO and removes from the live list only
            // those items with a content intent. It then sends one ACTION_REMOVE_NOTIFY without a
            // package and removes the group at the position captured at bind time.
            vh.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<NotificationItem> notifications = notificationGroup.notifications;
                    for (int i = 0; i < notifications.size(); i++) {
                        NotificationItem item = notifications.get(i);
                        if (item.statusBarNotification != null) {
                            Notification notification = item.statusBarNotification.getNotification();
                            if (notification != null && notification.contentIntent != null) {
                                QuietNotificationListener.postedNotifications.remove(item.statusBarNotification);
                            }
                        }
                        NotificationDao.getInstance().deleteNotification(QuietNotifyListActivity.this, item);
                        adapter.notifyDataSetChanged();
                    }
                    Intent intent = new Intent(NotificationCleanUtils.ACTION_REMOVE_NOTIFY);
                    sendBroadcast(intent);
                    groups.remove(position);
                    adapter.notifyDataSetChanged();
                    // When the last group goes, the list is swapped for the empty view, as the
                    // loader's handler does.
                    if (groups.size() == 0) {
                        notifyLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
            });
            ChildAdapter childAdapter = new ChildAdapter(context, position, notificationGroup.notifications);
            vh.childListView.setAdapter(childAdapter);

            return convertView;
        }

        private class GroupViewHolder {
            private TextView titleView;
            private ImageView iconView;
            private ImageView closeView;
            private ListView childListView;
        }

    }

    /**
     * Lists one group's notifications. children is the same list object the group holds, and
     * groupIndex is the group's position when the parent row was bound.
     */
    class ChildAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<NotificationItem> children;
        private int groupIndex;

        public ChildAdapter(Context cx, int groupIndex, ArrayList<NotificationItem> children) {
            this.context = cx;
            this.groupIndex = groupIndex;
            this.children = children;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return children.size();
        }

        @Override
        public Object getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChildViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notification_child, null);
                vh = new ChildViewHolder();
                vh.contentView = convertView.findViewById(R.id.tv_context);
                vh.dateView = convertView.findViewById(R.id.tv_date);

                convertView.setTag(vh);
            } else {
                vh = (ChildViewHolder) convertView.getTag();
            }
            final NotificationItem item = (NotificationItem) getItem(position);
            // Each row shows "appName:title" plus the time string NotifyLoadThread stored in tag.
            vh.contentView.setText(item.appName + ":" + item.title);
            vh.dateView.setText(item.tag);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notification's own content intent is tried first. On success the live
                    // entry is dropped from postedNotifications; on CanceledException it is kept
                    // and send stays false.
                    boolean send = false;
                    if (item.statusBarNotification != null) {
                        Notification notification = item.statusBarNotification.getNotification();
                        if (notification != null && notification.contentIntent != null) {
                            try {
                                notification.contentIntent.send();
                                send = true;
                                QuietNotificationListener.postedNotifications.remove(item.statusBarNotification);
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Fall back to launching the app when the original intent could not be sent. A
                    // package with no launcher entry opens nothing.
                    if (!send) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(item.packageName);
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        }
                    }

                    // The removal broadcast names the package in the packageName extra, unlike the
                    // group-close and clean-all broadcasts.
                    Intent removeIntent = new Intent(NotificationCleanUtils.ACTION_REMOVE_NOTIFY);
                    removeIntent.putExtra("packageName", item.packageName);
                    sendBroadcast(removeIntent);
                    NotificationDao.getInstance().deleteNotification(QuietNotifyListActivity.this, item);
                    // Example: a group holding 3 items loses one and its count falls from 3 to 2.
                    // A group holding 1 item is removed, and later groups move up one place.
                    groups.get(groupIndex).notifications.remove(position);
                    // The whole group disappears once its last notification is removed
                    if (groups.get(groupIndex).notifications.size() == 0) {
                        groups.remove(groupIndex);
                    } else {
                        groups.get(groupIndex).appInfo.count -= 1;
                    }
                    // Refreshes the outer adapter, which rebinds the group rows and builds new
                    // ChildAdapters with the current group indices.
                    adapter.notifyDataSetChanged();

                    if (groups.size() == 0) {
                        notifyLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
            return convertView;
        }

        private class ChildViewHolder {
            private TextView contentView;
            private TextView dateView;
        }

    }
}
