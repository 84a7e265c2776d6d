/*
 * Shows a TimePicker for a TimePreference, starting from the preference's current hour and minute
 * in the device's 12 or 24 hour mode. On a positive close it copies the picked time back into the
 * preference. If the change listener accepts the value, it persists it as a zero-padded
 * hour:minute string, which in turn fires the settings screen's SharedPreferences listener and
 * reschedules the alarms.
 */
package com.melrotec.common.ui.alerts;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat implements
        DialogPreference.TargetFragment {

    TimePicker timePicker = null;

    /**
     * Returns this dialog's own preference whatever key is asked for.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Drops the title so only the picker is shown.
        builder.setTitle(null);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);

        // set 24 or 12 hour mode
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        // initiate time picker with saved value
        TimePreference preference = (TimePreference) getPreference();
        timePicker.setCurrentHour(preference.hour);
        timePicker.setCurrentMinute(preference.minute);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {

            // persist new time as part of preferences
            TimePreference preference = (TimePreference) getPreference();
            preference.hour = timePicker.getCurrentHour();
            preference.minute = timePicker.getCurrentMinute();
            // Builds the stored string from the picked values, e.g. 9 and 0 become 09:00.
            String timeString = TimePreference.toTimeString(
                    preference.hour, preference.minute);
            if (preference.callChangeListener(timeString)) {
                preference.persistTime(timeString);
            }
        }
    }
}
