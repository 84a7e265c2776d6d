package com.melrotec.common.ui.sets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.fitness.R;

import java.util.List;

/**
 * The dashboard grid: one card per exercise set, with a lock on premium sets for a free user,
 * and while the promo shows, a promo card after the last set.
 */
public class ExerciseSetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SET = 1;

    private static final int VIEW_TYPE_PROMO = 2;

    public interface Listener {
        void onSetSelected(ExerciseSet set);
        void onPromoClick();
        void onPromoClose();
    }

    private Context context;
    private List<ExerciseSet> sets;
    private Listener listener;
    private boolean premium;
    private boolean showPromo;
    private int columns = 1;

    public ExerciseSetsAdapter(Context context, List<ExerciseSet> sets) {
        this.context = context;
        this.sets = sets;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A premium user sees no locks.
     */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setShowPromo(boolean showPromo) {
        this.showPromo = showPromo;
    }

    /**
     * The grid's column count. The layout manager places the cards, so every card, the promo too,
     * fills one cell whatever the count.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void update() {
        notifyDataSetChanged();
    }

    /**
     * The promo always follows the last set.
     */
    public int getPromoPosition() {
        return sets.size();
    }

    /**
     * Tells the grid that the row at position is gone; the caller has already dropped it from the
     * data (the promo, through setShowPromo(false)).
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position < sets.size() ? VIEW_TYPE_SET : VIEW_TYPE_PROMO;
    }

    @Override
    public int getItemCount() {
        return sets.size() + (showPromo ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_PROMO) {
            final PromoViewHolder holder = new PromoViewHolder(
                    inflater.inflate(R.layout.item_promo, parent, false));
            holder.itemView.setOnClickListener(v -> listener.onPromoClick());
            holder.closeButton.setOnClickListener(v -> listener.onPromoClose());
            return holder;
        }

        final SetViewHolder holder = new SetViewHolder(
                inflater.inflate(R.layout.item_set_card, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The set is looked up at click time, so a changed list can't give a stale one.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onSetSelected(sets.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_PROMO) {
            // The promo card's text is fixed in its layout.
            return;
        }

        SetViewHolder h = (SetViewHolder) holder;
        ExerciseSet set = sets.get(position);

        h.title.setText(set.getTitleRes());
        Glide.with(context)
                .load(set.getImageRes())
                .apply(new RequestOptions().centerCrop())
                .into(h.image);
        h.lock.setVisibility(set.isPremium() && !premium ? View.VISIBLE : View.GONE);
    }

    class SetViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        ImageView lock;

        SetViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            lock = itemView.findViewById(R.id.lock);
        }
    }

    class PromoViewHolder extends RecyclerView.ViewHolder {

        View closeButton;

        PromoViewHolder(View itemView) {
            super(itemView);

            closeButton = itemView.findViewById(R.id.close);
        }
    }
}
