/*
 * Schedules, cancels and gates three repeating reminders: daily, break and challenge.
 * rescheduleAll cancels all three alarms, then sets a daily repeating RTC_WAKEUP alarm for each
 * type switched on in the default SharedPreferences, at the time stored under its matching time
 * key. Each alarm fires a broadcast to AlertReceiver with the type key, and AlertReceiver calls
 * back into shouldShowBreakNotification or shouldShowChallengeNotification to decide whether to
 * post. recordWorkout stores the timestamp both checks read.
 */
package com.melrotec.common.ui.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melrotec.common.model.Challenge;
import com.melrotec.common.util.AppPreferences;
import data.local.db.AppDatabase;

import java.util.Calendar;
import java.util.Date;

public class AlertScheduler {

    private Context context;
    private AlarmManager alarmManager;
    private SharedPreferences preferences;
    private AppDatabase repository;
    private AppPreferences appPreferences;

    /**
     * With a null context every other field stays null, so the other methods need an instance
     * built from a real context.
     */
    public AlertScheduler(Context context) {
        this.context = context;
        if (this.context != null) {
            this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.repository = AppDatabase.getInstance(this.context);
            this.appPreferences = new AppPreferences(this.context);
        }
    }

    /**
     * True only when the stored workout time is later than the midnight that began today in the
     * device time zone; a missing timestamp, stored as 0, counts as not worked out.
     */
    private boolean workedOutToday() {
        long timestamp = preferences.getLong("last_workout_timestamp", 0);
        if (timestamp == 0) {
            return false;
        }

        Calendar lastWorkout = Calendar.getInstance();
        lastWorkout.setTimeInMillis(timestamp);

        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);

        return lastWorkout.after(dayStart);
    }

    /**
     * Writes true only when the key is absent, so an earlier choice, including false, is kept.
     */
    public void enableChallengeByDefault() {
        if (!preferences.contains("notification_challenge")) {
            preferences.edit().putBoolean("notification_challenge", true).apply();
        }
    }

    /**
     * Cancelling first means a type switched off since the last call loses its alarm. Unset
     * switches default to off for daily and break and on for challenge, and a challenge alarm also
     * needs at least one challenge in the database.
     */
    public void rescheduleAll() {
        cancelAlert("notification_daily");
        cancelAlert("notification_break");
        cancelAlert("notification_challenge");

        boolean dailyNotification = preferences.getBoolean("notification_daily", false);
        boolean breakNotification = preferences.getBoolean("notification_break", false);
        boolean challengeNotification = preferences.getBoolean("notification_challenge", true);
        if (dailyNotification) {
            scheduleAlert("notification_daily_time", "notification_daily");
        }
        if (breakNotification) {
            scheduleAlert("notification_break_time", "notification_break");
        }
        if (challengeNotification) {
            if (repository.hasChallenges()) {
                scheduleAlert("notification_challenge_time", "notification_challenge");
            }
        }
    }

    /**
     * Expects hour and minute separated by a colon, defaulting to 17:30 when nothing is stored; a
     * value without a colon or with non-numeric parts throws from the index or Integer.valueOf.
     */
    private void scheduleAlert(String timePreference, String notificationPreference) {
        String defaultTime = "17:30";
        String notificationTime = preferences.getString(timePreference, defaultTime);
        String[] time = notificationTime.split(":");
        scheduleDaily(Integer.valueOf(time[0]), Integer.valueOf(time[1]), notificationPreference);
    }

    private void cancelAlert(String notificationPreference) {
        alarmManager.cancel(createPendingIntent(notificationPreference));
    }

    public boolean shouldShowBreakNotification() {
        long timestamp = preferences.getLong("last_workout_timestamp", 0);
        return isBreakDue(timestamp);
    }

    public boolean shouldShowChallengeNotification() {
        boolean challengeActive = false;
        for (Challenge challenge : repository.getChallenges()) {
            int daysActive = appPreferences.daysSince(challenge.date);
            // A challenge counts as active when daysSince returns 1 to 29; a value of 0 or 30, for
            // example, does not make it active.
            if (daysActive > 0 && daysActive < 30) {
                challengeActive = true;
            }
        }
        boolean workedOut = workedOutToday();
        Log.d("AlertScheduler", "shouldShowChallengeNotification " + challengeActive + " " + workedOut);
        return challengeActive && !workedOut;
    }

    public void recordWorkout() {
        preferences.edit().putLong("last_workout_timestamp", new Date().getTime()).apply();
    }

    /**
     * Extras are ignored when PendingIntents are compared, so this code is what keeps the three
     * alarms apart and lets cancelAlert match the one scheduleDaily created; unknown keys get 0.
     */
    private int requestCode(String s) {
        int code;
        switch (s) {
            case "notification_daily":
                code = 0;
                break;
            case "notification_break":
                code = 1;
                break;
            case "notification_challenge":
                code = 2;
                break;
            default:
                code = 0;
        }
        return code;
    }

    /**
     * A break is due when the last workout came before the midnight that began yesterday; checked
     * on Wednesday at 10:00, a Monday 20:00 workout is due while a Tuesday 08:00 one is not. A 0
     * timestamp, meaning none recorded, never counts.
     */
    boolean isBreakDue(long workoutTimestamp) {
        if (workoutTimestamp == 0) {
            return false;
        }

        Calendar lastWorkout = Calendar.getInstance();
        lastWorkout.setTimeInMillis(workoutTimestamp);

        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        dayStart.add(Calendar.DATE, -1);

        return lastWorkout.before(dayStart);
    }

    private PendingIntent createPendingIntent(String key) {
        Intent intent = new Intent(context, AlertReceiver.class);
        intent.putExtra("type", key);

        // The same context, target class, request code and flags give an equal PendingIntent,
        // which is how cancel finds an existing alarm.
        return PendingIntent.getBroadcast(context, requestCode(key), intent, 0);
    }

    private void scheduleDaily(int hourOfDay, int minute, String key) {
        Log.d("AlertScheduler", "scheduleNotifications for " + hourOfDay + ":" + minute + " " + key);
        // schedule the alarm
        // if given daily notification time has passed schedule the notification for tomorrow
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();
        // E.g. asked for 17:30 at 18:00, the alarm moves to 17:30 tomorrow, so the first trigger
        // is never in the past.
        if (calendar.before(now)) {
            calendar.add(Calendar.DATE, 1);
            Log.d("AlertScheduler", "will trigger tomorrow");
        } else {
            Log.d("AlertScheduler", "will trigger today");
        }

        // schedule daily with calendar time from now
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, createPendingIntent(key));
    }
}
