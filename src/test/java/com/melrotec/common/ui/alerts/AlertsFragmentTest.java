/*
 * Drives the alerts preference screen inside a Robolectric-built MainActivity and checks what its
 * switches and time dialog leave in the shadow alarm and notification services. openAlerts reaches
 * the screen through the navigation drawer and returns the fragment in the content container, and
 * alarm finds a scheduled alarm by the "type" extra of its PendingIntent's saved intent. The daily
 * test sets 07:30, checks the repeating alarm's first trigger and interval, fires the
 * PendingIntent, then follows the posted notification's tap intent back into MainActivity. The
 * other tests check that switching off removes the alarm and that the challenge preferences are
 * visible and on.
 */
package com.melrotec.common.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.ui.sets.ExerciseSetsFragment;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {

    /**
     * Application context, used to reach the NotificationManager after the alarm fires.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    static void idle() {
        // Runs the tasks queued on the paused main looper, so clicks, fragment commits and
        // broadcasts finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm of the alert key, or null. */
    static ScheduledAlarm alarm(String key) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The alarm is matched by the saved intent's "type" extra, which equals the alert's
            // preference key; the first match wins, and null means nothing is scheduled for that
            // key.
            if (key.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"))) {
                return alarm;
            }
        }
        return null;
    }

    private AlertsFragment openAlerts() throws Exception {
        AppHost.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer item's action swaps the fragment in R.id.content, and the commit lands only
        // once the looper is idled.
        nav.getMenu().performIdentifierAction(R.id.nav_alerts, 0);
        idle();
        return (AlertsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void dailyAlertAt0730PostsTheDashboardNotification() throws Exception {
        AlertsFragment alerts = openAlerts();
        // This click turns the daily switch on; the time preference is clicked next to open its
        // dialog.
        alerts.findPreference("notification_daily").performClick();
        alerts.findPreference("notification_daily_time").performClick();
        idle();
        // The dialog fragment is found under the tag the preference fragment gives its dialogs,
        // and the cast holds only if the time preference opens TimePreferenceDialogFragmentCompat.
        TimePreferenceDialogFragmentCompat dialog = (TimePreferenceDialogFragmentCompat) alerts.getFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        dialog.timePicker.setHour(7);
        dialog.timePicker.setMinute(30);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(alerts.findPreference("notification_daily_time").getSummary().toString().startsWith("07:30"));
        // the next 07:30: after now, within a day
        ScheduledAlarm alarm = alarm("notification_daily");
        // dayAfter is copied from now before at moves to the trigger, so the window runs from now
        // to one day on; at 08:00 the next 07:30 is tomorrow, at 06:00 it is today.
        Calendar at = Calendar.getInstance();
        Calendar dayAfter = (Calendar) at.clone();
        dayAfter.add(Calendar.DATE, 1);
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis() && !at.after(dayAfter));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Sending the alarm's PendingIntent delivers it as at trigger time, and idle lets the
        // receiver post the notification.
        alarm.operation.send();
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification posted in this test as the one the alarm produced.
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("notification_daily", posted.getChannelId());
        assertNotNull(nm.getNotificationChannel("notification_daily"));
        // The notification's content intent is replayed into a new MainActivity, which must open
        // on ExerciseSetsFragment.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ExerciseSetsFragment);
    }

    @Test
    public void switchingAnAlertOffCancelsItsAlarm() throws Exception {
        AlertsFragment alerts = openAlerts();
        alerts.findPreference("notification_break").performClick();
        assertNotNull(alarm("notification_break"));
        // A second click switches the alert off, and its alarm must then be gone from the
        // scheduled list.
        alerts.findPreference("notification_break").performClick();
        assertNull(alarm("notification_break"));
    }

    @Test
    public void challengePreferencesShowWithChallengesAndStartOn() throws Exception {
        AlertsFragment alerts = openAlerts();
        assertTrue(alerts.findPreference("notification_challenge_category").isVisible());
        assertTrue(alerts.findPreference("notification_challenge").isVisible());
        // on for a new user, as AlertScheduler reads it
        assertTrue(((SwitchPreferenceCompat) alerts.findPreference("notification_challenge")).isChecked());
    }
}
