package com.melrotec.common.model;

import java.io.Serializable;

/**
 * A workout the user built: duration and rest are seconds, sets a count. id is 0
 * until it is stored.
 */
public class CustomWorkout implements Serializable {

    public long id;
    public String title;
    public int duration;
    public int sets;
    public int rest;
    public int exerciseCount;
    /**
     * Seconds of one cycle: sets work intervals with a rest between each two.
     */
    public int cycleDuration;
}
