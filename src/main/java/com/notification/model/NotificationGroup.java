/*
 * Pairs one app's info with the list of its notifications.
 */
package com.notification.model;

import java.util.ArrayList;

public class NotificationGroup {
    public AppInfo appInfo;
    public ArrayList<NotificationItem> notifications;
}
