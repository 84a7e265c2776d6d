/*
 * One row of the exercise list: type picks header or exercise, and categoryId or exercise holds
 * its data.
 */
package com.melrotec.common.ui.exercises;

import com.melrotec.common.model.Exercise;

public class ExerciseListItem {

    public int type;

    public int categoryId;

    public Exercise exercise;

}
