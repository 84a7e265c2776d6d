/*
 * Reads, saves and deletes custom workouts in two SQLite tables reached through DatabaseHelper:
 * one row per workout, plus one row per exercise keyed by workout id and ordered by position.
 * getWorkouts reads the workout rows with an exercise count and derives cycleDuration, while
 * getExercises turns the stored codes back into Exercise objects through appDatabase. saveWorkout
 * and deleteWorkout each change a workout and its exercise rows inside one transaction, so the two
 * tables move together. Each read closes its cursor after its loop.
 */
package com.melrotec.common.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.Exercise;

import data.local.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's custom workouts in DatabaseHelper's tables; their exercises are stored by code and
 * read back through the catalogue.
 */
public class CustomWorkoutRepository {

    /**
     * Opens the custom workout tables for reading and writing.
     */
    private final DatabaseHelper databaseHelper;
    /**
     * Used only to turn a stored exercise code back into the catalogue's Exercise.
     */
    private final AppDatabase appDatabase;

    public CustomWorkoutRepository(DatabaseHelper databaseHelper, AppDatabase appDatabase) {
        this.databaseHelper = databaseHelper;
        this.appDatabase = appDatabase;
    }

    /** Every stored workout with exerciseCount and cycleDuration filled. */
    public List<CustomWorkout> getWorkouts() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The correlated subquery counts each workout's exercise rows and becomes column 5.
        // Ordering by the AUTOINCREMENT _id gives the workouts in the order they were first
        // stored.
        Cursor cursor = db.rawQuery("SELECT w._id, w.title, w.duration, w.sets, w.rest, "
                + "(SELECT COUNT(*) FROM custom_workout_exercises e WHERE e.workout_id = w._id) "
                + "FROM custom_workouts w ORDER BY w._id", null);
        List<CustomWorkout> workouts = new ArrayList<>();
        while (cursor.moveToNext()) {
            CustomWorkout workout = new CustomWorkout();
            workout.id = cursor.getLong(0);
            workout.title = cursor.getString(1);
            workout.duration = cursor.getInt(2);
            workout.sets = cursor.getInt(3);
            workout.rest = cursor.getInt(4);
            workout.exerciseCount = cursor.getInt(5);
            // This is the same formula ExerciseGenerator.generate uses. For example, sets 3,
            // duration 40 and rest 20 give 3 * 40 + 2 * 20 = 160 s, and a single set has no rest
            // in it.
            workout.cycleDuration = workout.sets * workout.duration + (workout.sets - 1) * workout.rest;
            workouts.add(workout);
        }
        cursor.close();
        return workouts;
    }

    /** The workout's exercises in order, as an ArrayList. */
    public List<Exercise> getExercises(long workoutId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Sorting by position returns the exercises in the list order that saveWorkout wrote.
        Cursor cursor = db.query("custom_workout_exercises", new String[]{"exercise"},
                "workout_id = ?", new String[]{String.valueOf(workoutId)}, null, null, "position");
        ArrayList<Exercise> exercises = new ArrayList<>();
        while (cursor.moveToNext()) {
            Exercise exercise = appDatabase.getExercise(cursor.getString(0));
            // An exercise the catalogue no longer has is left out.
            if (exercise != null) {
                exercises.add(exercise);
            }
        }
        cursor.close();
        return exercises;
    }

    /** Inserts (id 0, then sets workout.id) or updates the workout and replaces its exercises. */
    public void saveWorkout(CustomWorkout workout, List<Exercise> exercises) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", workout.title);
        values.put("duration", workout.duration);
        values.put("sets", workout.sets);
        values.put("rest", workout.rest);
        db.beginTransaction();
        try {
            // An id of 0 marks a workout that was never stored, and the insert hands back its new
            // row id.
            if (workout.id == 0) {
                workout.id = db.insert("custom_workouts", null, values);
            } else {
                db.update("custom_workouts", values, "_id = ?", new String[]{String.valueOf(workout.id)});
                // The old exercise rows are dropped and all rows are rewritten below, so position
                // always runs from 0 to size - 1 in list order. A new workout has no rows to drop.
                db.delete("custom_workout_exercises", "workout_id = ?", new String[]{String.valueOf(workout.id)});
            }
            for (int i = 0; i < exercises.size(); i++) {
                ContentValues row = new ContentValues();
                row.put("workout_id", workout.id);
                row.put("position", i);
                // Only the code is stored, and getExercises resolves it through the catalogue
                // again.
                row.put("exercise", exercises.get(i).getCode());
                db.insert("custom_workout_exercises", null, row);
            }
            // If this line is not reached, endTransaction rolls back, so an exception in any
            // insert leaves both tables as they were.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the exercise rows and the workout row together in one transaction. An unknown id
     * deletes nothing.
     */
    public void deleteWorkout(long workoutId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] args = {String.valueOf(workoutId)};
        db.beginTransaction();
        try {
            db.delete("custom_workout_exercises", "workout_id = ?", args);
            db.delete("custom_workouts", "_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
