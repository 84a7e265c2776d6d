/*
 * Lets the user pick a workout length before starting either a built-in exercise set or a custom
 * workout, both read from the fragment arguments. For exercise sets, each change of duration or of
 * the randomize switch rebuilds the exercise list from the database, so workoutExercises is kept
 * in step with what the picker shows. onCreate preloads that list for the picker's initial five
 * minutes and sets up the toolbar, and onViewCreated relies on the fields onCreate set. The
 * toolbar's preview button hands the current list to the exercise list screen. The start button
 * hands duration, workout and list to the workout screen and closes this one.
 */
package com.melrotec.common.ui.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.ui.exercises.ExerciseListActivity;
import com.melrotec.common.ui.workout.WorkoutActivity;
import com.melrotec.core.ui.time.DurationPickerView;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.util.ArrayList;

public class TimePickerFragment extends Fragment {

    /**
     * Database that reports whether randomizing is possible and builds exercise lists for a set
     * and a length in seconds.
     */
    private AppDatabase generator;
    private ExerciseSet exerciseSet;
    private CustomWorkout customWorkout;
    /**
     * Exercise list last generated for exerciseSet; it stays null for custom workouts, which never
     * generate one.
     */
    private ArrayList<WorkoutExercise> workoutExercises;
    private DurationPickerView durationPicker;
    private SwitchCompat randomizeSwitch;
    private AppPreferences preferences;

    /**
     * Reads the picker's minutes and treats zero as a full hour, so 0 gives 60 and 15 gives 15.
     * Start, preview and the randomize switch use it, while the duration listener passes its own
     * value unchanged.
     */
    private int getDurationMinutes() {
        int duration = durationPicker.getMinutes();
        if (duration == 0) duration = 60;
        return duration;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the picker here and resumes it in onResume, so both calls must stay paired.
        durationPicker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        durationPicker.resume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is no workout to time, so the host screen closes and all setup
        // is skipped.
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }

        generator = AppDatabase.getInstance(getContext());
        preferences = new AppPreferences(getContext());
        exerciseSet = (ExerciseSet) getArguments().getSerializable("exercise_set");
        customWorkout = (CustomWorkout) getArguments().getSerializable("custom_workout");

        // Matches the picker's starting value set in onViewCreated, so a list exists even if the
        // user starts without touching the picker.
        final int defaultDuration = 5;
        loadWorkoutExercises(defaultDuration, preferences.isRandomize());

        // Can run before the view exists because it needs only the host's action bar and the
        // workout fields just read.
        setupToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_picker, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Without arguments onCreate has closed the host and set nothing up.
        if (getArguments() == null) {
            return;
        }

        durationPicker = root.findViewById(R.id.duration_picker);
        durationPicker.setMinutes(5);
        durationPicker.setOnDurationSelectedListener(new DurationPickerView.OnDurationSelectedListener() {
            @Override
            public void onDurationSelected(int durationInMinutes) {
                // Each selection rebuilds the list with the switch's current state, so preview and
                // start use what is shown.
                loadWorkoutExercises(durationInMinutes, randomizeSwitch.isChecked());
            }
        });

        Button btnStart = root.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWorkout(getDurationMinutes());
            }
        });

        View randomContainer = root.findViewById(R.id.container_randomize);
        // Randomizing is offered only for exercise sets, and only when the database supports it;
        // custom workouts never show the switch.
        boolean canRandomize = generator.canRandomize() & exerciseSet != null;
        randomContainer.setVisibility(canRandomize ? View.VISIBLE : View.GONE);

        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) durationPicker.getLayoutParams();
        // With the randomize row hidden, the picker takes timer_margin below it instead; otherwise
        // it gets no bottom margin.
        lp.bottomMargin = !canRandomize ?
                getResources().getDimensionPixelSize(R.dimen.timer_margin) : 0;
        durationPicker.setLayoutParams(lp);

        randomizeSwitch = root.findViewById(R.id.switch_randomize);
        // The switch starts from the stored preference, the same value onCreate used for the preloaded
        // list.
        randomizeSwitch.setChecked(preferences.isRandomize());
        randomizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Stores the choice so the next visit starts with it, then rebuilds the list at
                // the current duration.
                preferences.setRandomize(isChecked);
                loadWorkoutExercises(getDurationMinutes(), isChecked);
            }
        });

        TextView randomizeLabel = root.findViewById(R.id.label_randomize);
        randomizeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the switch fires its listener, so tapping the label saves and rebuilds
                // exactly as a direct tap would.
                randomizeSwitch.toggle();
            }
        });
    }

    /**
     * Exercise sets get their title, an up arrow and a preview button as a custom view, while
     * custom workouts get only their title. The host is cast to AppCompatActivity, and a missing
     * action bar skips everything.
     */
    private void setupToolbar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        if (exerciseSet != null) {
            actionBar.setTitle(exerciseSet.getTitleRes());
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setCustomView(R.layout.item_action);
            Button button = (Button) actionBar.getCustomView();
            button.setText(R.string.preview);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openExerciseList();
                }
            });

            // The custom view sits directly in the toolbar, so its parent is the Toolbar, whose
            // start and end insets are both set from toolbar_inset.
            Toolbar toolbar = (Toolbar) button.getParent();
            int margin = getResources().getDimensionPixelSize(R.dimen.toolbar_inset);
            toolbar.setContentInsetsAbsolute(margin, margin);

        } else if (customWorkout != null) {
            actionBar.setTitle(customWorkout.title);
        }
    }

    private void openExerciseList() {
        Intent intent = new Intent(getActivity(), ExerciseListActivity.class);
        intent.putExtra("exercise_set", exerciseSet);
        // Passes the current duration and the already generated list, so the preview shows the
        // same exercises a start would use.
        intent.putExtra("duration", getDurationMinutes());
        intent.putParcelableArrayListExtra("workout_exercises", workoutExercises);
        startActivity(intent);
    }

    private void openWorkout(int duration) {
        Intent intent = new Intent(getActivity(), WorkoutActivity.class);
        intent.putExtra("exercise_set", exerciseSet);
        intent.putExtra("custom_workout", customWorkout);
        intent.putExtra("duration", duration);
        if (exerciseSet != null) {
            // The randomize flag is sent only for exercise sets, the only workouts that offer the
            // switch.
            intent.putExtra("randomize", randomizeSwitch.isChecked());
        }
        // The list goes under challenge_exercises; for custom workouts workoutExercises is still
        // null here.
        intent.putParcelableArrayListExtra("challenge_exercises", workoutExercises);
        startActivity(intent);
        // Closing the picker means going back from the workout does not return here.
        getActivity().finish();
    }

    private void loadWorkoutExercises(int minutes, boolean randomize) {
        if (exerciseSet != null) {
            // The generator takes seconds, so 5 minutes becomes 300. Without an exercise set
            // nothing happens and workoutExercises is left untouched.
            int duration = minutes * 60;
            workoutExercises = (ArrayList<WorkoutExercise>) generator.generate(exerciseSet, duration, randomize);
        }
    }
}
