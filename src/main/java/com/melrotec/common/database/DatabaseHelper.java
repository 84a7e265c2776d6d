package com.melrotec.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: the finished workouts (workout_records) and the user's custom workouts
 * with their exercises (custom_workouts, custom_workout_exercises).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "fitness.db", null, 1);
        this.context = context;
    }

    /** One helper per application (a test's new application gets its own). */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // datetime is epoch ms; titleRes and imageRes are resource entry names.
        db.execSQL("CREATE TABLE workout_records ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "datetime INTEGER, "
                + "titleRes TEXT, "
                + "title TEXT, "
                + "imageRes TEXT, "
                + "duration INTEGER, "
                + "calories INTEGER)");
        // duration and rest are seconds, sets a count.
        db.execSQL("CREATE TABLE custom_workouts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "duration INTEGER, "
                + "sets INTEGER, "
                + "rest INTEGER)");
        db.execSQL("CREATE TABLE custom_workout_exercises ("
                + "workout_id INTEGER, "
                + "position INTEGER, "
                + "exercise TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
