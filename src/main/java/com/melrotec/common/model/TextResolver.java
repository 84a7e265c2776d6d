package com.melrotec.common.model;

import java.util.Locale;

/**
 * Formats the times the workout screen shows.
 */
public class TextResolver {

    /**
     * "m:ss", for example 75 seconds gives "1:15" and 5 gives "0:05".
     */
    public String formatTime(int seconds) {
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The text inside the timer: plain seconds under a minute ("45"), otherwise "m:ss".
     */
    public String formatTimer(int seconds) {
        return seconds < 60 ? String.valueOf(seconds) : formatTime(seconds);
    }
}
