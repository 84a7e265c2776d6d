/*
 * Walks through the challenge screens from the drawer of a launched MainActivity: the list, a
 * challenge's overview with its day grid, a day's exercises, and the workout that marks a day
 * done. Each step clicks a view, then next reads the intent the shadow recorded, asserts its
 * target class and builds that activity from it, keeping the intent in started for checks on its
 * extras. Later states are reached by setting progress beforehand through AppPreferences, and
 * premium ownership through PlayBillingStandIn, which tearDown resets. Text checks use English
 * strings and the challenge data the app loads.
 */
package com.melrotec.common.ui.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.ui.exercises.ExerciseDetailDialogFragment;
import com.melrotec.common.ui.premium.PremiumActivity;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.ui.workout.CongratulationActivity;
import com.melrotec.common.ui.workout.WorkoutActivity;
import com.melrotec.common.util.AppPreferences;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    /**
     * Reads and writes the same preferences the screens read, so setting progress here changes
     * what they show.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> main;
    /**
     * Intent of the last activity started through next, set before that activity is built.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
    }

    @After
    public void tearDown() {
        // Ownership goes back to not owned, so a test that owns premium leaves the second
        // challenge locked for the next.
        PlayBillingStandIn.setOwnedForTest("premium", false);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The challenge list, opened from the drawer of a launched app. */
    private RecyclerView list() {
        // A launcher intent, as on a start from the home screen; the controller stays in main so
        // tests can pause and resume it.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_challenges, 0);
        idle();
        return main.get().findViewById(R.id.recycler_view);
    }

    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the following
        // start; the assert fails on the wrong target.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, started).setup();
        idle();
        return controller;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private ChallengeOverviewActivity overview(int row) {
        list().getChildAt(row).performClick();
        return next(main.get(), ChallengeOverviewActivity.class).get();
    }

    private ChallengeDayActivity day(ChallengeOverviewActivity overview, int day) {
        RecyclerView grid = overview.findViewById(R.id.recycler_view);
        // Grid children are 0-based, so day n is child n - 1; it holds only while that cell is
        // laid out.
        grid.getChildAt(day - 1).performClick();
        return next(overview, ChallengeDayActivity.class).get();
    }

    @Test
    public void aDayWithoutItsChallengeClosesAtOnce() {
        // Built with no extras, the day screen is already finishing after setup.
        assertTrue(Robolectric.buildActivity(ChallengeDayActivity.class).setup().get().isFinishing());
    }

    @Test
    public void listShowsBothChallengesAndLocksThePremiumOne() {
        RecyclerView rows = list();
        assertEquals(2, rows.getAdapter().getItemCount());
        View free = rows.getChildAt(0);
        View premium = rows.getChildAt(1);
        assertEquals("Abs in 30 days", text(free, R.id.title));
        assertEquals("Abs | 5 min a day", text(free, R.id.description));
        assertEquals("Full body | 10 min a day", text(premium, R.id.description));
        assertEquals(View.GONE, visibility(free, R.id.premium));
        assertEquals(View.VISIBLE, visibility(premium, R.id.premium));
        // With no progress the bar is INVISIBLE, keeping its space, while the premium mark is
        // GONE.
        assertEquals(View.INVISIBLE, visibility(free, R.id.progress_view));
        premium.performClick();
        // The locked challenge opens the premium screen instead of its overview.
        assertEquals(PremiumActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dayOneRunsAWorkoutAndMovesTheProgressOn() {
        RecyclerView rows = list();
        rows.getChildAt(0).performClick();
        ActivityController<ChallengeOverviewActivity> overview = next(main.get(), ChallengeOverviewActivity.class);
        View screen = overview.get().findViewById(android.R.id.content);
        assertEquals("0%", text(screen, R.id.text_progress));
        // Count and label are separate views, joined here with a space.
        assertEquals("30 days left", text(screen, R.id.text_days) + " " + text(screen, R.id.text_days_label));
        assertEquals("Start", text(screen, R.id.btn_start));
        screen.findViewById(R.id.btn_start).performClick();
        ChallengeDayActivity day = next(overview.get(), ChallengeDayActivity.class).get();
        // Start on a fresh challenge opens day 1.
        assertEquals(1, started.getIntExtra("day", 0));
        assertEquals("Abs in 30 days", ((Toolbar) day.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Day 1", text(day.findViewById(android.R.id.content), R.id.title));
        assertEquals("2 rounds | 4:20 min", text(day.findViewById(android.R.id.content), R.id.description));
        RecyclerView exercises = day.findViewById(R.id.recycler_view);
        assertEquals("Crunches", text(exercises.getChildAt(0), R.id.title));
        exercises.getChildAt(0).performClick();
        idle();
        assertTrue(day.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ExerciseDetailDialogFragment);

        day.findViewById(R.id.fab).performClick();
        WorkoutActivity workout = next(day, WorkoutActivity.class).get();
        // 90 seconds of looper time let the workout run before it is ended from the menu and the
        // confirm is accepted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        shadowOf(workout).clickMenuItem(R.id.end_workout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next(workout, CongratulationActivity.class);
        // Ending day 1 stores progress 1 for challenge 1 by the time the congratulation screen
        // opens.
        assertEquals(1, prefs.getChallengeProgress(1));
        // the start day, which the challenge reminder reads
        assertNotEquals(0, AppDatabase.getInstance(day).getChallenges().get(0).date);

        // Pausing and resuming makes the overview redraw from the new progress.
        overview.pause().resume();
        idle();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, visibility(grid.getChildAt(0), R.id.check));
        assertEquals(View.GONE, visibility(grid.getChildAt(0), R.id.day));
        assertEquals(View.GONE, visibility(grid.getChildAt(1), R.id.check));
        // 1 of 30 days is 3.33%, shown as 3%.
        assertEquals("3%", text(screen, R.id.text_progress));
        main.pause().resume();
        idle();
        assertEquals(View.VISIBLE, visibility(rows.getChildAt(0), R.id.progress_view));
    }

    @Test
    public void onlyDaysUpToTheNextOneCanBeStarted() {
        // Progress 1 means day 1 is done: day 2 is next and shows its fab, day 3 doesn't.
        prefs.setChallengeProgress(1, 1);
        ChallengeOverviewActivity overview = overview(0);
        assertEquals(View.VISIBLE, day(overview, 2).findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, day(overview, 3).findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void continueOpensTheFirstDayNotDone() {
        // 7 of 30 days: 7/30 is 23.3%, shown as 23%, with 30 - 7 = 23 days left, and Continue
        // opens day 8.
        prefs.setChallengeProgress(1, 7);
        ChallengeOverviewActivity overview = overview(0);
        View screen = overview.findViewById(android.R.id.content);
        assertEquals("23%", text(screen, R.id.text_progress));
        assertEquals("23", text(screen, R.id.text_days));
        assertEquals("Continue", text(screen, R.id.btn_start));
        screen.findViewById(R.id.btn_start).performClick();
        next(overview, ChallengeDayActivity.class);
        assertEquals(8, started.getIntExtra("day", 0));
    }

    @Test
    public void afterAllDaysTheButtonRestartsTheChallenge() {
        // Progress is set to 1 and then 30, all days done; the list shows the completed mark and
        // hides the bar.
        prefs.setChallengeProgress(1, 1);
        prefs.setChallengeProgress(1, 30);
        RecyclerView rows = list();
        assertEquals(View.VISIBLE, visibility(rows.getChildAt(0), R.id.completed));
        assertEquals(View.INVISIBLE, visibility(rows.getChildAt(0), R.id.progress_view));
        rows.getChildAt(0).performClick();
        ChallengeOverviewActivity overview = next(main.get(), ChallengeOverviewActivity.class).get();
        View screen = overview.findViewById(android.R.id.content);
        assertEquals("100%", text(screen, R.id.text_progress));
        assertEquals("Restart", text(screen, R.id.btn_start));
        // Restart asks first; accepting clears both progress and the stored date, then opens day
        // 1.
        screen.findViewById(R.id.btn_start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, prefs.getChallengeProgress(1));
        assertEquals(0, prefs.getChallengeDate(1));
        next(overview, ChallengeDayActivity.class);
        assertEquals(1, started.getIntExtra("day", 0));
    }

    @Test
    public void aDayOfRoundsHasABreakBetweenRounds() {
        PlayBillingStandIn.setOwnedForTest("premium", true);
        // Challenge 2 with 4 days done, so the button opens day 5.
        prefs.setChallengeProgress(2, 4);
        ChallengeOverviewActivity overview = overview(1);
        overview.findViewById(R.id.btn_start).performClick();
        ChallengeDayActivity day = next(overview, ChallengeDayActivity.class).get();
        // 3 rounds of 5 exercises of 32 s on day 5, and 2 breaks of 30 s
        assertEquals("3 rounds | 9:00 min", text(day.findViewById(android.R.id.content), R.id.description));
        day.findViewById(R.id.fab).performClick();
        next(day, WorkoutActivity.class);
        List<WorkoutExercise> steps = started.getParcelableArrayListExtra("challenge_exercises");
        // 15 exercises and 2 breaks make 17 steps; a break follows each of the first two rounds,
        // at indexes 5 and 11.
        assertEquals(17, steps.size());
        int total = 0;
        for (int i = 0; i < steps.size(); i++) {
            boolean isBreak = i == 5 || i == 11;
            assertEquals(isBreak ? 30 : 32, steps.get(i).getDuration());
            assertEquals(isBreak, steps.get(i).getExercise().getCode().equals(
                    AppDatabase.getInstance(day).getBreakExercise().getCode()));
            total += steps.get(i).getDuration();
        }
        // 15 × 32 = 480 s plus 2 × 30 = 60 s gives 540 s, the 9:00 above, and the intent's
        // duration extra must match.
        assertEquals(540, total);
        assertEquals(540, started.getIntExtra("duration", 0));
    }
}
