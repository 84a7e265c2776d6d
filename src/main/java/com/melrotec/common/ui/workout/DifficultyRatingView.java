/*
 * Shows five difficulty choices built in the constructor, one TextView per label in equal-width
 * cells. A click on a choice highlights it through setRating and then, if a listener is set,
 * reports its rating. setRating marks a choice selected, so the colour state list and background
 * drawable show the highlight. Calling setRating directly highlights a choice without notifying
 * the listener.
 */
package com.melrotec.common.ui.workout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melrotec.fitness.R;

/**
 * Five choices from "too easy" (1) to "too hard" (5) in a row; the chosen one is highlighted,
 * rating 0 highlights none.
 */
public class DifficultyRatingView extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(int rating);
    }

    /**
     * The order fixes the ratings: index i is rating i + 1, and the choices array takes its length
     * from here.
     */
    private static final int[] LABELS = {
            R.string.congrats_difficulty_1,
            R.string.congrats_difficulty_2,
            R.string.congrats_difficulty_3,
            R.string.congrats_difficulty_4,
            R.string.congrats_difficulty_5
    };

    private final TextView[] choices = new TextView[LABELS.length];
    private OnRatingChangeListener listener;

    public DifficultyRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // Converts dp to pixels; at density 2 the margin is 4 px and the padding 16 px.
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (2 * density);
        int padding = (int) (8 * density);
        for (int i = 0; i < LABELS.length; i++) {
            // A final copy per pass, so each click lambda keeps its own rating.
            final int rating = i + 1;
            TextView choice = new TextView(context);
            choice.setText(LABELS[i]);
            choice.setGravity(Gravity.CENTER);
            choice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            choice.setTextColor(ContextCompat.getColorStateList(context, R.color.congrats_rating_text));
            choice.setBackgroundResource(R.drawable.congrats_rating_choice);
            choice.setPadding(padding, padding, padding, padding);
            choice.setOnClickListener(view -> {
                setRating(rating);
                if (listener != null) {
                    listener.onRatingChange(rating);
                }
            });

            // match_parent gives every choice the height of the tallest
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // Zero width with weight 1 gives each choice an equal share of the row, and the side
            // margins leave twice the margin between neighbours.
            params.setMargins(margin, 0, margin, 0);
            addView(choice, params);
            choices[i] = choice;
        }
    }

    /** Highlights the choice of the rating (1 to 5), or none for 0. */
    public void setRating(int rating) {
        for (int i = 0; i < choices.length; i++) {
            // A value outside 1 to 5, 0 included, leaves every choice unselected.
            choices[i].setSelected(i + 1 == rating);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
