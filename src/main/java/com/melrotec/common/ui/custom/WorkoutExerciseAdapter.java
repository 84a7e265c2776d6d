/*
 * Shows a CustomWorkout's settings in a header row, with the exercise list below it. The adapter
 * never writes the workout's fields itself: the plus and minus buttons compute a clamped value,
 * pass it to the listener, and then rebind from the workout, so a shown value changes only once
 * the listener has stored it. Removing and moving rows edit the caller's exercise list directly,
 * notify the RecyclerView, and then tell the listener. setExercises, setWorkout and setListener
 * must all be called before binding, since getItemCount and the bind code read them without null
 * checks.
 */
package com.melrotec.common.ui.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.Exercise;
import com.melrotec.fitness.R;

import java.util.List;

/**
 * The workout editor: row 0 edits the title, the exercise duration, the sets and the rest; every
 * other row is one exercise (position - 1 in the list), with a drag handle, info and remove.
 * Edits of the header are only reported: the listener writes them into the workout.
 */
public class WorkoutExerciseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The header type belongs to position 0 alone, and every other position is an exercise.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_EXERCISE = 1;

    // Seconds per exercise, sets, and seconds of rest: bounds and steps of the +/- buttons.
    private static final int DURATION_MIN = 5;
    private static final int DURATION_MAX = 300;
    private static final int DURATION_STEP = 5;
    /**
     * Sets change by 1 per click, so they have no step constant.
     */
    private static final int SETS_MIN = 1;
    private static final int SETS_MAX = 20;
    /**
     * A minimum of 0 lets rest be switched off, and ExerciseGenerator then adds no rest steps.
     */
    private static final int REST_MIN = 0;
    private static final int REST_MAX = 300;
    private static final int REST_STEP = 5;

    public interface WorkoutEditListener {
        void onStartDrag(WorkoutExerciseViewHolder holder);
        void onDurationChanged(int duration);
        void onSetsChanged(int sets);
        void onTitleChanged(String title);
        void onWorkoutChanged();
        void onRestChanged(int rest);
        void onExercisesChanged();
        void onExerciseInfoClick(Exercise exercise);
    }

    private Context context;
    private List<Exercise> exercises;
    private CustomWorkout workout;
    private WorkoutEditListener listener;

    /**
     * The header holder bound last, kept so showTitleError can set the error on the field that is
     * showing. It stays null until the header is first bound.
     */
    private HeaderViewHolder header;
    /**
     * The flag outlives rebinds: bindHeader applies it again each time, and the title watcher
     * clears it on any typed change.
     */
    private boolean titleError;

    public WorkoutExerciseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself: removing and moving rows edits it.
     */
    public void setExercises(List<Exercise> exercises) {
        this.exercises = exercises;
    }

    public void setWorkout(CustomWorkout workout) {
        this.workout = workout;
    }

    public void setListener(WorkoutEditListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the title field as missing until the user types in it.
     */
    public void showTitleError() {
        titleError = true;
        if (header != null) {
            bindTitleError(header);
        }
    }

    /**
     * Moves an exercise row (positions count the header), as ItemTouchHelper drags it.
     */
    public void onItemMove(int from, int to) {
        // Both positions count the header, so the list indices are one lower. For example,
        // dragging from position 3 to position 1 removes index 2 and inserts it at index 0. The
        // list is changed before notifyItemMoved so the adapter's count and contents already
        // agree.
        exercises.add(to - 1, exercises.remove(from - 1));
        notifyItemMoved(from, to);
        listener.onWorkoutChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_EXERCISE;
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still shows the header row.
        return exercises.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_workout_exercise_header, parent, false));
        }
        return new WorkoutExerciseViewHolder(inflater.inflate(R.layout.item_workout_exercise, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            bindHeader((HeaderViewHolder) holder);
            return;
        }

        WorkoutExerciseViewHolder h = (WorkoutExerciseViewHolder) holder;
        // Exercise rows start at position 1, so position - 1 is the list index.
        Exercise exercise = exercises.get(position - 1);

        h.title.setText(exercise.getTitle(context));
        if (exercise.getThumbnailResId() > 0) {
            Glide.with(context)
                    .load(exercise.getThumbnailResId())
                    .apply(new RequestOptions().centerCrop())
                    .into(h.thumbnail);
        } else {
            // Clearing stops a recycled row from keeping the previous exercise's image.
            Glide.with(context).clear(h.thumbnail);
        }
    }

    private void bindHeader(HeaderViewHolder h) {
        header = h;

        // The watcher is off while the stored title is shown, so only the user's typing is
        // reported.
        h.title.removeTextChangedListener(h.titleWatcher);
        h.title.setText(workout.title);
        h.title.addTextChangedListener(h.titleWatcher);
        bindTitleError(h);

        bindValues(h);
    }

    private void bindTitleError(HeaderViewHolder h) {
        // A null error removes any error the recycled field showed before.
        h.title.setError(titleError ? context.getString(R.string.screens_title_required) : null);
    }

    private void bindValues(HeaderViewHolder h) {
        h.durationValue.setText(context.getString(R.string.screens_seconds, workout.duration));
        h.setsValue.setText(String.valueOf(workout.sets));
        h.restValue.setText(context.getString(R.string.screens_seconds, workout.rest));
    }

    /**
     * value moved by delta and kept within min and max.
     */
    private static int step(int value, int delta, int min, int max) {
        // For example, step(5, -5, 5, 300) computes 0 and clamps it to 5, and step(300, 5, 5, 300)
        // stays at 300.
        return Math.max(min, Math.min(max, value + delta));
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        EditText title;
        TextView durationValue;
        TextView setsValue;
        TextView restValue;

        /**
         * One watcher per holder, so the remove and add in bindHeader act on this same object.
         */
        final TextWatcher titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the flag keeps a later rebind from putting the error back.
                titleError = false;
                listener.onTitleChanged(s.toString());
            }
        };

        HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.workout_title);
            durationValue = itemView.findViewById(R.id.duration_value);
            setsValue = itemView.findViewById(R.id.sets_value);
            restValue = itemView.findViewById(R.id.rest_value);

            // Each button reports the new value; the listener stores it in the workout, which
            // the value text then shows.
            itemView.findViewById(R.id.duration_minus).setOnClickListener(v -> {
                // For example, a duration of 40 becomes 35, while 5 stays 5. bindValues runs after
                // the listener so it shows whatever the listener stored.
                listener.onDurationChanged(step(workout.duration, -DURATION_STEP, DURATION_MIN, DURATION_MAX));
                bindValues(this);
            });
            itemView.findViewById(R.id.duration_plus).setOnClickListener(v -> {
                listener.onDurationChanged(step(workout.duration, DURATION_STEP, DURATION_MIN, DURATION_MAX));
                bindValues(this);
            });
            itemView.findViewById(R.id.sets_minus).setOnClickListener(v -> {
                listener.onSetsChanged(step(workout.sets, -1, SETS_MIN, SETS_MAX));
                bindValues(this);
            });
            itemView.findViewById(R.id.sets_plus).setOnClickListener(v -> {
                listener.onSetsChanged(step(workout.sets, 1, SETS_MIN, SETS_MAX));
                bindValues(this);
            });
            itemView.findViewById(R.id.rest_minus).setOnClickListener(v -> {
                listener.onRestChanged(step(workout.rest, -REST_STEP, REST_MIN, REST_MAX));
                bindValues(this);
            });
            itemView.findViewById(R.id.rest_plus).setOnClickListener(v -> {
                listener.onRestChanged(step(workout.rest, REST_STEP, REST_MIN, REST_MAX));
                bindValues(this);
            });
        }
    }

    public class WorkoutExerciseViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;

        WorkoutExerciseViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);

            // Touching the handle starts the drag at once (long-press drag is off).
            itemView.findViewById(R.id.drag_handle).setOnTouchListener((v, event) -> {
                // Only the first touch starts the drag. Returning false lets the rest of the
                // gesture go on to other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onStartDrag(this);
                }
                return false;
            });

            // Rows are looked up at click time; a row on its way out has no position.
            itemView.findViewById(R.id.info).setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The position counts the header, so the list index is one lower.
                    listener.onExerciseInfoClick(exercises.get(position - 1));
                }
            });
            itemView.findViewById(R.id.remove).setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The list shrinks before notifyItemRemoved, so the new item count already
                    // matches when RecyclerView asks for it.
                    exercises.remove(position - 1);
                    notifyItemRemoved(position);
                    listener.onExercisesChanged();
                }
            });
        }
    }
}
