package com.melrotec.common.model;

import java.util.Date;

/**
 * One row of workout_records. titleRes and imageRes are resource entry names.
 */
public class WorkoutRecord {

    public int id;
    public Date date;
    public String titleRes;
    public String title;
    public String imageRes;
    public int duration;
    public int calories;
}
