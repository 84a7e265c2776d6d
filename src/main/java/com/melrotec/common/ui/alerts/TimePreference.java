/*
 * Stores a time of day as a zero-padded hour:minute string preference and keeps its parsed hour
 * and minute in public fields that the time-picker dialog reads and writes. The static helpers
 * convert between the string and the two numbers, and parsing falls back to 0 for any part it
 * cannot read.
 */
package com.melrotec.common.ui.alerts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference extends DialogPreference {

    public int hour = 0;
    public int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted string wins, with the XML default or 00:00 used only if
        // nothing is stored; otherwise the default value is parsed directly.
        String time;
        if (restoreValue) {
            if (defaultValue == null) {
                time = getPersistedString("00:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }

        this.hour = parseHour(time);
        this.minute = parseMinute(time);
    }

    /**
     * E.g. 7:05 gives 7; a non-numeric part is caught and gives 0.
     */
    public static int parseHour(String timeString) {
        int hour;
        try {
            hour = Integer.parseInt(timeString.split(":")[0]);
        } catch (Exception e) {
            hour = 0;
        }
        return hour;
    }

    /**
     * A string with no colon, such as 17, has no second part, so the index error is caught and 0
     * is returned.
     */
    public static int parseMinute(String timeString) {
        int minute;
        try {
            minute = Integer.parseInt(timeString.split(":")[1]);
        } catch (Exception e) {
            minute = 0;
        }
        return minute;
    }

    public void persistTime(String timeString) {
        persistString(timeString);
    }

    /**
     * Zero-pads both parts, e.g. 7 and 5 become 07:05, which parseHour and parseMinute read back.
     */
    public static String toTimeString(int hour, int minute) {
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }
}
