/*
 * Tests the time picker activity in two cases. Without extras it finishes at once. With a set it
 * stores the randomize choice, takes a duration from the dial, and sends the same generated steps
 * to both the preview list and the workout. Both intents are read in turn from the shadow's queue
 * of started activities, so the preview is taken before the start button is pressed.
 */
package com.melrotec.common.ui.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.ui.exercises.ExerciseListActivity;
import com.melrotec.common.ui.workout.WorkoutActivity;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class TimePickerFragmentTest {

    @Test
    public void withoutASetOrWorkoutThePickerClosesAtOnce() {
        // a phone resumes no activity that finished while it started
        assertTrue(Robolectric.buildActivity(TimePickerActivity.class).create().start().get().isFinishing());
    }

    @Test
    public void aSetPicksAnHourAndRandomizesThenPreviewsAndStartsTheSameSteps() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TimePickerActivity.class)
                .putExtra("exercise_set", AppDatabase.getInstance(app).getExerciseSets().get(0));
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.container_randomize).getVisibility());
        // Clicking the label is expected to turn on the randomize preference.
        picker.findViewById(R.id.label_randomize).performClick();
        assertTrue(new AppPreferences(app).isRandomize());
        // the top of the dial is 0, which stands for 60
        View dial = picker.findViewById(R.id.duration_picker);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the horizontal centre and at y 0 touch the top of the dial.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 0, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dial.getWidth() / 2f, 0, 0));

        ((Button) picker.getSupportActionBar().getCustomView()).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(ExerciseListActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<WorkoutExercise> steps = preview.getParcelableArrayListExtra("workout_exercises");
        // The preview steps must add up to 3600 seconds, the 60 minutes chosen on the dial.
        int seconds = 0;
        for (WorkoutExercise step : steps) {
            seconds += step.getDuration();
        }
        assertEquals(3600, seconds);

        picker.findViewById(R.id.btn_start).performClick();
        Intent start = shadowOf(picker).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), start.getComponent().getClassName());
        // The workout gets the duration in minutes, 60, and under a different extra key a step
        // list that must equal the preview's list element by element.
        assertEquals(60, start.getIntExtra("duration", 0));
        assertEquals(steps, start.getParcelableArrayListExtra("challenge_exercises"));
    }
}
