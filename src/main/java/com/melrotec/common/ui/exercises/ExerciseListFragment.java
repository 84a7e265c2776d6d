/*
 * Lists exercises in a RecyclerView: either those of one exercise set passed in the arguments, or
 * all exercises grouped by category from AppDatabase. onCreate reads the "exercise_set" argument
 * and, when it is present, sets the action bar title and up button. onViewCreated picks the
 * source, flattens it into ExerciseListItem rows and hands them to ExerciseAdapter. Tapping an
 * exercise opens ExerciseDetailDialogFragment through the child fragment manager.
 */
package com.melrotec.common.ui.exercises;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.model.Exercise;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExerciseListFragment extends Fragment {

    private AppDatabase repository;
    private ExerciseSet exerciseSet;

    private void openExerciseDetail(Exercise exercise) {
        // Uses the dialog's own show, which commits a transaction that adds it under the "dialog"
        // tag.
        ExerciseDetailDialogFragment.newInstance(exercise).show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        repository = AppDatabase.getInstance(getContext());

        if (getArguments() != null) {
            exerciseSet = (ExerciseSet) getArguments().getSerializable("exercise_set");
        }

        // The cast assumes the host activity is an AppCompatActivity; the action bar changes only
        // when a set was passed.
        if (exerciseSet != null) {
            androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(exerciseSet.getTitleRes());
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<ExerciseListItem> items = null;

        if (exerciseSet != null) {
            // In set mode the same arguments must also hold a "workout_exercises" list;
            // getArguments is non-null here because exerciseSet was read from it.
            items = buildItemsFromList(getArguments().getParcelableArrayList("workout_exercises"));
        } else {
            // load is called before getExercisesByCategory reads the grouped exercises.
            repository.load();

            Map<Integer, Set<Exercise>> exerciseMap = repository.getExercisesByCategory();

            items = buildItemsFromMap(exerciseMap);
        }

        ExerciseAdapter adapter = new ExerciseAdapter(getContext(), items);

        recyclerView.setAdapter(adapter);

        // The listener is set after setAdapter, but before any tap can reach it.
        adapter.setOnExerciseClickListener(new ExerciseAdapter.OnExerciseClickListener() {
            @Override
            public void onExerciseClick(Exercise exercise) {
                openExerciseDetail(exercise);
            }
        });
    }

    /**
     * Each map entry becomes a header followed by its exercises, in the map's iteration order; for
     * example, {3: {a, b}, 7: {c}} gives [header 3, a, b, header 7, c]. An empty set yields only
     * its header. The key becomes categoryId, which the adapter uses as a string resource id.
     */
    private List<ExerciseListItem> buildItemsFromMap(Map<Integer, Set<Exercise>> exerciseMap) {
        List<ExerciseListItem> items = new ArrayList<>();

        for (Map.Entry<Integer, Set<Exercise>> entry: exerciseMap.entrySet()) {
            ExerciseListItem item = new ExerciseListItem();

            item.type = ExerciseAdapter.VIEW_TYPE_CATEGORY;
            item.categoryId = entry.getKey();

            items.add(item);

            for (Exercise exercise: entry.getValue()) {
                ExerciseListItem exerciseItem = new ExerciseListItem();

                exerciseItem.type = ExerciseAdapter.VIEW_TYPE_EXERCISE;
                exerciseItem.exercise = exercise;

                items.add(exerciseItem);
            }
        }

        return items;
    }

    /**
     * Every entry becomes an exercise row with no headers, so the adapter shows a divider after
     * each row except the last.
     */
    private List<ExerciseListItem> buildItemsFromList(List<WorkoutExercise> workoutExercises) {
        List<ExerciseListItem> items = new ArrayList<>();

        for (WorkoutExercise wExercise: workoutExercises) {
            ExerciseListItem item = new ExerciseListItem();

            item.type = ExerciseAdapter.VIEW_TYPE_EXERCISE;
            item.exercise = wExercise.getExercise();

            items.add(item);
        }

        return items;
    }
}
