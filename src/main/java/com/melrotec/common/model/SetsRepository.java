/*
 * Supplies the exercise sets and tells whether challenges are available.
 */
package com.melrotec.common.model;

import java.util.List;

public interface SetsRepository {

    List<ExerciseSet> getExerciseSets();

    boolean hasChallenges();
}
