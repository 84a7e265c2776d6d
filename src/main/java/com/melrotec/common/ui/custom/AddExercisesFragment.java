/*
 * Lets the user pick exercises from a list grouped by category and hands the picks back to the
 * calling activity. onCreate loads the category map from the database and flattens it into header
 * and exercise rows. It also restores an earlier selection and sets up the action bar.
 * onViewCreated gives the rows and that selection to an ExerciseSelectionAdapter, which then owns
 * the live selection. The custom "add" button finishes with RESULT_OK and the adapter's selection
 * under "exercises". The home button finishes without setting a result. State is saved from the
 * adapter, not from the field.
 */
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

import com.melrotec.common.model.Exercise;
import com.melrotec.common.ui.exercises.ExerciseDetailDialogFragment;
import com.melrotec.common.ui.exercises.ExerciseListItem;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddExercisesFragment extends Fragment {

    private RecyclerView recyclerView;

    private ExerciseSelectionAdapter adapter;
    private List<ExerciseListItem> exerciseItems;

    private AppDatabase database;
    /**
     * This is only the starting selection passed to the adapter: it is empty on a fresh start and
     * replaced by the saved list on recreation. Later picks are read from the adapter, not from
     * here.
     */
    private ArrayList<Exercise> selectedExercises = new ArrayList<>();

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ActionBar actionbar = activity.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);

            actionbar.setCustomView(R.layout.item_action);

            // The root of item_action is cast to Button, and its parent to Toolbar, so the layout
            // and the action bar must match those types or these casts throw.
            Button addBtn = (Button) actionbar.getCustomView();
            addBtn.setText(R.string.add);
            addBtn.setOnClickListener(v -> finishWithSelection());

            Toolbar toolbar = (Toolbar) addBtn.getParent();

            // The same dimension is used for the start and end insets, so the custom button sits
            // symmetrically within the toolbar.
            int inset = getResources().getDimensionPixelSize(R.dimen.toolbar_inset);
            toolbar.setContentInsetsAbsolute(inset, inset);
        }
    }

    private void finishWithSelection() {
        // This local hides the field, so the result always reflects the adapter's current
        // selection rather than the restored starting one.
        ArrayList<Exercise> selectedExercises = adapter.getSelectedExercises();

        Intent data = new Intent();
        // EditWorkoutFragment.onActivityResult reads the list back under the "exercises" key, so
        // the two must stay equal.
        data.putParcelableArrayListExtra("exercises", selectedExercises);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void showExerciseDetail(Exercise exercise) {
        ExerciseDetailDialogFragment.newInstance(exercise)
            .show(getFragmentManager(), "dialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No result is set here, so the caller gets RESULT_CANCELED and adds nothing.
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Without this, the fragment would not receive onOptionsItemSelected and the home press
        // would not be handled here.
        setHasOptionsMenu(true);

        database = AppDatabase.getInstance(getContext());
        exerciseItems = buildExerciseItems(database.getExercisesByCategory());

        if (bundle != null) {
            // Reads the list written by onSaveInstanceState under "selected", so the picks survive
            // recreation.
            selectedExercises = bundle.getParcelableArrayList("selected");
        }

        // This runs before any view exists, so it depends only on the host activity's action bar
        // being available.
        setupToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putParcelableArrayList("selected", adapter.getSelectedExercises());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_add_exercises, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ExerciseSelectionAdapter(getContext(), exerciseItems, selectedExercises);
        adapter.setOnExerciseInfoListener(new ExerciseSelectionAdapter.OnExerciseInfoListener() {
            @Override
            public void onInfoClick(Exercise exercise) {
                showExerciseDetail(exercise);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Flattens the map into one list in the map's iteration order: each key adds a header row
     * followed by one row per exercise in its set. For example, {3: {a, b}, 5: {c}} gives [header
     * 3, a, b, header 5, c]. A key with an empty set still yields its header.
     */
    private List<ExerciseListItem> buildExerciseItems(Map<Integer, Set<Exercise>> categories) {
        List<ExerciseListItem> items = new ArrayList<>();

        Iterator<Map.Entry<Integer, Set<Exercise>>> it = categories.entrySet().iterator();
        Map.Entry<Integer, Set<Exercise>> entry;

        while (it.hasNext()) {
            entry = it.next();

            // category header row
            ExerciseListItem category = new ExerciseListItem();
            // Within this list, type 1 marks a category header, which carries only a categoryId.
            // Type 2 marks an exercise row, which carries only the exercise.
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
