package com.melrotec.common.model;

/**
 * One exercise of a challenge day, done for a number of seconds in every round.
 */
public class ChallengeExercise {

    private final Exercise exercise;
    private final int duration;
    private final int repetitions;

    public ChallengeExercise(Exercise exercise, int duration, int repetitions) {
        this.exercise = exercise;
        this.duration = duration;
        this.repetitions = repetitions;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public int getDuration() {
        return duration;
    }

    public int getRepetitions() {
        return repetitions;
    }
}
