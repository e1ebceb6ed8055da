/*
 * Shows saved notifications grouped by app, two lists deep, and lets the user open one item,
 * dismiss one app's group, or clear everything. initViews adds spacer views and the clean-all
 * handler, then starts LoadNotificationsThread. That thread reads items from NotificationDao,
 * formats their times, and pairs each with a live StatusBarNotification from
 * QuietNotificationListener. It groups them by package into notifyGroups, sorts each group, and
 * posts message 1 to uiHandler, which binds GroupAdapter and animates the list in. Each group row
 * hosts a ChildAdapter over the same item list, and both adapters edit notifyGroups and
 * postedNotifications and broadcast ACTION_REMOVE_NOTIFY.
 */
package com.notification.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.utils.DensityUtils;
import com.vellelix.cleanmyphone.utils.DateFormats;
import com.notification.database.NotificationDao;
import com.notification.model.AppInfo;
import com.notification.model.NotificationGroup;
import com.notification.model.NotificationItem;
import com.notification.service.NotificationCleanService;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * StatusBarNotification, which the click handlers and loader read, exists only from API level 18.
 */
@TargetApi(18)
public class QuietNotifyListTransActivity extends BaseActivity {

    /**
     * Created only once loading yields at least one group. The close and child-click handlers call
     * notifyDataSetChanged on it, and those rows exist only after it is set.
     */
    private GroupAdapter groupAdapter;

    private ListView listView;

    private TextView emptyView;

    /**
     * Shown and hidden opposite emptyView: exactly one of the two is visible after loading or
     * clearing.
     */
    private View notifyLayout;

    private ImageView cleanAllButton;
    
    private NativeAdLoader adHelper;


    /**
     * Filled by the worker thread, then read and changed only on the UI thread. The handoff is
     * safe to rely on because the message is sent only after filling and sorting finish.
     */
    private ArrayList<NotificationGroup> notifyGroups = new ArrayList<>();

    /**
     * Created without an explicit Looper, so it runs on the thread that built the activity, the
     * main thread. Only what == 1, sent at the end of LoadNotificationsThread, is handled.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With data, the list is bound and slid in. The clean-all button is made
                    // visible only after the entrance animation ends, so it pops in last.
                    if (notifyGroups.size() > 0) {

                        notifyLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);


                        groupAdapter = new GroupAdapter(QuietNotifyListTransActivity.this);
                        listView.setAdapter(groupAdapter);
                        Animation animation;

                        animation = AnimationUtils.loadAnimation(context, R.anim.in_from_top);

                        // Overrides whatever duration the XML animation declares, and the
                        // overshoot interpolator makes the list slide slightly past its rest
                        // position before settling.
                        animation.setDuration(600);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                cleanAllButton.setVisibility(View.VISIBLE);
                                cleanAllButton.startAnimation(AnimationUtils.loadAnimation(context,
                                        R.anim.scale_anim));
                            }
                        });
                        listView.startAnimation(animation);
                    } else {
                        notifyLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

            }

        }
    };


    @Override
    public void initViews() {
        listView = findViewById(R.id.lv_notifications);

        emptyView = findViewById(R.id.tv_empty);
        notifyLayout = findViewById(R.id.rl_notifications);
        // Blank spacers: a 100dp footer and a 30dp header, each 1dp wide, pad the list top and
        // bottom. They are added here, before the adapter is set later in uiHandler, which older
        // ListView versions require for headers.
        View view = new View(context);
        view.setMinimumHeight(DensityUtils.dpToPx(context, 100));
        view.setMinimumWidth(DensityUtils.dpToPx(context, 1));

        View topView = new View(context);
        topView.setMinimumHeight(DensityUtils.dpToPx(context, 30));
        topView.setMinimumWidth(DensityUtils.dpToPx(context, 1));

        listView.addHeaderView(topView);
        listView.addFooterView(view);

        cleanAllButton = findViewById(R.id.iv_clean_all);
        cleanAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clear-all deletes every stored item, empties the in-memory posted list, and
                // broadcasts the remove action without a packageName extra, unlike a single-item
                // click. It then starts NotificationCleanService and closes the screen.
                NotificationDao.getInstance().clearNotifications(context);
                QuietNotificationListener.postedNotifications.clear();
                Intent intent = new Intent(NotificationCleanUtils.ACTION_REMOVE_NOTIFY);
                sendBroadcast(intent);
                notifyLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                Intent cleanIntent = new Intent(context, NotificationCleanService.class);
                startService(cleanIntent);
                finish();
            }
        });

        // Loading runs off the main thread, and the ad preload starts right after without waiting
        // for it.
        new LoadNotificationsThread().start();
		loadAd("4736");
    }
	
	/**
	 * The loader is created once and reused on later calls. onDestroy releases it.
	 */
	public void loadAd(String adId) {
		if (adHelper == null) {
			adHelper = new NativeAdLoader(context);
		}
		adHelper.preload(adId);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks views up with findViewById, so this layout must already be set when it
        // runs.
        setContentView(R.layout.activity_quiet_notify_list_trans);
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
		if (adHelper != null) {
			adHelper.destroy();
		}
    }


