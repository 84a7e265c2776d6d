/*
 * Shows a workout calendar backed by the workout_records table. Each query runs in an AsyncTask,
 * and its result is applied on the main thread. On view creation it counts workouts per day, then
 * attaches the adapter and loads today's records; tapping a date reloads the records for that day.
 * Removing a record first asks for confirmation, then deletes the row and updates the counts and
 * the list in memory instead of querying again. The fragment and the adapter share one records
 * list and one counts map, so changes made through either are seen by both.
 */
package com.melrotec.common.ui.calendar;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.WorkoutRecord;
import com.melrotec.fitness.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends Fragment {

    private DatabaseHelper dbHelper;

    CalendarAdapter adapter;
    RecyclerView recyclerView;
    SparseIntArray workoutCounts;
    List<WorkoutRecord> records;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = DatabaseHelper.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached only once the day counts have loaded, in loadWorkoutCounts.
        adapter = new CalendarAdapter(getContext());
        adapter.setListener(new CalendarAdapter.ActionListener() {
            @Override
            public void onDateSelected(CalendarDay day) {
                loadRecords(day);
            }

            @Override
            public void onRecordRemove(WorkoutRecord record, int position) {
                confirmDelete(record, position);
            }
        });
        int spacing = getResources().getDimensionPixelSize(R.dimen.sets_spacing);
        SpacingDecoration decoration = new SpacingDecoration(spacing);
        recyclerView.addItemDecoration(decoration);

        loadWorkoutCounts();
    }

    private void confirmDelete(final WorkoutRecord record, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.remove_workout);
        builder.setMessage(R.string.remove_workout_confirmation);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecord(record, position);
            }
        });
        // A null listener on the cancel button just dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    // Counts the workouts per day, keyed by the day's hash code
    private void loadWorkoutCounts() {
        new AsyncTask<Void, Void, SparseIntArray>() {
            @Override
            protected SparseIntArray doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.query("workout_records",
                        new String[]{"datetime"},
                        null, null, null, null, null);
                // Holds one entry per day that has workouts; days with none are absent.
                SparseIntArray arr = new SparseIntArray();
                while (cursor.moveToNext()) {
                    long time = cursor.getLong(cursor.getColumnIndex("datetime"));
                    CalendarDay day = CalendarDay.from(new Date(time));
                    // SparseIntArray.get returns 0 for a missing key, so the first workout of a
                    // day stores 1.
                    int count = arr.get(day.hashCode());
                    arr.put(day.hashCode(), count + 1);
                }
                cursor.close();
                return arr;
            }

            @Override
            protected void onPostExecute(SparseIntArray arr) {
                workoutCounts = arr;
                // Counts are handed over before setAdapter so the calendar row's first bind
                // decorates with them.
                adapter.setDayCounts(workoutCounts);
                recyclerView.setAdapter(adapter);
                // Today matches the adapter's initial selected day, so the list and the
                // highlighted date agree at start.
                loadRecords(CalendarDay.today());
            }
        }.execute();
    }

    private void loadRecords(final CalendarDay day) {
        new AsyncTask<Void, Void, List<WorkoutRecord>>() {
            @Override
            protected List<WorkoutRecord> doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Date startOfDay = day.getDate();
                // The window is half-open: start up to the next midnight, 23 or 25 hours later on
                // a daylight saving day. A record exactly at the next midnight falls on the next day.
                Calendar nextDay = Calendar.getInstance();
                day.copyTo(nextDay);
                nextDay.add(Calendar.DATE, 1);
                Date endOfDay = nextDay.getTime();
                // Both bounds are epoch milliseconds concatenated as plain numbers and compared
                // with the stored datetime values.
                String selection = "datetime >= " + startOfDay.getTime() + " AND datetime < " + endOfDay.getTime();
                Cursor cursor = db.query("workout_records",
                        new String[]{"_id", "datetime",
                                "titleRes", "title",
                                "imageRes", "duration",
                                "calories"},
                        selection, null, null, null, null);
                List<WorkoutRecord> records = new ArrayList<>();
                while (cursor.moveToNext()) {
                    WorkoutRecord record = new WorkoutRecord();
                    record.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    record.date = new Date(cursor.getLong(cursor.getColumnIndex("datetime")));
                    record.titleRes = cursor.getString(cursor.getColumnIndex("titleRes"));
                    record.title = cursor.getString(cursor.getColumnIndex("title"));
                    record.imageRes = cursor.getString(cursor.getColumnIndex("imageRes"));
                    record.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    record.calories = cursor.getInt(cursor.getColumnIndex("calories"));
                    records.add(record);
                }
                cursor.close();
                return records;
            }

            @Override
            protected void onPostExecute(List<WorkoutRecord> list) {
                // Read before setRecords, since getItemCount counts the adapter's current list
                // plus one for the calendar.
                int oldSize = adapter.getItemCount();
                // Both fields now point at the same list object, which lets deleteRecord remove
                // from it once for both.
                CalendarFragment.this.records = list;
                adapter.setRecords(list);
                // Position 0 is the calendar; the records follow it
                adapter.notifyItemRangeRemoved(1, oldSize - 1);
                // For example, going from three records to two: an item count of 4 removes
                // positions 1 to 3, then two rows are inserted at 1.
                adapter.notifyItemRangeInserted(1, list.size());
            }
        }.execute();
    }

    private void deleteRecord(final WorkoutRecord record, final int position) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("workout_records",
                        "_id = " + record.id,
                        null);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // The adapter's data changes here, on the main thread, just before it is told.
                CalendarDay day = CalendarDay.from(record.date);
                // workoutCounts is the same map the dot decorators read, so lowering the day's
                // count here changes which decorator matches it.
                int count = workoutCounts.get(day.hashCode());
                workoutCounts.put(day.hashCode(), count - 1);
                // record is the object taken from this list when its row was bound, so indexOf
                // locates it.
                int idx = records.indexOf(record);
                records.remove(idx);
                // position came from getAdapterPosition at click time and already includes the
                // calendar row at 0.
                adapter.notifyItemRemoved(position);
                // Rebinding the calendar row redraws its dots with the lowered count.
                adapter.notifyItemChanged(0);
            }
        }.execute();
    }
}
