/*
 * Lists the user's custom workouts and routes each action on them to another screen or to the
 * repository. onCreate builds a CustomWorkoutRepository from both database singletons.
 * onViewCreated wires the add button and the adapter, and onActivityCreated then loads the list.
 * The add button opens EditWorkoutActivity for a new workout, unless the user is not premium and
 * the list has reached the database's free limit, in which case it opens PremiumActivity. Edit
 * opens the same editor with the workout, start opens TimePickerActivity, and the overflow menu
 * offers a confirmed delete. A RESULT_OK from the editor reloads the whole list, while a delete
 * removes a single row.
 */
package com.melrotec.common.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.common.ui.premium.PremiumActivity;
import com.melrotec.common.ui.time.TimePickerActivity;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class CustomWorkoutsFragment extends Fragment {

    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private View emptyView;

    private CustomWorkoutAdapter adapter;
    /**
     * After reloadWorkouts this is the same list object the adapter holds, which lets
     * deleteWorkout remove from it and then notify the adapter of just that row.
     */
    private List<CustomWorkout> workouts = new ArrayList<>();
    private CustomWorkoutRepository workoutRepository;

    private PremiumManager premiumManager;
    private AppDatabase database;

    private void reloadWorkouts() {
        // Replaces the list wholesale and refreshes every row, then syncs the empty view with the
        // new count.
        workouts = workoutRepository.getWorkouts();
        adapter.setWorkouts(workouts);
        adapter.notifyDataSetChanged();

        updateEmptyView();
    }

    private void openNewWorkoutEditor() {
        Intent intent = new Intent(getActivity(), EditWorkoutActivity.class);
        // Request code 10 is handled in onActivityResult(int, int, Intent), and only RESULT_OK reloads the list.
        // New and edited workouts share this code.
        startActivityForResult(intent, 10);
    }

    private void openPremiumScreen() {
        Intent intent = new Intent(getActivity(), PremiumActivity.class);
        startActivity(intent);
    }

    private void updateEmptyView() {
        // The empty view follows the adapter's row count: visible at 0 rows, gone otherwise.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openTimePicker(CustomWorkout workout) {
        Intent intent = new Intent(getActivity(), TimePickerActivity.class);
        // The workout goes to the timer screen under "custom_workout"; no result is requested, so
        // nothing reloads on return.
        intent.putExtra("custom_workout", workout);

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getContext());
        database = AppDatabase.getInstance(getContext());

        workoutRepository = new CustomWorkoutRepository(databaseHelper,
            database);
        // isPremium is asked on each add tap, so a change in status applies at the next tap
        // without reloading.
        premiumManager = new PremiumManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_workouts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        addButton = view.findViewById(R.id.fab);
        emptyView = view.findViewById(R.id.empty);

        // Free users may only create a limited number of custom workouts.
        addButton.setOnClickListener(view1 -> {
            // The count is the number of rows currently loaded. For example, with a free limit of
            // 3, two rows open the editor and three rows open the premium screen. A premium user
            // skips the count entirely.
            if (premiumManager.isPremium() || adapter.getItemCount() < database.getFreeCustomWorkoutLimit()) {
                openNewWorkoutEditor();
            } else {
                openPremiumScreen();
            }
        });

        adapter = new CustomWorkoutAdapter(getContext());
        adapter.setListener(new CustomWorkoutAdapter.WorkoutActionListener() {
            @Override
            public void onEditClick(CustomWorkout workout) {
                openEditWorkout(workout);
            }

            @Override
            public void onStartClick(CustomWorkout workout) {
                openTimePicker(workout);
            }

            @Override
            public void onMoreClick(View view, CustomWorkout workout) {
                showWorkoutMenu(view, workout);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reloadWorkouts uses both the adapter and the empty view, so both must already be set up
        // by onViewCreated(View, Bundle).
        reloadWorkouts();
    }

    private void openEditWorkout(CustomWorkout workout) {
        Intent intent = new Intent(getActivity(), EditWorkoutActivity.class);
        intent.putExtra("custom_workout", workout);
        // Uses the same request code as a new workout, so a saved edit also triggers a full
        // reload.
        startActivityForResult(intent, 10);
    }

    private void confirmDelete(CustomWorkout workout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_custom_workout_confirmation);
        // The delete runs only on the positive button. The null negative listener just dismisses
        // the dialog and leaves the workout in place.
        builder.setPositiveButton(R.string.delete, (dialog, which) ->
            deleteWorkout(workout));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 10 is handled here; any other request code is passed to the superclass.
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    reloadWorkouts();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showWorkoutMenu(View view, CustomWorkout workout) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.custom_workout_popup);
        // Aligns the popup to the end edge of the tapped more button.
        popupMenu.setGravity(Gravity.END);

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                // Delete is the only item handled here. Returning false for any other item leaves
                // the click unconsumed.
                case R.id.delete:
                    confirmDelete(workout);
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }

    private void deleteWorkout(CustomWorkout workout) {
        // The row is removed from the repository by id first. The same instance is then located in
        // the local list so that only its row is animated out, instead of reloading the whole
        // list.
        workoutRepository.deleteWorkout(workout.id);
        int index = workouts.indexOf(workout);
        workouts.remove(index);
        adapter.notifyItemRemoved(index);

        updateEmptyView();
    }
}
