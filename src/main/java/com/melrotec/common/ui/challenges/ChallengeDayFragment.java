/*
 * Shows one day of a challenge. It reads the Challenge and day number from the fragment arguments
 * and loads that day's exercises from AppDatabase. It then shows the round count and total time,
 * and lists the exercises, opening a detail dialog on tap. The start button logs an analytics
 * event if the day lies beyond the stored progress. It then expands the exercises into a step
 * list, with each round repeated and breaks between rounds, passes the list to WorkoutActivity and
 * closes this screen. Stored progress in AppPreferences also decides whether the start button is
 * shown at all.
 */
package com.melrotec.common.ui.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.ChallengeExercise;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.util.AppUtils;
import com.melrotec.common.ui.exercises.ExerciseDetailDialogFragment;
import com.melrotec.common.ui.workout.WorkoutActivity;
import com.melrotec.fitness.R;
import data.local.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class ChallengeDayFragment extends Fragment {

    private Challenge challenge;
    private int day;
    private AppDatabase challengeRepository;
    private AppPreferences progressTracker;
    private ExerciseChallengeAdapter exerciseAdapter;
    private RecyclerView recyclerView;
    private ImageView headerImage;
    private TextView titleText;
    private TextView descriptionText;
    private FloatingActionButton startButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the host activity is finished and every field stays null;
        // onViewCreated tests the same condition and bails out.
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }

        challengeRepository = AppDatabase.getInstance(getContext());
        progressTracker = new AppPreferences(getContext());

        // get the challenge and the day number
        challenge = (Challenge) getArguments().getSerializable("challenge");
        day = getArguments().getInt("day");

        // This bar belongs to the host at this point; onViewCreated replaces it with the layout's
        // toolbar and sets title and up arrow again.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(challenge.title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments onCreate has closed the host and set nothing up.
        if (getArguments() == null) {
            return;
        }

        recyclerView = view.findViewById(R.id.recycler_view);
        headerImage = view.findViewById(R.id.image);
        titleText = view.findViewById(R.id.title);
        descriptionText = view.findViewById(R.id.description);
        startButton = view.findViewById(R.id.fab);

        // Installing the fragment's own toolbar as the support action bar discards settings made
        // on the previous bar, hence the repeated title and up-arrow setup.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(challenge.title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Exercises are loaded once here for display; startWorkout loads them again when the
        // button is pressed.
        List<ChallengeExercise> exercises = challengeRepository.getChallengeExercises(challenge, day);

        titleText.setText(getString(R.string.day_x, day));

        int rounds = challenge.rounds;
        int totalDuration = calculateDuration(challenge, exercises);
        // The rounds count both selects the plural form and fills the format argument.
        String roundsText = getResources().getQuantityString(R.plurals.challenge_day_rounds, rounds, rounds);
        // formatTime turns the total seconds into m:ss for the minutes string.
        String minutesText = getString(R.string.challenge_day_minutes, formatTime(totalDuration));
        String descriptionText = roundsText + " | " + minutesText;
        this.descriptionText.setText(descriptionText);

        exerciseAdapter = new ExerciseChallengeAdapter(getContext(), exercises);
        exerciseAdapter.setListener(new ExerciseChallengeAdapter.OnExerciseClickListener() {
            @Override
            public void onExerciseClick(Exercise exercise) {
                showExerciseDetail(exercise);
            }
        });

        recyclerView.setAdapter(exerciseAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check if first start
                int maxDay = progressTracker.getChallengeProgress(challenge.id);
                if (day > maxDay) {
                    trackStartDay();
                }

                startWorkout();
            }
        });

        int maxDay = progressTracker.getChallengeProgress(challenge.id);
        // Days up to one past progress can be started. For example, with progress 3, days 1 to 4
        // show the button and day 5 hides it.
        startButton.setVisibility(day > maxDay + 1 ? View.GONE : View.VISIBLE);

        com.bumptech.glide.Glide.with(getContext())
                .load(challenge.imageRes)
                .into(headerImage);
    }

    /**
     * Sends a "start_challenge_day" event. The title is passed through AppUtils.getEnglishString
     * and the day number is sent as a string.
     */
    private void trackStartDay() {
        Bundle params = new Bundle();
        params.putString("challenge_title", AppUtils.getEnglishString(getContext(), challenge.title));
        params.putString("day", String.valueOf(day));
        FirebaseAnalytics.getInstance(getContext()).logEvent("start_challenge_day", params);
    }

    /**
     * Repeats the whole exercise list challenge.rounds times and adds a break step before every
     * round except the first, only when breakDuration is above zero. Example: 3 rounds, 2
     * exercises and a 30 s break give E1 E2 B E1 E2 B E1 E2, eight steps. Zero rounds yields an
     * empty list.
     */
    private ArrayList<WorkoutExercise> buildWorkoutSteps(List<ChallengeExercise> exercises, Challenge challenge) {
        ArrayList<WorkoutExercise> steps = new ArrayList<>();

        for (int round = 0; round < challenge.rounds; round++) {
            // add break
            if (round > 0 && challenge.breakDuration > 0) {
                Exercise breakExercise = challengeRepository.getBreakExercise();
                // The break exercise's own duration is overwritten with the challenge's break
                // length before it is wrapped as a step.
                breakExercise.duration = challenge.breakDuration;
                WorkoutExercise workoutExercise = new WorkoutExercise(breakExercise, challenge.breakDuration, 0);
                steps.add(workoutExercise);
            }

            for (int i = 0; i < exercises.size(); i++) {
                ChallengeExercise exercise = exercises.get(i);
                WorkoutExercise workoutExercise = new WorkoutExercise(exercise.getExercise(), exercise.getDuration(), exercise.getRepetitions());
                steps.add(workoutExercise);
            }
        }

        return steps;
    }

    /**
     * Total seconds is breakDuration × (rounds − 1) plus each exercise's duration × rounds,
     * matching the steps buildWorkoutSteps produces. Example: 3 rounds, 30 s break, exercises of
     * 40 s and 20 s give 60 + 180 = 240, shown as 4:00.
     */
    private int calculateDuration(Challenge challenge, List<ChallengeExercise> exercises) {
        int duration = 0;

        duration += challenge.breakDuration * (challenge.rounds - 1);

        for (ChallengeExercise exercise : exercises) {
            duration += exercise.getDuration() * challenge.rounds;
        }

        return duration;
    }

    /**
     * Passes the challenge, day, prebuilt steps and total duration to WorkoutActivity. It then
     * finishes this activity, so backing out of the workout does not return to this screen.
     */
    private void startWorkout() {
        Intent intent = new Intent(getActivity(), WorkoutActivity.class);
        intent.putExtra("challenge", challenge);
        intent.putExtra("challenge_day", day);

        List<ChallengeExercise> exercises = challengeRepository.getChallengeExercises(challenge, day);
        intent.putExtra("challenge_exercises", buildWorkoutSteps(exercises, challenge));
        intent.putExtra("duration", calculateDuration(challenge, exercises));

        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Minutes are not padded, while seconds always take two digits. For example, 245 becomes
     * "4:05" and 600 becomes "10:00".
     */
    private String formatTime(int seconds) {
        int minutes = seconds / 60;
        int secs = seconds % 60;

        StringBuilder result = new StringBuilder();
        result.append(minutes);
        result.append(":");
        if (secs <= 9) result.append("0");
        result.append(secs);

        return result.toString();
    }

    private void showExerciseDetail(Exercise exercise) {
        ExerciseDetailDialogFragment.newInstance(exercise)
                .show(getFragmentManager(), "dialog");
    }
}
