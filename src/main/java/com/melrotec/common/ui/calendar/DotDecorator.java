/*
 * Decides for each calendar day whether to draw a row of count dots. It reads the day's workout
 * count from the shared map by the day's hash code, compares it with its own count, and adds a
 * DotSpan to matching days.
 */
package com.melrotec.common.ui.calendar;

import android.util.SparseIntArray;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class DotDecorator implements DayViewDecorator {

    private int color;
    private int radius;
    private int count;
    private int spacing;

    private SparseIntArray dayCounts;

    public DotDecorator(int radius, int color, int count, int spacing, SparseIntArray dayCounts) {
        this.radius = radius;
        this.color = color;
        this.count = count;
        this.spacing = spacing;
        this.dayCounts = dayCounts;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        // Counts below three match exactly; three dots stand for three or more workouts
        if (count < 3) {
            // For example, a day with 5 workouts matches only the count-3 decorator; a day absent
            // from the map reads 0 and matches none of the three the adapter adds.
            return dayCounts.get(calendarDay.hashCode()) == count;
        } else {
            return dayCounts.get(calendarDay.hashCode()) >= count;
        }
    }

    @Override
    public void decorate(DayViewFacade facade) {
        facade.addSpan(new DotSpan(radius, color, count, spacing));
    }
}
