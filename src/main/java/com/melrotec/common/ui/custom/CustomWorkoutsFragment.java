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
import com.melrotec.common.data.CustomWorkout;
import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.db.DatabaseHelper;
import com.melrotec.common.premium.PremiumManager;
import com.melrotec.common.ui.premium.PremiumActivity;
import com.melrotec.common.ui.time.TimePickerActivity;
import com.melrotec.fitness.R;

import app.data.store.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved custom workouts. Free users are sent to the premium screen once they reach the
 * limit.
 */
public class CustomWorkoutsFragment extends Fragment {

    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private View emptyView;

    private CustomWorkoutAdapter adapter;
    private List<CustomWorkout> workouts = new ArrayList<>();
    private CustomWorkoutRepository workoutRepository;

    private PremiumManager premiumManager;
    private AppDatabase database;

    /**
     * The field and the adapter hold the same list, so deleteWorkout can remove from it and then
     * notify by index.
     */
    private void reloadWorkouts() {
        workouts = workoutRepository.getWorkouts();
        adapter.setWorkouts(workouts);
        adapter.d();

        updateEmptyView();
    }

    private void openNewWorkoutEditor() {
        Intent intent = new Intent(u(), EditWorkoutActivity.class);
        // Request code 10 is handled in a(int, int, Intent), and only RESULT_OK reloads the list.
        // New and edited workouts share this code.
        startActivityForResult(intent, 10);
    }

    private void openPremiumScreen() {
        Intent intent = new Intent(u(), PremiumActivity.class);
        a(intent);
    }

    /**
     * The adapter count is the size of the workout list, so an empty list shows the placeholder.
     */
    private void updateEmptyView() {
        if (adapter.a() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openTimePicker(CustomWorkout workout) {
        Intent intent = new Intent(u(), TimePickerActivity.class);
        intent.putExtra("custom_workout", workout);

        a(intent);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(B());
        database = AppDatabase.getInstance(B());

        workoutRepository = new CustomWorkoutRepository(databaseHelper,
            database);
        premiumManager = new PremiumManager(B());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_workouts, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        addButton = view.findViewById(R.id.fab);
        emptyView = view.findViewById(R.id.empty);

        // Free users may only create a limited number of custom workouts.
        addButton.setOnClickListener(view1 -> {
            // Premium users skip the check. For example, with a limit of 3 a new workout is
            // allowed while 0 to 2 exist; at 3 the premium screen opens.
            if (premiumManager.isPremium() || adapter.a() < database.getFreeCustomWorkoutLimit()) {
                openNewWorkoutEditor();
            } else {
                openPremiumScreen();
            }
        });

        adapter = new CustomWorkoutAdapter(B());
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
        recyclerView.setLayoutManager(new LinearLayoutManager(B()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // reloadWorkouts uses both the adapter and the empty view, so both must already be set up
        // by a(View, Bundle).
        reloadWorkouts();
    }

    private void openEditWorkout(CustomWorkout workout) {
        Intent intent = new Intent(u(), EditWorkoutActivity.class);
        intent.putExtra("custom_workout", workout);
        startActivityForResult(intent, 10);
    }

    private void confirmDelete(CustomWorkout workout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(B());
        builder.b(R.string.delete);
        builder.a(R.string.delete_custom_workout_confirmation);
        // The workout is deleted only from the positive button; cancel just closes the dialog.
        builder.b(R.string.delete, (dialog, which) ->
            deleteWorkout(workout));
        builder.a(R.string.cancel, null);
        builder.c();
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    reloadWorkouts();
                }
                break;
            default:
                super.a(requestCode, resultCode, data);
                break;
        }
    }

    private void showWorkoutMenu(View view, CustomWorkout workout) {
        PopupMenu popupMenu = new PopupMenu(B(), view);
        popupMenu.a(R.menu.custom_workout_popup);
        popupMenu.b(Gravity.END);

        popupMenu.a(item -> {
            switch (item.getItemId()) {
                case R.id.delete:
                    confirmDelete(workout);
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.b();
    }

    /**
     * Deletes from storage first, then removes the same object from the shared list and notifies
     * at that index, so no full reload is needed.
     */
    private void deleteWorkout(CustomWorkout workout) {
        workoutRepository.deleteWorkout(workout.id);
        int index = workouts.indexOf(workout);
        workouts.remove(index);
        adapter.e(index);

        updateEmptyView();
    }
}
