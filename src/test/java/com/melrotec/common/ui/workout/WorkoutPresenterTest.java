/*
 * Tests WorkoutPresenter on its own, against a WorkoutView built as a java.lang.reflect.Proxy that
 * logs every call as a string into calls. run builds the exercise list from code and seconds
 * pairs, restores a saved Bundle if one is given, loads the list and attaches the view, in that
 * order. The tests then advance the main looper's clock and call presenter methods such as next,
 * onChargingEnd and togglePlayPause, which the real view would trigger. saw checks that the
 * expected calls appear in order since the last check, and sawNo checks that a substring is
 * absent.
 */
package com.melrotec.common.ui.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.model.ExerciseGenerator;
import com.melrotec.common.model.TextResolver;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getInstance(app);
    private final CustomWorkoutRepository repository = new CustomWorkoutRepository(DatabaseHelper.getInstance(app), db);
    /** The view's calls: the method, then an exercise's code or the arguments. */
    private final List<String> calls = new ArrayList<>();
    private final WorkoutView view = (WorkoutView) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{WorkoutView.class}, (proxy, method, args) -> {
                // An entry is the method name, followed by the exercise code when the first
                // argument is an Exercise, or otherwise by Arrays.toString of all arguments, for
                // example "setTimerRemaining [10]".
                calls.add(method.getName() + (args == null ? "" : " " + (args[0] instanceof Exercise
                        ? ((Exercise) args[0]).getCode() : Arrays.toString(args))));
                // Methods returning boolean get false, because a null returned from a proxy cannot
                // be unboxed to a primitive.
                return method.getReturnType() == boolean.class ? false : null;
            });

    private WorkoutPresenter presenter() {
        // Each call creates a new presenter, and each reads the application's shared preferences
        // through its own AppPreferences.
        return new WorkoutPresenter(db, repository, new TextResolver(), new ExerciseGenerator(), new AppPreferences(app));
    }

    /** Steps: exercise codes and seconds. */
    private WorkoutPresenter run(Bundle state, Object... steps) {
        ArrayList<WorkoutExercise> list = new ArrayList<>();
        for (int i = 0; i < steps.length; i += 2) {
            list.add(new WorkoutExercise(db.getExercise((String) steps[i]), (Integer) steps[i + 1], 0));
        }
        WorkoutPresenter presenter = presenter();
        // The state is restored before the list is loaded and the view attached, so the restored
        // position is the one reported to the view.
        if (state != null) {
            presenter.restoreState(state);
        }
        presenter.loadChallenge(null, list);
        presenter.attachView(view);
        return presenter;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The calls since the last check hold these in order. */
    private void saw(String... expected) {
        Iterator<String> it = calls.iterator();
        // A single iterator serves all expected entries, so each one has to come after the
        // previous match, and unrelated calls in between are skipped. A missing call runs the
        // iterator out and fails with the whole log.
        for (String call : expected) {
            do {
                assertTrue(call + " not in order in " + calls, it.hasNext());
            } while (!it.next().equals(call));
        }
        calls.clear();
    }

    private void sawNo(String part) {
        // This is a substring test, so "schedule" covers every schedule call and "speak" also
        // covers speakGetReady.
        assertFalse(calls.toString(), calls.toString().contains(part));
    }

    @Test
    public void aCustomWorkoutIsBuiltInCyclesOfItsExercisesWithRests() {
        CustomWorkout workout = new CustomWorkout();
        workout.sets = 3;
        workout.duration = 40;
        workout.rest = 20;
        repository.saveWorkout(workout, Arrays.asList(db.getExercise("squats"), db.getExercise("plank")));
        WorkoutPresenter custom = presenter();
        custom.loadCustomWorkout(workout, 5);
        custom.attachView(view);
        // 160 s cycles: two come closest to 5 minutes, six intervals with rests between
        saw("setProgressMax [340]");
        // Ten presses give the ten titles listed below, and the eleventh passes the end and shows
        // the interstitial.
        for (int i = 0; i < 11; i++) {
            custom.next();
        }
        assertEquals("[break, plank, break, squats, break, plank, break, squats, break, plank]", calls.stream()
                .filter(call -> call.startsWith("showExerciseTitle")).map(call -> call.substring(18)).collect(Collectors.toList()).toString());
        saw("showInterstitial");
    }

    @Test
    public void aStepGetsReadyChargesThenCountsDownAndChangesSidesHalfway() {
        WorkoutPresenter presenter = run(null, "side_plank", 20, "break", 10, "squats", 30);
        // Both countdown sounds are scheduled 3 seconds before their phase ends: 7000 ms into the
        // 10-second get-ready and 17000 ms into the 20-second exercise.
        saw("showExerciseTitle side_plank", "setTimerRemaining [10]", "showGetReadyState", "scheduleCountdownSound [7000]");
        idle(10);
        saw("setTimerRemaining [1]", "startChargingAnimation [1000]");
        // The proxy never ends an animation, so the test calls onChargingEnd itself to start the
        // exercise.
        presenter.onChargingEnd();
        saw("showState [EXERCISE]", "playGoSound", "scheduleCountdownSound [17000]");
        idle(8);
        saw("setTimerRemaining [12]", "showState [CHANGE_SIDES]", "playGoSound");
        idle(5);
        // Back to the exercise after changing sides, the video is mirrored with scaleX -1.
        saw("setTimerRemaining [7]", "showState [EXERCISE]", "setVideoScaleX [-1.0]", "playGoSound");
        // a break needs no get ready, and no go sound
        idle(7);
        saw("showExerciseTitle break", "startChargingAnimation [1000]");
        presenter.onChargingEnd();
        sawNo("playGoSound");
        idle(10);
        // squats then gets its own get-ready phase, this time starting at 5.
        saw("showExerciseTitle squats", "setTimerRemaining [5]", "showGetReadyState");
    }

    @Test
    public void theVoiceCoachSpeaksOnceReadyAndOnlyWhenChosen() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("coach_type", "sound").commit();
        WorkoutPresenter presenter = run(null, "plank", 30, "lunges", 30);
        // With coach_type set to "sound", the ready engine speaks nothing.
        presenter.onTtsReady();
        sawNo("speak");
        settings.edit().putString("coach_type", "voice").commit();
        calls.clear();
        presenter.next();
        // the voice instead of the countdown sound
        sawNo("schedule");
        saw("showExerciseTitle lunges", "speakGetReady lunges");
        idle(5);
        presenter.onChargingEnd();
        idle(13);
        // The change-sides prompt is spoken with its string resource id and true.
        saw("showState [CHANGE_SIDES]", "speak [" + R.string.state_change_sides + ", true]");
    }

    @Test
    public void endingGivesTheMinutesDoneAndPauseStopsTheClock() {
        WorkoutPresenter presenter = run(null, "squats", 120);
        idle(10);
        presenter.onChargingEnd();
        idle(90);
        presenter.togglePlayPause();
        // 10 seconds of get-ready and 90 seconds of exercise leave 30 of the 120 seconds.
        saw("setTimerRemaining [30]", "showPausedState", "showPlayIcon");
        idle(30);
        sawNo("setTimerRemaining");
        presenter.endWorkout();
        saw("showInterstitial");
        presenter.onInterstitialSkipped(true);
        // After the interstitial is skipped, 2 minutes are handed to the congratulation screen
        // with the flag false.
        saw("showCongratulation [2, false]");
    }

    @Test
    public void aRunSurvivesSaveAndRestore() {
        WorkoutPresenter first = run(null, "plank", 30, "side_plank", 20);
        first.next();
        idle(5);
        first.onChargingEnd();
        idle(9);
        first.togglePlayPause();
        first.detachView();
        calls.clear();

        // The second presenter gets the first one's saved bundle and the same list. It has to show
        // side_plank with 11 seconds left, the change-sides state and the pause, without any time
        // running.
        WorkoutPresenter second = run(first.saveState(), "plank", 30, "side_plank", 20);
        saw("showExerciseTitle side_plank", "setProgress [39, 0:11]", "setTimerRemaining [11]", "showChangeSidesState",
                "showPausedState");
        idle(5);
        // While restored as paused, 5 seconds pass with no calls at all.
        assertTrue(calls.isEmpty());
        second.togglePlayPause();
        idle(4);
        // After resuming, 4 seconds take 11 down to 7, and the video is mirrored as the side
        // changes.
        saw("setTimerRemaining [7]", "setVideoScaleX [-1.0]");
    }
}
