/*
 * Exercises the custom workout screens: the list reached from MainActivity's drawer,
 * EditWorkoutActivity, AddExercisesActivity, the time picker and the workout it opens. Workouts
 * are seeded straight through CustomWorkoutRepository with the first exercises of the catalogue,
 * and tearDown clears both custom workout tables and premium ownership, before each test as well
 * as after. Each screen change follows the intent the shadow recorded: start builds the target
 * from it and keeps it in started, and results are handed back with receiveResult. Rows are read
 * by child index, so the editor's row 0 is its title row and its exercises start at row 1.
 */
package com.melrotec.common.ui.custom;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.ui.premium.PremiumActivity;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.ui.time.TimePickerActivity;
import com.melrotec.common.ui.workout.WorkoutActivity;
import com.melrotec.common.ui.workout.WorkoutFragment;
import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import data.local.db.AppDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppDatabase catalogue = AppDatabase.getInstance(app);
    /**
     * Number of workouts a free user may keep; tests seed exactly this many to reach the limit.
     */
    private final int limit = catalogue.getFreeCustomWorkoutLimit();
    /** The intent the last start followed. */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
        // Running tearDown first starts each test from empty tables and no premium, whatever ran
        // before.
        tearDown();
    }

    /** The stand-in and the database outlive a test. */
    @After
    public void tearDown() {
        PlayBillingStandIn.setOwnedForTest("premium", false);
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        db.delete("custom_workouts", null, null);
        db.delete("custom_workout_exercises", null, null);
    }

    @Test
    public void createsAWorkoutOfThreeExercisesReorderedAndOneRemoved() {
        for (int i = 0; i < limit; i++) {
            // The list is full for a free user, but openList(true) makes the user premium, so the
            // editor still opens and the new workout lands at row index limit.
            save("Old", 1, 30, 6, 30);
        }
        MainActivity list = openList(true);
        EditWorkoutActivity edit = newEditor(list);
        // The intent that opened the editor, kept because started changes with the next start.
        Intent editIntent = started;
        assertEquals(edit.getString(R.string.new_workout), edit.getSupportActionBar().getTitle());
        title(edit).setText("Legs");
        edit.findViewById(R.id.fab).performClick();
        AddExercisesActivity add = start(edit, AddExercisesActivity.class);
        for (int i = 1; i <= 3; i++) {
            // Rows 1 to 3 are checked, skipping row 0.
            row(add, i).findViewById(R.id.check).performClick();
        }
        action(add);
        // The add screen's result is handed back under the intent that started it.
        shadowOf(edit).receiveResult(started, RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        // Titles as added, in list order; kept is built from these indexes.
        List<String> names = titles(edit);

        RecyclerView rows = edit.findViewById(R.id.recycler_view);
        ExerciseTouchCallback drag = new ExerciseTouchCallback((WorkoutExerciseAdapter) rows.getAdapter());
        // An exercise may not be dropped over the title row at position 0.
        assertFalse(drag.canDropOver(rows, rows.getChildViewHolder(row(edit, 1)), rows.getChildViewHolder(row(edit, 0))));
        // Dragging the first exercise over the third moves it there: A, B, C becomes B, C, A;
        // removing row 2 then drops C, leaving B, A.
        drag.onMove(rows, rows.getChildViewHolder(row(edit, 1)), rows.getChildViewHolder(row(edit, 3)));
        idle();
        row(edit, 2).findViewById(R.id.remove).performClick();
        idle();
        List<String> kept = Arrays.asList(names.get(1), names.get(0));
        assertEquals(kept, titles(edit));
        // Saving sets RESULT_OK and finishes.
        action(edit);
        assertEquals(RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        shadowOf(list).receiveResult(editIntent, RESULT_OK, null);
        idle();
        // After limit seeded workouts, the new one is the last row.
        View row = row(list, limit);
        assertEquals("Legs", text(row, R.id.title));
        assertEquals(list.getString(R.string.x_exercises, "2"), text(row, R.id.exercises));
        assertEquals(list.getString(R.string.cycle_duration, "5:30"), text(row, R.id.duration));
        // Reopened in the editor, the workout keeps the saved order, not the order added.
        row.findViewById(R.id.btn_edit).performClick();
        assertEquals(kept, titles(start(list, EditWorkoutActivity.class)));
    }

    @Test
    public void editsAWorkoutAndScrollsUpToAnEmptyTitle() {
        save("Old", 8, 30, 6, 30);
        MainActivity list = openList(true);
        row(list, 0).findViewById(R.id.btn_edit).performClick();
        EditWorkoutActivity edit = start(list, EditWorkoutActivity.class);
        assertEquals(edit.getString(R.string.edit_workout), edit.getSupportActionBar().getTitle());
        title(edit).setText("");
        RecyclerView rows = edit.findViewById(R.id.recycler_view);
        LinearLayoutManager layout = (LinearLayoutManager) rows.getLayoutManager();
        // Scrolling to the eighth exercise takes the title row off screen.
        rows.scrollToPosition(8);
        idle();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // Saving with an empty title scrolls back to row 0 and flags the field instead of
        // finishing.
        action(edit);
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertNotNull(title(edit).getError());
        assertFalse(edit.isFinishing());

        title(edit).setText("New");
        action(edit);
        shadowOf(list).receiveResult(started, RESULT_OK, null);
        idle();
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("New", text(row(list, 0), R.id.title));
        assertEquals(list.getString(R.string.x_exercises, "8"), text(row(list, 0), R.id.exercises));
    }

    @Test
    public void startsAWorkoutThroughTheTimePicker() {
        save("Legs", 2, 30, 6, 30);
        MainActivity list = openList(true);
        // Start goes through the time picker titled with the workout; its own start opens
        // WorkoutActivity with the workout as a serializable extra.
        row(list, 0).findViewById(R.id.btn_start).performClick();
        TimePickerActivity picker = start(list, TimePickerActivity.class);
        assertEquals("Legs", picker.getSupportActionBar().getTitle());
        picker.findViewById(R.id.btn_start).performClick();
        idle();
        WorkoutActivity workout = start(picker, WorkoutActivity.class);
        assertEquals("Legs", ((CustomWorkout) started.getSerializableExtra("custom_workout")).title);
        assertTrue(workout.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WorkoutFragment);
    }

    @Test
    public void deletesOnlyAfterTheConfirm() {
        save("Legs", 1, 30, 6, 30);
        MainActivity list = openList(true);
        // Cancelling keeps the workout; confirming removes it from list and table and shows the
        // empty view.
        deleteFromMenu(list, BUTTON_NEGATIVE);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        deleteFromMenu(list, BUTTON_POSITIVE);
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        assertEquals(0, catalogue.getCustomWorkoutCount());
    }

    @Test
    public void listShowsTheCycleInMinutesAndSeconds() {
        save("A", 1, 30, 2, 5);
        save("B", 1, 60, 2, 0);
        MainActivity list = openList(true);
        // A's inputs give 1:05, while B's come to whole minutes and show as just 2 with no seconds
        // part.
        assertEquals(list.getString(R.string.cycle_duration, "1:05"), text(row(list, 0), R.id.duration));
        assertEquals(list.getString(R.string.cycle_duration, "2"), text(row(list, 1), R.id.duration));
    }

    @Test
    public void freeUserAtTheLimitGetsThePremiumScreen() {
        for (int i = 0; i < limit; i++) {
            save("Old", 1, 30, 6, 30);
        }
        MainActivity list = openList(false);
        // At the limit a free user's fab opens PremiumActivity; after one delete it opens the
        // editor again, which newEditor asserts.
        list.findViewById(R.id.fab).performClick();
        start(list, PremiumActivity.class);
        deleteFromMenu(list, BUTTON_POSITIVE);
        newEditor(list);
    }

    @Test
    public void saveAsksForTheTitleBeforeTheExercises() {
        EditWorkoutActivity edit = newEditor(openList(true));
        // An empty title is flagged on the field first, with no snackbar; only once a title is set
        // does the missing-exercises snackbar show, and nothing is saved.
        action(edit);
        assertNotNull(title(edit).getError());
        assertNull(edit.findViewById(com.google.android.material.R.id.snackbar_text));
        title(edit).setText("Legs");
        action(edit);
        assertEquals(edit.getString(R.string.click_plus_to_add_exercises),
                text(edit.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        assertFalse(edit.isFinishing());
        assertEquals(0, catalogue.getCustomWorkoutCount());
    }

    @Test
    public void backWithChangesAsksToSaveOrDiscard() {
        MainActivity list = openList(true);
        EditWorkoutActivity edit = newEditor(list);
        // Nothing changed, so back finishes with no dialog.
        edit.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(edit.isFinishing());

        edit = newEditor(list);
        title(edit).setText("Legs");
        // With a title typed, back asks before leaving.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        dialog(BUTTON_POSITIVE);
        // Save checks first: no exercises yet
        assertNotNull(edit.findViewById(com.google.android.material.R.id.snackbar_text));
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        dialog(BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void addExercisesKeepsItsChecksOnRecreation() {
        // Built on its own, with no editor; the h800dp qualifier fixes the height the rows are
        // laid out in.
        ActivityController<AddExercisesActivity> add = Robolectric.buildActivity(AddExercisesActivity.class).setup();
        row(add.get(), 1).findViewById(R.id.check).performClick();
        // Clicking the row itself checks it, as the box does.
        row(add.get(), 2).performClick();
        // Recreation must restore the checks from saved state: row 2 still checked, row 3 still
        // not.
        add.recreate();
        idle();
        assertTrue(((CheckBox) row(add.get(), 2).findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) row(add.get(), 3).findViewById(R.id.check)).isChecked());
        // Plank stands under Upper body (row 4) and Abs (row 7): both rows show its one check
        row(add.get(), 7).performClick();
        idle();
        assertTrue(((CheckBox) row(add.get(), 4).findViewById(R.id.check)).isChecked());
        row(add.get(), 7).performClick();
        idle();
        assertFalse(((CheckBox) row(add.get(), 4).findViewById(R.id.check)).isChecked());
        action(add.get());
        // Rows 1 and 2 remain chosen; Plank was checked and unchecked again, so the result holds 2
        // exercises.
        assertEquals(2, shadowOf(add.get()).getResultIntent().getParcelableArrayListExtra("exercises").size());
    }

    private MainActivity openList(boolean premium) {
        PlayBillingStandIn.setOwnedForTest("premium", premium);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_custom_workouts, 0);
        idle();
        return main;
    }

    private EditWorkoutActivity newEditor(MainActivity list) {
        list.findViewById(R.id.fab).performClick();
        return start(list, EditWorkoutActivity.class);
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        idle();
        return activity;
    }

    private void save(String title, int exercises, int duration, int sets, int rest) {
        CustomWorkout workout = new CustomWorkout();
        workout.title = title;
        workout.duration = duration;
        workout.sets = sets;
        workout.rest = rest;
        List<Exercise> all = new ArrayList<>();
        // Exercises of every category are pooled and the first ones in that order are used, so an
        // exercise in two categories can appear twice; subList throws if more are asked for than
        // exist.
        for (Set<Exercise> category : catalogue.getExercisesByCategory().values()) {
            all.addAll(category);
        }
        new CustomWorkoutRepository(DatabaseHelper.getInstance(app), catalogue).saveWorkout(workout, all.subList(0, exercises));
    }

    /** The ⋮ menu's Delete on the first workout, then the confirm dialog's button. */
    private void deleteFromMenu(MainActivity list, int button) {
        row(list, 0).findViewById(R.id.more).performClick();
        idle();
        // The popup menu lives outside the activity's view tree, so it is taken as the last view
        // added to the window manager, then unwrapped through first children down to its ListView.
        ShadowWindowManagerImpl windows = Shadow.extract(list.getSystemService(Context.WINDOW_SERVICE));
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        while (!(popup instanceof ListView)) {
            popup = ((ViewGroup) popup).getChildAt(0);
        }
        ((ListView) popup).performItemClick(((ListView) popup).getChildAt(0), 0, 0);
        idle();
        dialog(button);
    }

    private static void dialog(int button) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The action bar's button: Save or Add. */
    private static void action(AppCompatActivity activity) {
        // The action bar's custom view is the button, so clicking the view presses it.
        activity.getSupportActionBar().getCustomView().performClick();
        idle();
    }

    private static List<String> titles(Activity editor) {
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the title row; only rows laid out as children are read.
        for (int i = 1; i < rows(editor).getChildCount(); i++) {
            titles.add(text(row(editor, i), R.id.title));
        }
        return titles;
    }

    private static EditText title(Activity editor) {
        return row(editor, 0).findViewById(R.id.workout_title);
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(Activity activity, int index) {
        // Child index, not adapter position: it matches the adapter only while the list sits at
        // the top.
        return rows(activity).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
