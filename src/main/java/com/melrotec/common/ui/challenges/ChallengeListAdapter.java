/*
 * Binds the challenge list. Each row shows the title and a "focus | minutes a day" line with a
 * tinted separator. It also shows the thumbnail, a progress ring only for partly done challenges,
 * a completed icon at 100, and a premium icon for premium challenges while premium is not
 * unlocked. Challenges, listener and the unlocked flag are set by the owner, and none of the
 * setters redraws. Progress is read as a 0–100 percentage set on each Challenge by the owner.
 */
package com.melrotec.common.ui.challenges;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.model.Challenge;
import com.melrotec.common.ui.workout.TimerProgressView;
import com.melrotec.fitness.R;

import java.util.ArrayList;
import java.util.List;

public class ChallengeListAdapter extends RecyclerView.Adapter<ChallengeListAdapter.ChallengeViewHolder> {

    private List<Challenge> challenges = new ArrayList<>();
    private OnChallengeClickListener listener;
    private boolean premiumUnlocked;

    public void setChallenges(List<Challenge> challenges) {
        this.challenges = challenges;
    }

    public void setListener(OnChallengeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge, parent, false);
        ChallengeViewHolder viewHolder = new ChallengeViewHolder(view);

        // Ring stroke widths are four times the dip dimension; sizes and colors are the same for
        // every row, so they are set once per created holder.
        Resources resources = parent.getContext().getResources();
        viewHolder.progressView.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.dip) * 4);
        viewHolder.progressView.setBackgroundStrokeWidth(resources.getDimensionPixelSize(R.dimen.dip) * 4);
        viewHolder.progressView.setColor(resources.getColor(R.color.colorAccent));
        viewHolder.progressView.setBackgroundColor(resources.getColor(R.color.progress_bg));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ChallengeViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Challenge challenge = challenges.get(position);

        holder.title.setText(challenge.title);

        // display description
        String focusText = context.getString(challenge.focus.title);

        // Only SHORT challenges show 5 minutes a day; every other length shows 10.
        int minutesADay = challenge
                .length == Challenge.Length.SHORT ? 5 : 10;
        String minutesADayText = context.getString(R.string.challenge_minutes_a_day, minutesADay);
        Spannable description = new SpannableStringBuilder()
                .append(focusText)
                .append(" | ")
                .append(minutesADayText);
        // The span covers exactly the three characters " | " that follow the focus text. For
        // example, with a focus text of length 3, it runs from index 3 to 6.
        description.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.separator)),
                focusText.length(), focusText.length() + 3, 0);
        holder.description.setText(description);

        holder.thumbnail.setImageResource(challenge.thumbnail);

        // The ring is shown only strictly between 0 and 100, and INVISIBLE keeps its layout space.
        // At 0 or 100 it is hidden but still receives a value.
        holder.progressView.setVisibility(challenge.progress > 0 && challenge.progress < 100 ? View.VISIBLE : View.INVISIBLE);
        // Converts the percentage to a fraction with a float divide, for example 40 becomes 0.4.
        holder.progressView.setProgress(challenge.progress / 100F);
        holder.completedIcon.setVisibility(challenge.progress == 100 ? View.VISIBLE : View.GONE);
        // Premium challenges show the icon until setPremiumUnlocked(true) is applied and the rows
        // are rebound.
        holder.premiumIcon.setVisibility(challenge.premium
                && !premiumUnlocked ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked challenge is looked up by the holder's position at tap time; the
                // listener must be set, as it is called unchecked.
                Challenge entry = challenges.get(holder.getAdapterPosition());
                listener.onChallengeClick(entry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    /**
     * Does not rebind rows; ChallengesListFragment calls notifyDataSetChanged right after.
     */
    public void setPremiumUnlocked(boolean premiumUnlocked) {
        this.premiumUnlocked = premiumUnlocked;
    }

    /**
     * Caches the row's views once so binding needs no repeated lookups.
     */
    public class ChallengeViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;
        TextView description;
        TimerProgressView progressView;
        ImageView completedIcon;
        ImageView premiumIcon;

        public ChallengeViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            progressView = itemView.findViewById(R.id.progress_view);
            TextView progressText = itemView.findViewById(R.id.progress_text);
            completedIcon = itemView.findViewById(R.id.completed);
            premiumIcon = itemView.findViewById(R.id.premium);
        }
    }

    public interface OnChallengeClickListener {
        void onChallengeClick(Challenge challenge);
    }
}
