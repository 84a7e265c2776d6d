/*
 * Binds custom workouts to rows showing the title, the exercise count and the cycle duration, with
 * the number in each summary shown in bold. Row taps and the start, edit and more buttons are
 * forwarded to a WorkoutActionListener. Both the start button and a tap on the whole row go to
 * onStartClick. setWorkouts keeps the caller's list by reference and does not notify, so callers
 * such as CustomWorkoutsFragment notify the adapter themselves after changing it.
 */
package com.melrotec.common.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.model.CustomWorkout;
import com.melrotec.fitness.R;

import java.util.ArrayList;
import java.util.List;

public class CustomWorkoutAdapter extends RecyclerView.Adapter<CustomWorkoutAdapter.CustomWorkoutViewHolder> {

    /**
     * Starts empty so getItemCount is 0 before setWorkouts. After that it is the caller's own
     * list, so removals the caller makes on it appear here once notified.
     */
    private List<CustomWorkout> workouts = new ArrayList<>();

    public interface WorkoutActionListener {
        void onEditClick(CustomWorkout workout);
        void onStartClick(CustomWorkout workout);
        void onMoreClick(View view, CustomWorkout workout);
    }

    /**
     * Used in every click handler without a null check, so it must be set before any row can be
     * tapped.
     */
    private WorkoutActionListener listener;
    private Context context;

    public CustomWorkoutAdapter(Context context) {
        this.context = context;
    }

    // Formats seconds as "m:ss", or just "m" when there are no remaining seconds.
    private String formatDuration(int duration) {
        // Example: 90 gives 1 minute and 30 seconds, shown as "1:30". 65 gives "1:05". 120 gives
        // just "2".
        int minutes = duration / 60;
        int seconds = duration % 60;
        // Pads single-digit seconds with a leading zero, so 5 becomes "05".
        String secondString = (seconds < 10) ? "0" + seconds : seconds + "";

        return seconds > 0 ? minutes + ":" + secondString : minutes + "";
    }

    public class CustomWorkoutViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView exercisesText;
        TextView durationText;
        View startButton;
        View editButton;
        View moreButton;

        public CustomWorkoutViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.title);
            exercisesText = view.findViewById(R.id.exercises);
            durationText = view.findViewById(R.id.duration);
            startButton = view.findViewById(R.id.btn_start);
            editButton = view.findViewById(R.id.btn_edit);
            moreButton = view.findViewById(R.id.more);
        }
    }

    public void setWorkouts(List<CustomWorkout> workouts) {
        // Stores the reference only, so the caller must call a notify method for the rows to
        // refresh.
        this.workouts = workouts;
    }

    public void setListener(WorkoutActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CustomWorkoutViewHolder holder, int i) {
        final CustomWorkout workout = workouts.get(i);
        holder.titleText.setText(workout.title);

        String exercisesCount = String.valueOf(workout.exerciseCount);
        String duration = formatDuration(workout.cycleDuration);
        Spannable exercisesText = new SpannableString(context.getString(R.string.x_exercises,
            exercisesCount));
        Spannable durationText = new SpannableString(context.getString(R.string.cycle_duration,
            duration));

        // Bolding starts at character 0 and spans the length of the number, so for "12" the first
        // two characters are bold. This matches the number only when the string resource puts the
        // placeholder first.
        int start = 0;
        exercisesText.setSpan(new StyleSpan(Typeface.BOLD), start, exercisesCount.length(), 0);
        durationText.setSpan(new StyleSpan(Typeface.BOLD), start, duration.length(), 0);

        holder.exercisesText.setText(exercisesText);
        holder.durationText.setText(durationText);

        // The listeners capture this row's workout. Rebinding a recycled holder replaces them, so
        // a tap always reaches the workout currently shown.
        holder.startButton.setOnClickListener(view -> listener.onStartClick(workout));

        holder.editButton.setOnClickListener(view -> listener.onEditClick(workout));

        holder.moreButton.setOnClickListener(view -> listener.onMoreClick(view, workout));

        holder.itemView.setOnClickListener(view -> listener.onStartClick(workout));
    }

    @Override
    public CustomWorkoutViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // but leaves adding the view to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_custom_workout, viewGroup, false);
        CustomWorkoutViewHolder viewHolder = new CustomWorkoutViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return workouts.size();
    }
}
