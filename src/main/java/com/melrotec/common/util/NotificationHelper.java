package com.melrotec.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.melrotec.common.model.AlertType;

/**
 * One notification channel per alert, its id the alert's preference key (AlertReceiver posts on
 * it). Before API 26 there are no channels, so every alert counts as set up.
 */
public class NotificationHelper {

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled(String key) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return notificationManager().getNotificationChannel(key) != null;
    }

    /**
     * Creates the alert's channel, named by its label, e.g. "notification_daily" for the daily alert.
     */
    public void enable(String key) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String name = context.getString(AlertType.fromKey(key).labelRes);
        NotificationChannel channel = new NotificationChannel(key, name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager().createNotificationChannel(channel);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
