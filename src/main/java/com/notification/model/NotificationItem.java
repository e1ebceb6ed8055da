/*
 * Holds one posted status bar notification with its app, text, icon, count and check state. It
 * sorts by post time so that newer items come first.
 */
package com.notification.model;

import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

public class NotificationItem implements Comparable {

    public String appName;
    public String packageName;
    public String title;
    public String text;
    public StatusBarNotification statusBarNotification;

    public String tag;
    public Drawable icon;
    public int count;
    public long postTime;
    public String subText;
    public boolean checked;


    // Newest first
    public int compareByTime(NotificationItem notificationBean) {
        // For example, postTime 200 against 100 gives -1, so the item from 200 sorts earlier;
        // equal times give 0.
        return this.postTime == notificationBean.postTime ? 0 : this.postTime > notificationBean.postTime ? -1 : 1;
    }

    @Override
    public int compareTo(Object o) {
        return compareByTime((NotificationItem) o);
    }
}
