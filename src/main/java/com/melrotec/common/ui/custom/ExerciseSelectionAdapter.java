package com.melrotec.common.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.ui.exercises.ExerciseListItem;
import com.melrotec.fitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The exercise picker: category headers (type 1) and exercise rows (type 2) with a check box.
 * The checked exercises are kept, in the order they were checked, in the list given to the
 * constructor, so a list saved and handed back after recreation shows the same checks.
 */
public class ExerciseSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CATEGORY = 1;
    private static final int VIEW_TYPE_EXERCISE = 2;

    public interface OnExerciseInfoListener {
        void onInfoClick(Exercise exercise);
    }

    private Context context;
    private List<ExerciseListItem> items;
    private ArrayList<Exercise> selected;
    private OnExerciseInfoListener infoListener;

    public ExerciseSelectionAdapter(Context context, List<ExerciseListItem> items, ArrayList<Exercise> selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public void setOnExerciseInfoListener(OnExerciseInfoListener listener) {
        this.infoListener = listener;
    }

    public ArrayList<Exercise> getSelectedExercises() {
        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_CATEGORY) {
            return new CategoryViewHolder(inflater.inflate(R.layout.item_select_exercise_category, parent, false));
        }
        return new ExerciseViewHolder(inflater.inflate(R.layout.item_select_exercise, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExerciseListItem item = items.get(position);

        if (item.type == VIEW_TYPE_CATEGORY) {
            // The category id is a string resource.
            ((CategoryViewHolder) holder).title.setText(item.categoryId);
            return;
        }

        ExerciseViewHolder h = (ExerciseViewHolder) holder;
        final Exercise exercise = item.exercise;

        h.title.setText(exercise.getTitle(context));
        if (exercise.getThumbnailResId() > 0) {
            Glide.with(context)
                    .load(exercise.getThumbnailResId())
                    .apply(new RequestOptions().centerCrop())
                    .into(h.thumbnail);
        } else {
            Glide.with(context).clear(h.thumbnail);
        }

        // The listener is off while the recycled box is set, so only the user's checks count.
        h.check.setOnCheckedChangeListener(null);
        h.check.setChecked(selected.contains(exercise));
        h.check.setOnCheckedChangeListener((button, checked) -> {
            // An exercise listed under two categories is selected once.
            if (checked && !selected.contains(exercise)) {
                selected.add(exercise);
            } else if (!checked) {
                selected.remove(exercise);
            }
            // Its rows under other categories show the same check.
            for (int i = 0; i < items.size(); i++) {
                if (i != h.getAdapterPosition() && exercise.equals(items.get(i).exercise)) {
                    notifyItemChanged(i);
                }
            }
        });

        h.info.setOnClickListener(v -> infoListener.onInfoClick(exercise));
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
        }
    }

    class ExerciseViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;
        View info;
        CheckBox check;

        ExerciseViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            info = itemView.findViewById(R.id.info);
            check = itemView.findViewById(R.id.check);

            // A click anywhere on the row toggles its box.
            itemView.setOnClickListener(v -> check.toggle());
        }
    }
}
