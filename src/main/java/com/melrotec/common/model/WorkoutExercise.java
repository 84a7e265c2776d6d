package com.melrotec.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One step of a workout: an exercise done for a number of seconds. Parcelable for the intents
 * that carry lists of steps, and Serializable because a list of them is also put as one value.
 */
public class WorkoutExercise implements Parcelable, Serializable {

    private final Exercise exercise;
    private final int duration;
    private final int repetitions;

    public WorkoutExercise(Exercise exercise, int duration, int repetitions) {
        this.exercise = exercise;
        this.duration = duration;
        this.repetitions = repetitions;
    }

    protected WorkoutExercise(Parcel in) {
        this(in.readParcelable(Exercise.class.getClassLoader()), in.readInt(), in.readInt());
    }

    public static final Creator<WorkoutExercise> CREATOR = new Creator<WorkoutExercise>() {
        @Override
        public WorkoutExercise createFromParcel(Parcel in) {
            return new WorkoutExercise(in);
        }

        @Override
        public WorkoutExercise[] newArray(int size) {
            return new WorkoutExercise[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(exercise, flags);
        dest.writeInt(duration);
        dest.writeInt(repetitions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Exercise getExercise() {
        return exercise;
    }

    /**
     * Seconds of this step.
     */
    public int getDuration() {
        return duration;
    }

    public int getRepetitions() {
        return repetitions;
    }
}
