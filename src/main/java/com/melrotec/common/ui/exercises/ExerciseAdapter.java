/*
 * Shows a flat list of ExerciseListItem rows in a RecyclerView, where each item's type field picks
 * between a category header and an exercise row. getItemViewType reads that field,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Exercise rows
 * load their thumbnail through Glide and pass clicks to the listener set with
 * setOnExerciseClickListener. The constructor keeps the caller's list reference, so the adapter
 * reads whatever that list holds at bind time.
 */
package com.melrotec.common.ui.exercises;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melrotec.common.model.Exercise;
import com.melrotec.fitness.R;

import java.util.List;

public class ExerciseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored in ExerciseListItem.type and returned by getItemViewType; both onCreateViewHolder and
     * onBindViewHolder switch on these two values.
     */
    public static final int VIEW_TYPE_CATEGORY = 1;

    public static final int VIEW_TYPE_EXERCISE = 2;

    private Context context;

    private List<ExerciseListItem> items;

    /**
     * Must be set before any exercise row is tapped, because onClick calls it directly.
     */
    private OnExerciseClickListener listener;

    public ExerciseAdapter(Context context, List<ExerciseListItem> items) {
        this.context = context;

        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type field, so every item must carry one of the two
        // constants.
        return items.get(position).type;
    }

    public void setOnExerciseClickListener(OnExerciseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_CATEGORY: {
                View view = layoutInflater.inflate(R.layout.item_exercise_category, parent, false);

                return new CategoryViewHolder(view);
            }

            case VIEW_TYPE_EXERCISE: {
                View view = layoutInflater.inflate(R.layout.item_exercise, parent, false);

                return new ExerciseViewHolder(view);
            }
        }

        // Reached only when the view type is neither constant.
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ExerciseListItem item = items.get(position);

        switch (item.type) {
            case VIEW_TYPE_CATEGORY: {
                CategoryViewHolder h = ((CategoryViewHolder) holder);

                // The category id is used as a string resource id
                h.title.setText(item.categoryId);
            } break;

            case VIEW_TYPE_EXERCISE: {
                ExerciseViewHolder h = ((ExerciseViewHolder) holder);

                h.title.setText(item.exercise.getTitle(context));

                // A resource id of zero or below means the exercise has no thumbnail and takes the
                // clear branch.
                if (item.exercise.getThumbnailResId() > 0) {
                    Glide.with(context)
                            .load(item.exercise.getThumbnailResId())
                            .apply(new RequestOptions().centerCrop())
                            .into(h.thumbnail);
                } else {
                    // Holders are recycled, so without this clear a row with no thumbnail would
                    // keep the image of the exercise it showed before.
                    Glide.with(context)
                            .clear(h.thumbnail);
                }

                // The divider shows only when a next item exists and is an exercise row; with 5
                // items, position 3 followed by an exercise is visible, position 4 gives 5 > 5
                // false and is gone, and a row before a category header is gone.
                h.divider.setVisibility(
                        (getItemCount() > position + 1) &&
                                (getItemViewType(position + 1) == VIEW_TYPE_EXERCISE)
                        ? View.VISIBLE
                        : View.GONE
                );

                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the holder's adapter position at click time instead of the bound
                        // position, so the exercise matches the row even after items have shifted.
                        Exercise exercise = items.get(holder.getAdapterPosition()).exercise;

                        listener.onExerciseClick(exercise);
                    }
                });
            }
        }
    }

    public interface OnExerciseClickListener {
        void onExerciseClick(Exercise exercise);
    }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;
        View divider;

        public ExerciseViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per inflated layout and reused on every bind of this
            // holder.
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.title);
        }
    }
}
