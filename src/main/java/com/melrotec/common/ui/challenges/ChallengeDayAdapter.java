/*
 * Shows a challenge's days in a RecyclerView. Each cell shows either the day number or, once that
 * day is completed, a check icon in its place. The owner supplies the list through setDays and a
 * click handler through setListener. Neither setter redraws, so the owner calls
 * notifyDataSetChanged afterwards. A tap hands the ChallengeDay at the cell's current position to
 * the listener.
 */
package com.melrotec.common.ui.challenges;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.model.ChallengeDay;
import com.melrotec.fitness.R;

import java.util.ArrayList;
import java.util.List;

public class ChallengeDayAdapter extends RecyclerView.Adapter<ChallengeDayAdapter.DayViewHolder> {

    private List<ChallengeDay> days = new ArrayList<>();
    private OnDayClickListener listener;

    /**
     * Keeps the caller's list by reference without copying or notifying the view, so the caller
     * must call notifyDataSetChanged afterwards.
     */
    public void setDays(List<ChallengeDay> days) {
        this.days = days;
    }

    public void setListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge_day, parent, false);
        DayViewHolder viewHolder = new DayViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, int position) {
        ChallengeDay day = days.get(position);

        holder.dayText.setText(String.valueOf(day.number));
        // Number and check are mutually exclusive, and both visibilities are set every time
        // because holders are reused for other days.
        holder.dayText.setVisibility(day.completed ? View.GONE : View.VISIBLE);
        holder.checkIcon.setVisibility(day.completed ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not captured at bind time, so the
                // lookup follows the holder if items move. The listener is called without a null
                // check, so it must be set before any click.
                listener.onDayClick(days.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.day);
            checkIcon = itemView.findViewById(R.id.check);
        }
    }

    public interface OnDayClickListener {
        void onDayClick(ChallengeDay day);
    }
}