    /**
     * Each row shows one app's icon and label, a close button for the whole group, and a nested
     * list of that app's notifications.
     */
    class GroupAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public GroupAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return notifyGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return notifyGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GroupViewHolder holder;
            final View rowView;

            // Standard holder reuse: a recycled row keeps its looked-up views in its tag, so only
            // new rows pay for inflation and findViewById.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.item_notification_group_trans, null);
                holder = new GroupViewHolder();
                holder.title = rowView.findViewById(R.id.tv_title);
                holder.icon = rowView.findViewById(R.id.iv_icon);
                holder.closeButton = rowView.findViewById(R.id.iv_close);
                holder.childList = rowView.findViewById(R.id.lv_childs);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (GroupViewHolder) rowView.getTag();
            }

            // The group is re-read on every bind, and the close listener is replaced each time, so
            // a recycled row always acts on the group it currently shows.
            final NotificationGroup group = (NotificationGroup) getItem(position);

            final AppInfo appInfo = group.appInfo;

            holder.title.setText(appInfo.label);
            holder.icon.setImageDrawable(appInfo.icon);

            // Every item in the group is deleted from the database. Its StatusBarNotification is
            // removed from the posted list only when it was matched and carries a content intent.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ArrayList<NotificationItem> notifications = group.notifications;
                    for (int i = 0; i < notifications.size(); i++) {
                        NotificationItem notification = notifications.get(i);
                        if (notification.statusBarNotification != null) {

                            Notification noti = notification.statusBarNotification.getNotification();
                            if (noti != null) {
                                PendingIntent pi = noti.contentIntent;
                                if (pi != null) {
                                    QuietNotificationListener.postedNotifications.remove(notification.statusBarNotification);
                                }
                            }

                        }
                        NotificationDao.getInstance().deleteNotification(QuietNotifyListTransActivity.this, notification);
                    }

                    Intent intent = new Intent(NotificationCleanUtils.ACTION_REMOVE_NOTIFY);
                    sendBroadcast(intent);

                    // Shrinks the row from full size to nothing around its centre, pivots 0.5 of
                    // its own width and height, over 350 ms. fillAfter keeps it collapsed until
                    // the data is removed.
                    ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(350);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // With other groups left, the animation is cleared first so that the
                            // reused row, held at scale 0 by fillAfter, is not drawn invisibly
                            // later. Then the group is removed and the list is refreshed. If it
                            // was the last group, the screen just closes.
                            if (notifyGroups.size() > 1) {
                                rowView.clearAnimation();
                                notifyGroups.remove(group);
                                groupAdapter.notifyDataSetChanged();
                            } else {
                                finish();
                            }

                        }
                    });
                    rowView.startAnimation(anim);

                }
            });
            // A fresh child adapter is built on every bind, given this row's position and the
            // group's own list object. Child removals therefore change the same list that
            // notifyGroups holds.
            ChildAdapter childAdapter = new ChildAdapter(context, position, group.notifications);
            holder.childList.setAdapter(childAdapter);

            return rowView;
        }

        private class GroupViewHolder {
            private TextView title;
            private ImageView icon;

            private ImageView closeButton;

            private ListView childList;

        }

    }

    /**
     * Lists one app's notifications, and a click opens the notification and removes it from the
     * store and from notifyGroups.
     */
    class ChildAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private Context context;

        /**
         * Index into notifyGroups at bind time. It stays correct because any change to
         * notifyGroups calls groupAdapter.notifyDataSetChanged, which rebinds rows and builds new
         * child adapters with fresh indexes.
         */
        private int groupIndex;

        private ArrayList<NotificationItem> notifications;

        public ChildAdapter(Context context, int groupIndex, ArrayList<NotificationItem> notifications) {
            this.context = context;
            this.groupIndex = groupIndex;
            this.notifications = notifications;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ChildViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notification_child_trans, null);
                holder = new ChildViewHolder();
                holder.text = convertView.findViewById(R.id.tv_context);
                holder.date = convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            final NotificationItem item = (NotificationItem) getItem(position);

            // Shows e.g. "Mail:New message" beside the time string that the loader stored in tag.
            holder.text.setText(item.appName + ":" + item.title);
            holder.date.setText(item.tag);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fires the notification's own content intent when there is one. If it is
                    // missing or cancelled, the app's launch intent is used instead, and if the
                    // app has none, nothing is opened.
                    boolean notifiClicked = false;
                    if (item.statusBarNotification != null) {

                        Notification noti = item.statusBarNotification.getNotification();

                        if (noti != null) {
                            PendingIntent pi = noti.contentIntent;
                            if (pi != null) {
                                try {
                                    pi.send();
                                    notifiClicked = true;
                                    // Only a successfully sent notification is dropped from the
                                    // posted list here. The database row is deleted below in every
                                    // case.
                                    QuietNotificationListener.postedNotifications.remove(item.statusBarNotification);
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (!notifiClicked) {
                        Intent i = QuietNotifyListTransActivity.this.getPackageManager().getLaunchIntentForPackage(item.packageName);
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    // Unlike the group and clear-all broadcasts, this one names the package of the
                    // clicked item.
                    Intent intent = new Intent(NotificationCleanUtils.ACTION_REMOVE_NOTIFY);
                    intent.putExtra("packageName", item.packageName);
                    sendBroadcast(intent);

                    NotificationDao.getInstance().deleteNotification(QuietNotifyListTransActivity.this, item);
                    // Example: a group of 3 items with count 3, click position 1: two items remain
                    // and count becomes 2. Clicking the only item removes the whole group instead,
                    // without touching count. If that leaves no groups, the screen closes.
                    notifyGroups.get(groupIndex).notifications.remove(position);
                    if (notifyGroups.get(groupIndex).notifications.size() == 0) {
                        notifyGroups.remove(groupIndex);
                    } else {
                        notifyGroups.get(groupIndex).appInfo.count--;
                    }
                    groupAdapter.notifyDataSetChanged();
                    if (notifyGroups.size() == 0) {
                        finish();
                    }
                }
            });

            return convertView;
        }

        private class ChildViewHolder {
            private TextView text;
            private TextView date;
        }

    }

    /**
     * Builds notifyGroups from the database in the background, then signals uiHandler.
     */
    class LoadNotificationsThread extends Thread {


        @Override
        public void run() {
            super.run();
            ContentResolver cr = context.getContentResolver();
            // The system time setting decides the format: "24" gives 24-hour times, and any other
            // value, including null, gives 12-hour times.
            String timeFormat = android.provider.Settings.System.getString(cr,
                    android.provider.Settings.System.TIME_12_24);

            boolean is24HourFormat = "24".equals(timeFormat);
            ArrayList<NotificationItem> list = NotificationDao.getInstance().getNotifications(QuietNotifyListTransActivity.this);
            HashMap<String, NotificationGroup> appInfoMaps = new HashMap<String, NotificationGroup>();
            for (int i = 0; i < list.size(); i++) {
                NotificationItem item = list.get(i);
                if (is24HourFormat) {
                    item.tag = DateFormats.formatTime(item.postTime);
                } else {
                    item.tag = DateFormats.formatTime12Hour(item.postTime);
                }


                /**
                 * Attach the matching posted status bar notification (same package and post time),
                 * so that a click can fire its content intent.
                 */
                for (int t = 0; t < QuietNotificationListener.postedNotifications.size(); t++) {
                    StatusBarNotification sbn = QuietNotificationListener.postedNotifications.get(t);
                    // Pairing needs the same package and the exact same post time in milliseconds.
                    // The first such posted notification wins, and items with no match keep a null
                    // statusBarNotification.
                    if (item.packageName.equals(sbn.getPackageName()) && item.postTime == sbn.getPostTime()) {
                        item.statusBarNotification = sbn;
                        break;
                    }

                }

                String packageName = item.packageName;
                // Groups by package in order of first appearance. Example: items from A, B, A give
                // two groups, with A holding two items and count 2, and B holding one item and
                // count 1. A group with no appInfo yet is a new one and is registered in both the
                // map and notifyGroups.
                NotificationGroup notificationGroup = appInfoMaps.get(packageName);
                if (notificationGroup == null) {

                    notificationGroup = new NotificationGroup();
                }
                if (notificationGroup.appInfo != null) {
                    AppInfo appInfo = notificationGroup.appInfo;
                    appInfo.count++;
                    notificationGroup.notifications.add(item);
                } else {

                    AppInfo appInfo = new AppInfo();
                    appInfo.count = 1;
                    // If the package is not installed, icon and label stay null but the group is
                    // still added.
                    try {
                        ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
                        appInfo.icon = info.loadIcon(getPackageManager());
                        appInfo.label = info.loadLabel(getPackageManager()).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    ArrayList<NotificationItem> notificationItems = new ArrayList<>();
                    notificationItems.add(item);

                    notificationGroup.appInfo = appInfo;
                    notificationGroup.notifications = notificationItems;

                    appInfoMaps.put(packageName, notificationGroup);
                    notifyGroups.add(notificationGroup);

                }

            }
            for (int i = 0; i < notifyGroups.size(); i++) {
                // Items inside each group are ordered by NotificationItem's own compareTo. The
                // order of the groups themselves is not changed.
                Collections.sort(notifyGroups.get(i).notifications);
            }
            // Only the scratch list and map are emptied. The items survive inside the groups' own
            // lists.
            list.clear();
            appInfoMaps.clear();

            // Hands off to the UI thread, which decides between the list and the empty view.
            uiHandler.sendEmptyMessage(1);

        }

    }


}
