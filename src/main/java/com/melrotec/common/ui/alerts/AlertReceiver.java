/*
 * Handles the alarm broadcasts that AlertScheduler sets up, each carrying the alert type key in
 * the "type" extra. It maps the key to an AlertType and asks a fresh AlertScheduler whether that
 * type should fire now. If so, it posts a notification that opens MainActivity on the challenges
 * or dashboard screen, then logs an alert_shown Firebase event. Unknown keys and suppressed types
 * post nothing.
 */
package com.melrotec.common.ui.alerts;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrotec.common.model.AlertType;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.util.NotificationHelper;
import com.melrotec.fitness.R;

public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder;

        String alertTypeString = intent.getStringExtra("type");
        Log.d("AlertReceiver", "onReceive " + alertTypeString);
        // fromKey may return null for an unrecognised or missing key, which the next check treats
        // as nothing to show.
        AlertType alertType = AlertType.fromKey(alertTypeString);
        if (alertType != null && shouldShowNotification(context, alertType)) {
            builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_stat_notification);

            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(context.getString(alertType.labelRes));

            Intent resultIntent = new Intent(context, MainActivity.class);
            // A unique action per alert keeps this Intent from comparing equal to earlier ones, so
            // with request code 0 and FLAG_UPDATE_CURRENT each notification gets its own
            // PendingIntent instead of rewriting the extras of a previous one.
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            if (alertType == AlertType.CHALLENGE) {
                Log.d("AlertReceiver", "intent = challenges");
                resultIntent.putExtra("selected_item", R.id.nav_challenges);
            } else {
                Log.d("AlertReceiver", "intent = dashboard");
                resultIntent.putExtra("selected_item", R.id.nav_dashboard);
            }
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            builder.setAutoCancel(true);
            // The channel id is the raw type key, e.g. notification_daily, the same string passed
            // to NotificationHelper below.
            builder.setChannelId(alertTypeString);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));

            NotificationHelper notificationHelper = new NotificationHelper(context);
            if (!notificationHelper.isEnabled(alertTypeString)) {
                notificationHelper.enable(alertTypeString);
            }
            Notification notification = builder.build();
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            // Using the enum ordinal as the id means a new alert of a type replaces any
            // still-shown one of that type, while different types stack.
            mNotificationManager.notify(alertType.ordinal(), notification);

            // log firebase event
            Bundle params = new Bundle();
            params.putString("type", alertTypeString);
            FirebaseAnalytics.getInstance(context).logEvent("alert_shown", params);
        }
    }

    private boolean shouldShowNotification(Context context, AlertType alertType) {
        // Daily alerts always show; break and challenge alerts depend on the stored workout time
        // and challenge data; any other type is suppressed.
        AlertScheduler scheduler = new AlertScheduler(context);
        switch (alertType) {
            case DAILY:
                return true;
            case BREAK:
                return scheduler.shouldShowBreakNotification();
            case CHALLENGE:
                return scheduler.shouldShowChallengeNotification();
            default:
                return false;
        }
    }
}
