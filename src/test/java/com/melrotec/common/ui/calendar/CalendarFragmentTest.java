/*
 * Checks the calendar screen of MainActivity against rows written straight into the
 * workout_records table: the dots under each day, the list for a picked day, and removal of a
 * record after its confirm dialog. startApp empties the table, each test saves records with save
 * and then opens the screen from the drawer. AsyncTasks run on the calling thread, so database
 * loads finish at once, while their results still wait for idle to drain the main looper. The
 * helpers find the calendar's day cells by reflection and count the dots a DotSpan draws by
 * replaying its drawing, since neither shows as plain text.
 */
package com.melrotec.common.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import data.local.db.AppDatabase;

/**
 * The h2000dp height gives the list room to lay out every row the tests read, as
 * findViewHolderForAdapterPosition finds only bound rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CalendarFragmentTest {

    /**
     * One hour in milliseconds, added to a day's start to place records at known times.
     */
    private static final long HOUR = 3600000L;
    private MainActivity activity;
    private ExerciseSet set;
    private CalendarFragment fragment;

    @Before
    public void startApp() throws Exception {
        AppHost.install();
        // The fragment's AsyncTasks run at once; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first exercise set supplies the title and image for records saved without a title.
        set = AppDatabase.getInstance(activity).getExerciseSets().get(0);
        // Rows left from earlier tests or app start are deleted, so the counts see only what each
        // test saves.
        DatabaseHelper.getInstance(activity).getWritableDatabase().delete("workout_records", null, null);
    }

    @Test
    public void showsTodaysWorkoutsAndTheOtherDay() throws Exception {
        CalendarDay today = CalendarDay.today();
        // Another day of the same month: the 1st, or the 2nd when today is the 1st.
        CalendarDay other = CalendarDay.from(today.getYear(), today.getMonth(), today.getDay() == 1 ? 2 : 1);
        long start = today.getDate().getTime();
        save(start + 9 * HOUR, null);
        save(start + 18 * HOUR, "My circuit");
        save(other.getDate().getTime() + 7 * HOUR, null);
        openCalendar();

        // Position 0 of the adapter holds the calendar view, so n records give n + 1 items and
        // records start at position 1; here 2 today plus the calendar give 3.
        assertEquals(2, dots(today));
        assertEquals(1, dots(other));
        assertEquals(3, fragment.adapter.getItemCount());
        // Rows run in time order on a 12-hour clock: 09:00 reads 9:00, 18:00 reads 6:00 and
        // midnight 12:00.
        assertRow(1, "9:00", activity.getString(set.getTitleRes()));
        assertRow(2, "6:00", "My circuit");
        ImageView image = row(1).findViewById(R.id.image);
        // The image arrives asynchronously, so the test polls up to 500 rounds of a 10 ms sleep
        // and an idle, about 5 s, before asserting.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(image.getDrawable());

        pick(other);
        assertEquals(2, fragment.adapter.getItemCount());
        assertRow(1, "7:00", activity.getString(set.getTitleRes()));
    }

    @Test
    public void removesARecordAfterTheConfirm() throws Exception {
        long start = CalendarDay.today().getDate().getTime();
        save(start + 9 * HOUR, null);
        save(start + 12 * HOUR, "Lunch");
        save(start + 18 * HOUR, "My circuit");
        openCalendar();

        // Cancelling keeps all 3 records: 4 items with the calendar row.
        remove(1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, fragment.adapter.getItemCount());
        remove(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, fragment.adapter.getItemCount());
        assertRow(1, "12:00", "Lunch");
        assertEquals(2, dots(CalendarDay.today()));
        // the rows moved up: the first one now is the one bound at position 2
        remove(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, fragment.adapter.getItemCount());
        assertRow(1, "6:00", "My circuit");
        assertEquals(1, dots(CalendarDay.today()));
    }

    @Test
    public void countsEachDayInItsHalfOpenWindow() throws Exception {
        CalendarDay day = CalendarDay.from(2024, 5, 12);
        CalendarDay next = CalendarDay.from(2024, 5, 13);
        CalendarDay busy = CalendarDay.from(2024, 5, 20);
        // A record at midnight counts for its day, one a millisecond before the next midnight too,
        // and one at the next midnight for the next day, so each day covers [start, next start).
        save(day.getDate().getTime(), "Midnight");
        save(next.getDate().getTime() - 1, "Late");
        save(next.getDate().getTime(), "Next midnight");
        // Four records on one day show 3 dots, as asserted below.
        for (int i = 0; i < 4; i++) {
            save(busy.getDate().getTime() + i * HOUR, null);
        }
        openCalendar();

        assertEquals(2, dots(day));
        assertEquals(1, dots(next));
        assertEquals(3, dots(busy));
        pick(day);
        assertEquals(3, fragment.adapter.getItemCount());
        assertRow(1, "12:00", "Midnight");
        // 23:59:59.999 shows as 11:59.
        assertRow(2, "11:59", "Late");
        pick(next);
        assertEquals(2, fragment.adapter.getItemCount());
        assertRow(1, "12:00", "Next midnight");
    }

    private void save(long time, String title) {
        ContentValues values = new ContentValues();
        values.put("datetime", time);
        // Without a title the record names the set's title and image by resource entry name; with
        // one, titleRes is empty and the image is wsetimg_custom.
        if (title == null) {
            values.put("titleRes", activity.getResources().getResourceEntryName(set.getTitleRes()));
            values.put("imageRes", activity.getResources().getResourceEntryName(set.getImageRes()));
        } else {
            values.put("titleRes", "");
            values.put("title", title);
            values.put("imageRes", "wsetimg_custom");
        }
        // Each record takes 20 minutes and 150 kcal, which assertRow checks on every row.
        values.put("duration", 20);
        values.put("calories", 150);
        DatabaseHelper.getInstance(activity).getWritableDatabase().insert("workout_records", null, values);
    }

    private void openCalendar() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_calendar, 0);
        idle();
        fragment = (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void idle() {
        // Advances the looper clock by 100 ms, so posts delayed up to then run too, not only those
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int position) {
        // Throws NullPointerException when no view holder is bound at that position.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertRow(int position, String time, String title) {
        View row = row(position);
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().startsWith(time));
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("20 min", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("150 kcal", ((TextView) row.findViewById(R.id.calories)).getText().toString());
    }

    private void remove(int position, int button) {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued instead of run, so the list can be checked after they run
        // but before their results pass through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        row(position).findViewById(R.id.remove).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Item count while the dialog is up; the background work alone must not change it.
        int shown = fragment.adapter.getItemCount();
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
        background.forEach(Runnable::run);
        // the rows change on the main thread, together with their notice
        assertEquals(shown, fragment.adapter.getItemCount());
        // Back to running tasks at once; the last idle hands the removal to the list and the dots.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle();
    }

    private void pick(CalendarDay day) throws Exception {
        // The calendar moves to the day's month first, so its cell is among the views to click.
        calendar().setCurrentDate(day);
        idle();
        dayView(calendar(), day).performClick();
        idle();
    }

    private MaterialCalendarView calendar() {
        return fragment.recyclerView.findViewById(R.id.calendar_view);
    }

    /** The dots DotSpan draws under the day, told apart by where they stand. */
    private int dots(CalendarDay day) throws Exception {
        calendar().setCurrentDate(day);
        idle();
        SpannableString text = new SpannableString(((TextView) dayView(calendar(), day)).getText());
        Set<Float> centers = new HashSet<>();
        // A canvas that keeps only the x of each circle drawn, so dots at the same x count once
        // and the set's size is the number of dots side by side.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                centers.add(x);
            }
        };
        for (DotSpan span : text.getSpans(0, text.length(), DotSpan.class)) {
            // The arguments give a line from 0 to 100 over the span's text; only the x positions
            // drawn feed the count.
            span.drawBackground(canvas, new Paint(), 0, 100, 0, 0, 0, text, 0, 0, 0);
        }
        return centers.size();
    }

    private static View dayView(View view, CalendarDay day) throws Exception {
        // Cells are matched by class simple name and must be visible, so a day also drawn as a
        // hidden cell is skipped; setAccessible lets getDate be called even when the class itself
        // isn't public.
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            java.lang.reflect.Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(view))) {
                return view;
            }
        }
        // Depth-first over the children; the first match is returned, and null comes back when no
        // visible cell holds the day.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayView(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
