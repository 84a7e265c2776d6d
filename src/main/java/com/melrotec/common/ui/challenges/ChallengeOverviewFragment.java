/*
 * Shows a 30-day challenge's overview: a six-column grid of days, the percentage done, the days
 * left, and a start, continue or restart button. Progress is a single count of completed days read
 * from AppPreferences in every onResume. The day list and all labels are rebuilt from that count,
 * so returning from a day screen shows fresh progress. Tapping a day, or the button, opens
 * ChallengeDayActivity for that day. The button picks the first uncompleted day, and once all 30
 * are done it offers a dialog that resets progress.
 */
package com.melrotec.common.ui.challenges;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.ChallengeDay;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.R;

import java.util.ArrayList;
import java.util.List;

public class ChallengeOverviewFragment extends Fragment {

    Button startButton;
    TextView progressText;
    ProgressBar progressBar;
    TextView daysText;
    TextView daysLeftLabel;
    RecyclerView recyclerView;
    ChallengeDayAdapter dayAdapter;
    AppPreferences progressTracker;

    private Challenge challenge;
    private List<ChallengeDay> days = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressTracker = new AppPreferences(getContext());

        // Without arguments the host is finished and challenge stays null.
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }

        challenge = (Challenge) getArguments().getSerializable("challenge");

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(challenge.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        startButton = view.findViewById(R.id.btn_start);
        progressBar = view.findViewById(R.id.progress_bar);
        progressText = view.findViewById(R.id.text_progress);
        daysText = view.findViewById(R.id.text_days);
        daysLeftLabel = view.findViewById(R.id.text_days_label);

        dayAdapter = new ChallengeDayAdapter();
        dayAdapter.setListener(new ChallengeDayAdapter.OnDayClickListener() {
            @Override
            public void onDayClick(ChallengeDay day) {
                openDay(day);
            }
        });

        // Six columns lay the 30 days out as five full rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        recyclerView.setAdapter(dayAdapter);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the list last built in onResume; null only when all 30 days are completed,
                // which is when restarting is offered.
                ChallengeDay nextDay = findNextDay();

                if (nextDay != null) {
                    openDay(nextDay);
                } else {
                    showRestartDialog();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // maxDay counts completed days, so days 1..maxDay are marked done.
        int maxDay = progressTracker.getChallengeProgress(challenge.id);
        days = buildDays(maxDay);
        dayAdapter.setDays(days);
        dayAdapter.notifyDataSetChanged();

        // Integer percentage truncates, so 7 days gives 700 / 30 = 23%. The bar itself receives
        // the raw day count, not the percentage.
        int progress = (maxDay * 100) / 30;
        progressBar.setProgress(maxDay);
        progressText.setText(progress + "%");

        int daysLeft = 30 - maxDay;
        daysText.setText(String.valueOf(daysLeft));
        // The quantity form is chosen by daysLeft but no format argument is given; the number
        // itself is shown in daysText. Example: 7 done leaves 23.
        daysLeftLabel.setText(getResources().getQuantityString(R.plurals.challenge_days_left, daysLeft));

        // 30 completed days means restart, 0 means start, and anything between means continue.
        if (maxDay == 30) {
            startButton.setText(R.string.challenge_restart);
        } else if (maxDay == 0) {
            startButton.setText(R.string.start);
        } else {
            startButton.setText(R.string.challenge_continue);
        }
    }

    /**
     * Stores 0 and rebuilds the local list so an immediate findNextDay returns day 1; the grid is
     * not redrawn here, since onResume rebuilds it on return.
     */
    private void resetProgress() {
        progressTracker.setChallengeProgress(challenge.id, 0);
        days = buildDays(0);
    }

    private void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.challenge_restart);
        builder.setMessage(R.string.challenge_restart_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // reset progress and open start day
                resetProgress();
                // After the reset, findNextDay returns day 1, so the restarted challenge opens on
                // its first day.
                openDay(findNextDay());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Builds days numbered 1 to 30, with the first maxDay of them marked completed. For example,
     * maxDay 3 completes days 1 to 3.
     */
    private List<ChallengeDay> buildDays(int maxDay) {
        List<ChallengeDay> result = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            ChallengeDay day = new ChallengeDay();
            day.number = i + 1;
            day.completed = i < maxDay;
            result.add(day);
        }

        return result;
    }

    /**
     * Uses the "challenge" and "day" extras that ChallengeDayFragment reads back from its
     * arguments.
     */
    private void openDay(ChallengeDay challengeDay) {
        Intent intent = new Intent(getActivity(), ChallengeDayActivity.class);
        intent.putExtra("challenge", challenge);
        intent.putExtra("day", challengeDay.number);
        startActivity(intent);
    }

    /**
     * Returns the first uncompleted day in list order, or null when every day is completed.
     */
    private ChallengeDay findNextDay() {
        for (ChallengeDay day : days) {
            if (!day.completed) {
                return day;
            }
        }

        return null;
    }
}
