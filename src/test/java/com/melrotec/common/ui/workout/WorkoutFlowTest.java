/*
 * End-to-end Robolectric tests that reach the workout screen through real navigation: the
 * launcher's main activity, a drawer item, the first row, the time picker and Start, or the start
 * button of a challenge day. follow takes each started intent from the shadow, checks its target
 * class and builds that activity, which then becomes the next step. The tests advance the main
 * looper's clock with idle(seconds) and press play/pause, next, previous and menu items, reading
 * the title, state and remaining time. congratulation() checks that the workout closed itself and
 * returns the intent it started.
 */
package com.melrotec.common.ui.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.ui.challenges.ChallengeDayActivity;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.ui.time.TimePickerActivity;
import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class WorkoutFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startFromMain or by the test itself, and read by text, click and congratulation.
     */
    private WorkoutActivity workout;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
    }

    private static void idle(int seconds) {
        // Advances the fake clock by the given seconds and runs every task that falls due in that
        // time; idle(0) only runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once with both class names if a different screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the dashboard, or the drawer's item, the first row's time picker, then its Start. */
    private TimePickerActivity startFromMain(int navItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        idle(0);
        ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TimePickerActivity picker = follow(main, TimePickerActivity.class);
        picker.findViewById(R.id.btn_start).performClick();
        workout = follow(picker, WorkoutActivity.class);
        // Returns the picker so a test can inspect its views; the workout screen is stored in the
        // field.
        return picker;
    }

    private String text(int id) {
        return ((TextView) workout.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            workout.findViewById(id).performClick();
        }
    }

    private Intent congratulation() {
        Intent intent = shadowOf(workout).getNextStartedActivity();
        assertEquals(CongratulationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(workout.isFinishing());
        return intent;
    }

    private void confirm(boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
    }

    @Test
    public void aSetOfFiveMinutesRuns() {
        startFromMain(R.id.nav_dashboard);
        assertEquals("Jumping jacks", text(R.id.title));
        assertEquals("Get ready", text(R.id.workout_state));
        idle(14);
        // After 14 seconds the clock has moved from 5:00 to 4:57, and the following 5 seconds of
        // pause leave it unchanged.
        assertEquals("4:57", text(R.id.remaining));
        click(R.id.play_pause, 1);
        idle(5);
        assertEquals("4:57", text(R.id.remaining));
        click(R.id.play_pause, 1);
        // Four presses of next go from Jumping jacks to Lunges, and previous later steps back one
        // exercise to Plank.
        click(R.id.next, 4);
        assertEquals("Lunges", text(R.id.title));
        idle(24);
        assertEquals("Change sides", text(R.id.workout_state));
        click(R.id.previous, 1);
        assertEquals("Plank", text(R.id.title));
        click(R.id.next, 6);
        // Six more presses of next run past the end, and with so little time run the hand-off
        // carries 0 minutes.
        assertEquals(0, congratulation().getIntExtra("duration", -1));
    }

    @Test
    public void aCustomWorkoutRunsAndEndsWithTheTimeDone() {
        AppDatabase db = AppDatabase.getInstance(app);
        CustomWorkout saved = new CustomWorkout();
        saved.title = "Mine";
        saved.duration = 40;
        saved.sets = 2;
        saved.rest = 10;
        // Saves a 40-second, two-set custom workout with 10 seconds of rest and two exercises, so
        // that the custom list's first row starts it.
        new CustomWorkoutRepository(DatabaseHelper.getInstance(app), db).saveWorkout(saved,
                Arrays.asList(db.getExercise("squats"), db.getExercise("plank")));
        TimePickerActivity picker = startFromMain(R.id.nav_custom_workouts);
        // The picker hides the randomize option for a custom workout.
        assertEquals(View.GONE, picker.findViewById(R.id.container_randomize).getVisibility());
        assertEquals("4:50", text(R.id.remaining));
        idle(55);
        assertEquals("Break", text(R.id.title));
        shadowOf(workout).clickMenuItem(R.id.end_workout);
        confirm(true);
        // Ending early through the menu and confirming still hands over the minutes done, here 1.
        assertEquals(1, congratulation().getIntExtra("duration", -1));
    }

    @Test
    public void aChallengeDayRunsWithTheVoiceCoach() {
        Intent day = new Intent(app, ChallengeDayActivity.class)
                .putExtra("challenge", AppDatabase.getInstance(app).getChallenges().get(0)).putExtra("day", 1);
        ChallengeDayActivity dayScreen = Robolectric.buildActivity(ChallengeDayActivity.class, day).setup().get();
        dayScreen.findViewById(R.id.fab).performClick();
        workout = follow(dayScreen, WorkoutActivity.class);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Speech starts only after the test fires the TextToSpeech init callback.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Get ready for Crunches", tts.getLastSpokenText());
        click(R.id.next, 4);
        assertEquals("Break", text(R.id.title));
        click(R.id.next, 5);
        Intent done = congratulation();
        assertEquals(1, done.getIntExtra("challenge_day", 0));
        // The challenge day and the voice coach flag pass through to the congratulation screen,
        // which uses them to move progress and to speak.
        assertTrue(done.getBooleanExtra("tts_enabled", false));
    }

    @Test
    public void backAndUpAskFirstThenQuitWithoutARecord() {
        Intent start = new Intent(app, WorkoutActivity.class)
                .putExtra("exercise_set", AppDatabase.getInstance(app).getExerciseSets().get(1)).putExtra("duration", 5);
        workout = Robolectric.buildActivity(WorkoutActivity.class, start).setup().get();
        // The screen shows the full 5:00 at once, before any time is advanced.
        assertEquals("5:00", text(R.id.remaining));
        shadowOf(workout).clickMenuItem(android.R.id.home);
        confirm(false);
        assertFalse(workout.isFinishing());
        workout.onBackPressed();
        confirm(true);
        assertTrue(workout.isFinishing());
        // Nothing was started, so the congratulation screen that writes the record never opens.
        assertNull(shadowOf(workout).getNextStartedActivity());
    }
}
