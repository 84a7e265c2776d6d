/*
 * Checks AlertScheduler and AlertReceiver against the default shared preferences that both of them
 * read: the time each alarm is set for, and when each kind of alert posts a notification. posts
 * fires the receiver directly with an alert key and reports whether anything was posted.
 * startOfDay gives the day boundaries used for the workout and challenge timestamps the tests
 * write.
 */
package com.melrotec.common.ui.alerts;

import static com.melrotec.common.ui.alerts.AlertsFragmentTest.alarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class AlertSchedulerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** Whether the alarm of the key, fired now, posts a notification. */
    private boolean posts(String key) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so that only this receive decides the result.
        notifications.cancelAll();
        new AlertReceiver().onReceive(app, new Intent().putExtra("type", key));
        return !shadowOf(notifications).getAllNotifications().isEmpty();
    }

    /** Midnight at the start of the day that many days ago. */
    private static long startOfDay(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, -daysAgo);
        return day.getTimeInMillis();
    }

    private static String time(Calendar at) {
        // Hours and minutes without zero padding, for example 7:5 for 07:05, the form in which the
        // time preferences are written here.
        return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
    }

    @Test
    public void aTimeStillAheadFiresTodayAndAPassedOneTomorrow() {
        // ahead is two minutes from now, at the start of its minute, and passed is two minutes
        // before now; seconds and milliseconds are cleared so that the trigger times compare
        // exactly.
        Calendar ahead = Calendar.getInstance();
        ahead.set(Calendar.SECOND, 0);
        ahead.set(Calendar.MILLISECOND, 0);
        ahead.add(Calendar.MINUTE, 2);
        Calendar passed = (Calendar) ahead.clone();
        passed.add(Calendar.MINUTE, -4);
        preferences.edit().putBoolean("notification_daily", true).putString("notification_daily_time", time(ahead))
                .putBoolean("notification_break", true).putString("notification_break_time", time(passed)).commit();

        new AlertScheduler(app).rescheduleAll();

        assertEquals(ahead.getTimeInMillis(), alarm("notification_daily").triggerAtTime);
        passed.add(Calendar.DATE, 1);
        // A time that has already passed today is set for the same time tomorrow.
        assertEquals(passed.getTimeInMillis(), alarm("notification_break").triggerAtTime);
    }

    @Test
    public void breakAlertPostsOnlyWhenTheLastWorkoutIsBeforeYesterday() {
        // No workout on record posts nothing, and so does a workout today or one at the very start
        // of yesterday; a workout one millisecond before yesterday began is the first case that
        // posts.
        assertFalse(posts("notification_break"));
        new AlertScheduler(app).recordWorkout();
        assertFalse(posts("notification_break"));
        preferences.edit().putLong("last_workout_timestamp", startOfDay(1)).commit();
        assertFalse(posts("notification_break"));
        preferences.edit().putLong("last_workout_timestamp", startOfDay(1) - 1).commit();
        assertTrue(posts("notification_break"));
    }

    @Test
    public void challengeAlertPostsOnlyOnDays1To29OfAStartedChallenge() {
        // Uses the catalogue's first challenge; its start date is kept under challenge_date_
        // followed by its id.
        int id = AppDatabase.getInstance(app).getChallenges().get(0).id;
        int[] days = {0, 1, 29, 30};
        // A challenge started today or 30 days ago posts nothing; one started 1 or 29 days ago
        // posts.
        boolean[] due = {false, true, true, false};
        for (int i = 0; i < days.length; i++) {
            preferences.edit().putLong("challenge_date_" + id, startOfDay(days[i])).commit();
            assertEquals("day " + days[i], due[i], posts("notification_challenge"));
        }
    }

    @Test
    public void challengeAlertWaitsForADayWithoutAWorkout() {
        preferences.edit().putLong("challenge_date_" + AppDatabase.getInstance(app).getChallenges().get(0).id,
                startOfDay(2)).commit();
        // A workout today holds back the challenge alert, although the challenge started two days
        // ago.
        new AlertScheduler(app).recordWorkout();
        assertFalse(posts("notification_challenge"));
    }

    @Test
    public void anAlertMakesItsChannelBeforePosting() {
        preferences.edit().putLong("challenge_date_" + AppDatabase.getInstance(app).getChallenges().get(0).id,
                startOfDay(2)).commit();
        assertTrue(posts("notification_challenge"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's id is the alert key and its name is the alert_challenge string, and the
        // posted notification uses that channel.
        NotificationChannel channel = notifications.getNotificationChannel("notification_challenge");
        assertEquals(app.getString(R.string.alert_challenge), channel.getName());
        assertEquals(channel.getId(), shadowOf(notifications).getAllNotifications().get(0).getChannelId());
    }
}
