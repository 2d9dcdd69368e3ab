package com.telmera.foliolibrary.service;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.telmera.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the number of active notifications per package and delivers every change.
 */
public abstract class AbstractFolioNotificationListenerService extends NotificationListenerService {
    private static final String TAG = AbstractFolioNotificationListenerService.class.getSimpleName();
    protected Map<String, Integer> mNotificationCount = new ConcurrentHashMap<>();
    protected boolean isListenerConnected = false;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        isListenerConnected = true;
        onInitNotifications(getActiveNotifications());
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        isListenerConnected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        updateCount(sbn.getPackageName());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateCount(sbn.getPackageName());
    }

    /**
     * Rebuilds the counts from the given notifications and delivers each package's count.
     */
    protected void onInitNotifications(StatusBarNotification[] notifications) {
        mNotificationCount.clear();
        if (notifications != null) {
            for (StatusBarNotification sbn : notifications) {
                if (isCounted(sbn)) {
                    Integer count = mNotificationCount.get(sbn.getPackageName());
                    mNotificationCount.put(sbn.getPackageName(), count == null ? 1 : count + 1);
                }
            }
        }
        for (Map.Entry<String, Integer> entry : mNotificationCount.entrySet()) {
            deliverUpdates(entry.getKey(), entry.getValue(), false);
        }
    }

    /**
     * clearPkg is true when the package has no notification left.
     */
    protected void deliverUpdates(String pkg, int count, boolean clearPkg) {
        LogUtil.d(TAG, "deliverUpdates " + pkg + " " + count + " " + clearPkg);
    }

    // Recounting from the active list keeps an updated notification from counting twice.
    private void updateCount(String pkg) {
        int count = 0;
        StatusBarNotification[] notifications = getActiveNotifications();
        if (notifications != null) {
            for (StatusBarNotification sbn : notifications) {
                if (pkg.equals(sbn.getPackageName()) && isCounted(sbn)) {
                    count++;
                }
            }
        }
        mNotificationCount.put(pkg, count);
        deliverUpdates(pkg, count, count == 0);
    }

    // Ongoing notifications and group summaries are not unread items.
    private static boolean isCounted(StatusBarNotification sbn) {
        return sbn.isClearable() && (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0;
    }
}
