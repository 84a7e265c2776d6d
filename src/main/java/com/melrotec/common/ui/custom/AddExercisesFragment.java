package com.melrotec.common.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.data.Exercise;
import com.melrotec.common.ui.exercises.ExerciseDetailDialogFragment;
import com.melrotec.common.ui.exercises.ExerciseListItem;
import com.melrotec.fitness.R;

import app.data.store.AppDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists every exercise grouped by category and returns the checked ones under the "exercises"
 * extra with RESULT_OK.
 */
public class AddExercisesFragment extends Fragment {

    private RecyclerView recyclerView;

    private ExerciseSelectionAdapter adapter;
    private List<ExerciseListItem> exerciseItems;

    private AppDatabase database;
    /**
     * Starts empty and is replaced by the list saved under "selected", so the adapter can show
     * earlier checks again.
     */
    private ArrayList<Exercise> selectedExercises = new ArrayList<>();

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) u();

        ActionBar actionbar = activity.m();
        if (actionbar != null) {
            actionbar.e(true);
            actionbar.f(true);

            actionbar.a(R.layout.item_action);

            Button addBtn = (Button) actionbar.g();
            addBtn.setText(R.string.add);
            addBtn.setOnClickListener(v -> finishWithSelection());

            Toolbar toolbar = (Toolbar) addBtn.getParent();

            int inset = O().getDimensionPixelSize(R.dimen.toolbar_inset);
            toolbar.a(inset, inset);
        }
    }

    /**
     * The "exercises" key must match the key EditWorkoutFragment reads from the result Intent.
     */
    private void finishWithSelection() {
        ArrayList<Exercise> selectedExercises = adapter.getSelectedExercises();

        Intent data = new Intent();
        data.putParcelableArrayListExtra("exercises", selectedExercises);
        u().setResult(Activity.RESULT_OK, data);
        u().finish();
    }

    private void showExerciseDetail(Exercise exercise) {
        ExerciseDetailDialogFragment.newInstance(exercise)
            .b(G(), "dialog");
    }

    @Override
    public boolean b(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            u().finish();
            return true;
        }

        return super.b(item);
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);

        h(true);

        database = AppDatabase.getInstance(B());
        exerciseItems = buildExerciseItems(database.getCategorizedExercises());

        // Only a recreated fragment gets a bundle; a fresh one starts with no selection.
        if (bundle != null) {
            selectedExercises = bundle.getParcelableArrayList("selected");
        }

        setupToolbar();
    }

    @Override
    public void e(Bundle outstate) {
        super.e(outstate);
        // Saves the adapter's current selection rather than the field, so checks made after
        // creation survive recreation.
        outstate.putParcelableArrayList("selected", adapter.getSelectedExercises());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_add_exercises, viewGroup, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(B()));

        adapter = new ExerciseSelectionAdapter(B(), exerciseItems, selectedExercises);
        adapter.setOnExerciseInfoListener(new ExerciseSelectionAdapter.OnExerciseInfoListener() {
            @Override
            public void onInfoClick(Exercise exercise) {
                showExerciseDetail(exercise);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Flattens the category map into one list: a header row (type 1) per category, followed by one
     * row (type 2) per exercise. Rows follow the map's iteration order. An empty map gives an
     * empty list, and a category with no exercises gives a lone header.
     */
    private List<ExerciseListItem> buildExerciseItems(Map<Integer, Set<Exercise>> categories) {
        List<ExerciseListItem> items = new ArrayList<>();

        Iterator<Map.Entry<Integer, Set<Exercise>>> it = categories.entrySet().iterator();
        Map.Entry<Integer, Set<Exercise>> entry;

        while (it.hasNext()) {
            entry = it.next();

            // category header row
            ExerciseListItem category = new ExerciseListItem();
            category.type = 1;
            category.categoryId = entry.getKey().intValue();
            items.add(category);

            for (Exercise exercise : entry.getValue()) {
                // exercise row
                ExerciseListItem item = new ExerciseListItem();
                item.type = 2;
                item.exercise = exercise;

                items.add(item);
            }
        }

        return items;
    }
}
