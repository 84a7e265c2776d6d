/*
 * Hosts the reminder settings screen and shows each stored reminder time as a summary in the
 * device's time format. It opens a custom time-picker dialog for TimePreference entries and, while
 * resumed, reacts to every preference change by re-running AlertScheduler.rescheduleAll. Turning
 * on a reminder switch also makes sure NotificationHelper has that key enabled. Challenge settings
 * are hidden when the database has no challenges.
 */
package com.melrotec.common.ui.alerts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.melrotec.common.util.NotificationHelper;
import com.melrotec.fitness.R;
import data.local.db.AppDatabase;

import java.util.Calendar;

public class AlertsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    AlertScheduler alertScheduler;
    NotificationHelper notificationHelper;

    AppDatabase database;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.alerts, rootKey);
        // Calls the change handler directly for each time key so the summaries show stored times
        // on first display; PreferenceFragmentCompat runs this from inside super.onCreate, before
        // alertScheduler is assigned, so the null check below skips rescheduling, and these keys
        // never reach the notificationHelper branch.
        onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(), "notification_daily_time");
        onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(), "notification_break_time");
        onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(), "notification_challenge_time");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertScheduler = new AlertScheduler(getContext());
        notificationHelper = new NotificationHelper(getContext());
        database = AppDatabase.getInstance(getContext());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("AlertsFragment", "change " + key);
        // show the chosen time on the time preference
        if (key.equals("notification_daily_time")
                || key.equals("notification_break_time")
                || key.equals("notification_challenge_time")) {
            // Falls back to 17:30, the same default AlertScheduler uses, so the summary matches
            // the time that would be scheduled.
            String reminderTime = sharedPreferences.getString(key, "17:30");
            String[] time = reminderTime.split(":");
            CharSequence formattedTime = formatTime(Integer.valueOf(time[0]), Integer.valueOf(time[1]));
            findPreference(key).setSummary(formattedTime);
        }

        // enable the notification type once it is switched on
        if (key.equals("notification_daily")
                || key.equals("notification_break")
                || key.equals("notification_challenge")) {
            // Only a switch turned on touches the helper; turning one off leaves its enabled state
            // alone, and rescheduleAll then cancels the alarm.
            if (sharedPreferences.getBoolean(key, false) && !notificationHelper.isEnabled(key)) {
                notificationHelper.enable(key);
            }
        }

        // Runs for every changed key, time or switch, so any change rebuilds all three alarms.
        if (alertScheduler != null) {
            alertScheduler.rescheduleAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening only between onResume and onPause means changes made while this screen is not
        // shown do not reschedule from here.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int sidePadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);

        view.setPadding(sidePadding, 0, sidePadding, 0);
        getListView().setPadding(0, bottomPadding, 0, bottomPadding);
        getListView().setClipToPadding(false);

        // toggle challenge notification settings
        findPreference("notification_challenge").setVisible(database.hasChallenges());
        findPreference("notification_challenge_time").setVisible(database.hasChallenges());
        findPreference("notification_challenge_category").setVisible(database.hasChallenges());
    }

    private CharSequence formatTime(int hour, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minutes);

        String timeFormat;
        // Follows the device's 12 or 24 hour setting; e.g. 17:30 shows as 17:30 or as 05:30 PM.
        if (DateFormat.is24HourFormat(getContext())) {
            timeFormat = "HH:mm";
        } else {
            timeFormat = "hh:mm a";
        }

        return DateFormat.format(timeFormat, cal);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        TimePreferenceDialogFragmentCompat dialogFragment = null;
        if (preference instanceof TimePreference) {
            dialogFragment = new TimePreferenceDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }

        if (dialogFragment != null) {
            // The target fragment lets the dialog look up its preference by the key in the
            // arguments bundle; preferences of any other type get the default dialog handling
            // below.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
