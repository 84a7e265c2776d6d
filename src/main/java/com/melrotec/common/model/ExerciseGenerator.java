package com.melrotec.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the steps of a custom workout.
 */
public class ExerciseGenerator {

    /**
     * Cycles of workout.sets work intervals of workout.duration seconds, with a rest step of
     * workout.rest seconds between two intervals, also between two cycles. Each interval takes the
     * next exercise in order, starting over after the last one. The number of cycles is the one
     * whose total comes closest to seconds, at least one. For example sets 3, duration 40, rest
     * 20 (a 160 s cycle) and 300 seconds give two cycles: 6 intervals and 5 rests, 340 s.
     *
     * @param breakExercise the exercise the rest steps show
     */
    public ArrayList<WorkoutExercise> generate(CustomWorkout workout, List<Exercise> exercises,
                                               Exercise breakExercise, int seconds) {
        ArrayList<WorkoutExercise> steps = new ArrayList<>();
        if (exercises.isEmpty()) {
            return steps;
        }
        int cycleDuration = workout.sets * workout.duration + (workout.sets - 1) * workout.rest;
        int cycles = Math.max(1, Math.round((seconds + workout.rest) / (float) (cycleDuration + workout.rest)));
        breakExercise.duration = workout.rest;

        int intervals = cycles * workout.sets;
        for (int i = 0; i < intervals; i++) {
            if (i > 0 && workout.rest > 0) {
                steps.add(new WorkoutExercise(breakExercise, workout.rest, 0));
            }
            Exercise exercise = exercises.get(i % exercises.size());
            steps.add(new WorkoutExercise(exercise, workout.duration, 0));
        }
        return steps;
    }
}
