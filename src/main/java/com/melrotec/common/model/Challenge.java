package com.melrotec.common.model;

import com.melrotec.fitness.R;

import java.io.Serializable;

/**
 * A 30-day challenge of the catalogue. progress (percent) and date (when the user started it) are
 * the user's own and come from AppPreferences.
 */
public class Challenge implements Serializable {

    public enum Focus {
        FULL_BODY(R.string.focus_full_body),
        ABS(R.string.focus_abs),
        LEGS(R.string.focus_legs);

        public final int title;

        Focus(int title) {
            this.title = title;
        }
    }

    /**
     * SHORT days take about 5 minutes, LONG ones about 10.
     */
    public enum Length {
        SHORT,
        LONG
    }

    public int id;
    public int title;
    public int imageRes;
    public int thumbnail;
    public Focus focus;
    public Length length;
    public int rounds;
    /**
     * Seconds of rest between two rounds.
     */
    public int breakDuration;
    public boolean premium;
    public int progress;
    /**
     * Epoch milliseconds of the day the user started the challenge, 0 before that.
     */
    public long date;
}
