/*
 * Edits one custom workout (title, duration, sets, rest and an ordered exercise list) and saves it
 * through CustomWorkoutRepository. onCreate takes its state from saved instance state first, then
 * from a "custom_workout" argument whose exercises come from the repository. With neither, it
 * builds a new workout with duration 30, sets 6 and rest 30. onViewCreated gives the workout and
 * its exercise list to a WorkoutExerciseAdapter. The adapter's listener writes edits back into the
 * workout and raises workoutChanged, and drag starts are passed to an ItemTouchHelper. Exercises
 * picked in AddExercisesActivity arrive through onActivityResult and are appended. A save needs a
 * non-empty title and at least one exercise, then finishes with RESULT_OK so the list screen
 * reloads.
 */
package com.melrotec.common.ui.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.ui.exercises.ExerciseDetailDialogFragment;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class EditWorkoutFragment extends Fragment {

    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private WorkoutExerciseAdapter exerciseAdapter;
    private ItemTouchHelper touchHelper;

    private CustomWorkoutRepository workoutRepository;
    private DatabaseHelper databaseHelper;

    /**
     * The same object is handed to the adapter, and the listener callbacks update its fields in
     * place. The save therefore writes whatever the adapter reported.
     */
    private CustomWorkout workout;
    /**
     * The same list is handed to the adapter. onActivityResult appends to it and then only
     * notifies the adapter, so the adapter is expected to read from this list.
     */
    private ArrayList<Exercise> exercises = new ArrayList<>();

    /**
     * Raised by any edit, appended exercises or an adapter change, and never cleared here: a save
     * finishes the activity instead. It is saved and restored, so the discard prompt survives
     * recreation.
     */
    private boolean workoutChanged;

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ActionBar actionbar = activity.getSupportActionBar();
        if (actionbar != null) {
            // A workout whose id is above zero gets the edit title; any other id gets the
            // new-workout title. This is why setupToolbar must run after workout is assigned.
            actionbar.setTitle(workout.id > 0 ? R.string.edit_workout : R.string.new_workout);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);

            actionbar.setCustomView(R.layout.item_action);

            // As on the add-exercises screen, the custom view must be a Button inside a Toolbar
            // for these casts to hold.
            Button saveBtn = (Button) actionbar.getCustomView();
            saveBtn.setText(R.string.save);
            saveBtn.setOnClickListener(v -> validateAndSave());

            Toolbar toolbar = (Toolbar) saveBtn.getParent();

            int inset = getResources().getDimensionPixelSize(R.dimen.toolbar_inset);
            toolbar.setContentInsetsAbsolute(inset, inset);
        }
    }

    private void validateAndSave() {
        // The title is checked before the exercise list. TextUtils.isEmpty treats both a null and
        // an empty title as missing, so neither is ever saved.
        if (TextUtils.isEmpty(workout.title)) {
            // scroll to top so the user can see where to set a title.
            scrollToTop();
        } else if (exercises.size() == 0) {
            // The snackbar is anchored to this fragment's root view, which exists only after
            // onCreateView.
            Snackbar.make(getView(), getString(R.string.click_plus_to_add_exercises),
                Snackbar.LENGTH_SHORT).show();
        } else {
            persistWorkout();
        }
    }

    private void persistWorkout() {
        // The order matters: persist, then set RESULT_OK, then finish. Without RESULT_OK,
        // CustomWorkoutsFragment would not reload and the list would show stale data.
        workoutRepository.saveWorkout(workout, exercises);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
        exerciseAdapter.showTitleError();
    }

    private void confirmDiscardChanges() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.save_changes);
        builder.setMessage(R.string.save_workout_changes_confirm);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Save reuses the same validation. If it fails, the dialog closes and the editor
                // stays open with the error shown instead of finishing.
                validateAndSave();
            }
        });
        builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Discard finishes without setting a result, so the caller sees RESULT_CANCELED
                // and does not reload.
                getActivity().finish();
            }
        });

        builder.show();
    }

    private void openAddExercises() {
        Intent intent = new Intent(getActivity(), AddExercisesActivity.class);
        // Request code 10 is handled in this fragment's own onActivityResult, separately from the
        // same number used by CustomWorkoutsFragment.
        startActivityForResult(intent, 10);
    }

    // Asks the user whether to save or discard when there are unsaved changes;
    // returns true if the back press was handled here.
    public boolean hasUnsavedChanges() {
        // Only the true path shows the dialog. Returning false lets the activity run its normal
        // back handling.
        if (workoutChanged) {
            confirmDiscardChanges();
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // The workout is stored as Serializable and the exercises as Parcelables, matching how onCreate
        // reads them back.
        outstate.putSerializable("custom_workout", workout);
        outstate.putParcelableArrayList("exercises", exercises);
        outstate.putBoolean("workout_changed", workoutChanged);
    }

    private void showExerciseDetail(Exercise exercise) {
        ExerciseDetailDialogFragment.newInstance(exercise)
            .show(getFragmentManager(), "dialog");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        databaseHelper = DatabaseHelper.getInstance(getContext());
        AppDatabase database = AppDatabase.getInstance(getContext());

        workoutRepository = new CustomWorkoutRepository(databaseHelper,
            database);

        // Saved state wins over the arguments, so unsaved edits survive recreation instead of
        // being reloaded from the repository.
        if (bundle != null) {
            workout = (CustomWorkout) bundle.getSerializable("custom_workout");
            exercises = bundle.getParcelableArrayList("exercises");
            workoutChanged = bundle.getBoolean("workout_changed");
        } else {
            if (getArguments() != null && getArguments().getSerializable("custom_workout") != null) {
                workout = (CustomWorkout) getArguments().getSerializable("custom_workout");
                // The repository's list is cast to ArrayList, so it must be one at runtime for
                // this line not to throw.
                exercises = (ArrayList<Exercise>) workoutRepository.getExercises(workout.id);
            } else {
                workout = new CustomWorkout();
                // New workouts start at duration 30, sets 6 and rest 30. These values are what the
                // callbacks compare later edits against.
                workout.duration = 30;
                workout.sets = 6;
                workout.rest = 30;
            }
        }

        setupToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_workout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        addButton = view.findViewById(R.id.fab);

        exerciseAdapter = new WorkoutExerciseAdapter(getContext());
        exerciseAdapter.setExercises(exercises);
        exerciseAdapter.setWorkout(workout);
        exerciseAdapter.setListener(new WorkoutExerciseAdapter.WorkoutEditListener() {
            @Override
            public void onStartDrag(WorkoutExerciseAdapter.WorkoutExerciseViewHolder holder) {
                // touchHelper is assigned further down in this method, before any drag can start.
                touchHelper.startDrag(holder);
            }

            @Override
            public void onDurationChanged(int duration) {
                // Reporting the current value again changes nothing. For example, with duration
                // 30, a report of 30 leaves workoutChanged alone, while 45 stores 45 and sets it.
                // The sets, title and rest callbacks work the same way.
                if (duration != workout.duration) {
                    workout.duration = duration;
                    workoutChanged = true;
                }
            }

            @Override
            public void onSetsChanged(int sets) {
                if (sets != workout.sets) {
                    workout.sets = sets;
                    workoutChanged = true;
                }
            }

            @Override
            public void onTitleChanged(String title) {
                // The incoming title is the receiver, so a null workout.title on a new workout
                // compares as a change rather than throwing.
                if (!title.equals(workout.title)) {
                    workout.title = title;
                    workoutChanged = true;
                }
            }

            @Override
            public void onWorkoutChanged() {
                workoutChanged = true;
            }

            @Override
            public void onRestChanged(int rest) {
                if (rest != workout.rest) {
                    workout.rest = rest;
                    workoutChanged = true;
                }
            }

            @Override
            public void onExercisesChanged() {
                workoutChanged = true;
            }

            @Override
            public void onExerciseInfoClick(Exercise exercise) {
                showExerciseDetail(exercise);
            }
        });

        recyclerView.setAdapter(exerciseAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The touch callback works on the adapter directly, so drag reorders are applied there and
        // reported back through onExercisesChanged or onWorkoutChanged.
        ExerciseTouchCallback touchCallback = new ExerciseTouchCallback(exerciseAdapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        ExerciseDividerDecoration divider = new ExerciseDividerDecoration(getContext(),
            LinearLayoutManager.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.xml_exercise_divider));
        recyclerView.addItemDecoration(divider);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddExercises();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    // Rows are reported inserted starting at the adapter's count before the
                    // append. For example, if the adapter showed 4 rows and 2 exercises come back,
                    // rows 4 and 5 are reported inserted and the list scrolls to row 5.
                    List<Exercise> newExercises = data.getParcelableArrayListExtra("exercises");
                    int currentSize = exerciseAdapter.getItemCount();

                    exercises.addAll(newExercises);
                    exerciseAdapter.notifyItemRangeInserted(currentSize, newExercises.size());
                    recyclerView.scrollToPosition(exerciseAdapter.getItemCount() -1);

                    // Appending exercises counts as an unsaved change, so back now prompts to save
                    // or discard.
                    workoutChanged = true;
                }
                break;
            default:
                // Any request code other than 10 is passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
