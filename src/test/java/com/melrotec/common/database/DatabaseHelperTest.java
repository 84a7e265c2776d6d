/*
 * Writes one record to the workout_records table and reads it back, showing that the columns the
 * calendar queries exist and keep their values.
 */
package com.melrotec.common.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void workoutRecordsHoldWhatTheCalendarReads() {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // a record as CongratulationFragment saves it, read back with CalendarFragment's columns
        ContentValues values = new ContentValues();
        values.put("datetime", 1_700_000_000_000L);
        values.put("titleRes", "");
        values.put("title", "Morning");
        values.put("imageRes", "wsetimg_custom");
        values.put("duration", 7);
        values.put("calories", 50);
        db.insert("workout_records", null, values);
        Cursor cursor = db.query("workout_records", new String[]{"_id", "datetime", "titleRes", "title", "imageRes",
                "duration", "calories"}, "datetime >= 1700000000000", null, null, null, null);
        cursor.moveToFirst();
        // _id is 1 because the record is the first row of a fresh database; column 6 is calories,
        // following the order of the projection.
        assertEquals("1 1700000000000 Morning 50", cursor.getInt(0) + " " + cursor.getLong(1) + " "
                + cursor.getString(3) + " " + cursor.getInt(6));
        cursor.close();
    }
}
