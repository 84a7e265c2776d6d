/*
 * Holds one set's fixed values, which the constructor sets once and the getters only read.
 * Equality and hashing go by the code alone, so two instances that share a code match in lists,
 * sets and maps whatever their other fields hold.
 */
package com.melrotec.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A set of the dashboard: the exercises a generated workout draws from, in the catalogue's order.
 */
public class ExerciseSet implements Serializable {

    private final String code;
    private final int titleRes;
    private final int imageRes;
    private final boolean premium;
    private final int skill;
    private final float calorieFactor;
    private final boolean difficultyRatable;
    private final List<Exercise> exercises;

    public ExerciseSet(String code, int titleRes, int imageRes, boolean premium, int skill,
                       float calorieFactor, boolean difficultyRatable,
                       List<Exercise> exercises) {
        this.code = code;
        this.titleRes = titleRes;
        this.imageRes = imageRes;
        this.premium = premium;
        this.skill = skill;
        this.calorieFactor = calorieFactor;
        this.difficultyRatable = difficultyRatable;
        // The caller's list is kept as given, not copied, so later changes to it show through
        // getExercises.
        this.exercises = exercises;
    }

    public String getCode() {
        return code;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * The key of the skill this set trains; AppPreferences keeps the user's level per key.
     */
    public int getSkill() {
        return skill;
    }

    public float getCalorieFactor() {
        return calorieFactor;
    }

    public boolean isDifficultyRatable() {
        return difficultyRatable;
    }

    public List<Exercise> getExercises() {
        return exercises;
    }

    /**
     * Only the codes are compared, so sets that differ in any other field but share a code are
     * equal. hashCode uses the same code, which keeps the two consistent for hashed collections.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ExerciseSet && code.equals(((ExerciseSet) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
