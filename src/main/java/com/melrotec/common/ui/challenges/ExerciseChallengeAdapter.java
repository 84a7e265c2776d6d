/*
 * Lists the exercises of one challenge day. Each row shows the exercise title, its thumbnail, and
 * the duration split into a value and a unit. The list and Context are given at construction. The
 * listener, set later, receives the underlying Exercise when a row is tapped; ChallengeDayFragment
 * uses it to open a detail dialog.
 */
package com.melrotec.common.ui.challenges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.melrotec.common.model.ChallengeExercise;
import com.melrotec.common.model.Exercise;
import com.melrotec.fitness.R;

import java.util.List;

public class ExerciseChallengeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnExerciseClickListener listener;
    private Context context;
    private List<ChallengeExercise> exercises;

    public interface OnExerciseClickListener {
        void onExerciseClick(Exercise exercise);
    }

    /**
     * The list is kept by reference; the context serves titles, Glide loads and string formatting.
     */
    public ExerciseChallengeAdapter(Context context, List<ChallengeExercise> exercises) {
        this.context = context;
        this.exercises = exercises;
    }

    public void setListener(OnExerciseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_challenge, parent, false);
        ExerciseViewHolder viewHolder = new ExerciseViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChallengeExercise entry = exercises.get(position);
        ExerciseViewHolder viewHolder = (ExerciseViewHolder) holder;

        viewHolder.titleText.setText(entry.getExercise().getTitle(context));

        // A resource id above zero means the exercise has a thumbnail; otherwise Glide clears the
        // view so a reused holder does not keep another row's image.
        if (entry.getExercise().getThumbnailResId() > 0) {
            com.bumptech.glide.Glide.with(context)
                    .load(entry.getExercise().getThumbnailResId())
                    .apply(new RequestOptions()
                            .centerCrop())
                    .into(viewHolder.thumbnail);
        } else {
            com.bumptech.glide.Glide.with(context).clear(viewHolder.thumbnail);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exercise is looked up by position at tap time; the listener is called
                // unchecked and must be set.
                Exercise entry = exercises.get(holder.getAdapterPosition()).getExercise();
                listener.onExerciseClick(entry);
            }
        });

        // The formatted duration is split on spaces. The first piece goes to the value view and
        // the second to the unit view, so the formatted string must contain a space or parts[1] is
        // out of range.
        String durationText = context.getResources().getString(R.string.duration_value_in_seconds, entry.getDuration());
        String[] parts = durationText.split(" ");
        viewHolder.durationValue.setText(parts[0]);
        viewHolder.durationUnit.setText(parts[1]);
    }

    /**
     * Caches the row's views once so binding needs no repeated lookups.
     */
    public class ExerciseViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView thumbnail;
        TextView durationValue;
        TextView durationUnit;

        public ExerciseViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            durationValue = itemView.findViewById(R.id.duration_value);
            durationUnit = itemView.findViewById(R.id.duration_unit);
        }
    }
}
