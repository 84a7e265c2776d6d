package com.melrotec.common.ui.workout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.model.ExerciseGenerator;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.TextResolver;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.util.ArrayList;

/**
 * Runs the steps of a workout with a one-second clock on the main thread.
 *
 * Each step goes GET_READY (a countdown, skipped for a break step), CHARGING (the timer ring
 * fills, the view calls onChargingEnd), then EXERCISE, with CHANGE_SIDES in the middle for a
 * one-sided exercise; after the last step the workout is FINISHED. Pausing stops the clock and
 * keeps the state. The clock only runs while a view is attached.
 */
public class WorkoutPresenter {

    public enum State {
        GET_READY,
        CHARGING,
        EXERCISE,
        CHANGE_SIDES,
        FINISHED
    }

    private static final int FIRST_GET_READY_SECONDS = 10;
    private static final int GET_READY_SECONDS = 5;
    private static final int CHARGING_MILLIS = 1000;
    private static final int CHANGE_SIDES_SECONDS = 5;
    /** Seconds the countdown sound takes before the end of a phase. */
    private static final int COUNTDOWN_SECONDS = 3;
    private static final String COACH_VOICE = "voice";

    private static final String KEY_STEP = "workout_step";
    private static final String KEY_SECONDS_LEFT = "workout_seconds_left";
    private static final String KEY_STATE = "workout_state";
    private static final String KEY_PAUSED = "workout_paused";
    private static final String KEY_SECONDS_DONE = "workout_seconds_done";

    private final AppDatabase appDatabase;
    private final CustomWorkoutRepository customWorkoutRepository;
    private final TextResolver textResolver;
    private final ExerciseGenerator exerciseGenerator;
    private final AppPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WorkoutView view;
    private ArrayList<WorkoutExercise> steps;
    private Exercise breakExercise;
    private int totalSeconds;

    private int stepIndex;
    /** Seconds left of the get-ready countdown, or of the step from CHARGING on. */
    private int secondsLeft;
    private State state = State.GET_READY;
    private boolean paused;
    /** Seconds of exercise done, which make the duration of the record. */
    private int secondsDone;
    private boolean restored;
    private boolean ttsReady;

    private final Runnable tick = this::tick;

    public WorkoutPresenter(AppDatabase appDatabase, CustomWorkoutRepository customWorkoutRepository,
                            TextResolver textResolver, ExerciseGenerator exerciseGenerator,
                            AppPreferences preferences) {
        this.appDatabase = appDatabase;
        this.customWorkoutRepository = customWorkoutRepository;
        this.textResolver = textResolver;
        this.exerciseGenerator = exerciseGenerator;
        this.preferences = preferences;
    }

    /**
     * The steps handed in, or new ones generated for minutes when there are none.
     */
    public void loadExerciseSet(ExerciseSet exerciseSet, int minutes, ArrayList<WorkoutExercise> steps) {
        if (steps == null) {
            steps = new ArrayList<>(appDatabase.generate(exerciseSet, minutes * 60, preferences.isRandomize()));
        }
        setSteps(steps);
    }

    /**
     * The day's steps, breaks between the rounds included.
     */
    public void loadChallenge(Challenge challenge, ArrayList<WorkoutExercise> steps) {
        setSteps(steps);
    }

    public void loadCustomWorkout(CustomWorkout workout, int minutes) {
        setSteps(exerciseGenerator.generate(workout, customWorkoutRepository.getExercises(workout.id),
                appDatabase.getBreakExercise(), minutes * 60));
    }

    private void setSteps(ArrayList<WorkoutExercise> steps) {
        this.steps = steps;
        breakExercise = appDatabase.getBreakExercise();
        totalSeconds = 0;
        if (steps == null) {
            return;
        }
        for (WorkoutExercise step : steps) {
            totalSeconds += step.getDuration();
        }
        // A restored run keeps its place; otherwise the workout starts at its first step.
        if (!restored || stepIndex >= steps.size()) {
            secondsDone = 0;
            prepareStep(0);
        }
    }

    public boolean hasExercises() {
        return steps != null && !steps.isEmpty();
    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STEP, stepIndex);
        bundle.putInt(KEY_SECONDS_LEFT, secondsLeft);
        bundle.putString(KEY_STATE, state.name());
        bundle.putBoolean(KEY_PAUSED, paused);
        bundle.putInt(KEY_SECONDS_DONE, secondsDone);
        return bundle;
    }

    /**
     * Called before the load method, which then keeps the restored place.
     */
    public void restoreState(Bundle bundle) {
        stepIndex = bundle.getInt(KEY_STEP);
        secondsLeft = bundle.getInt(KEY_SECONDS_LEFT);
        state = State.valueOf(bundle.getString(KEY_STATE));
        paused = bundle.getBoolean(KEY_PAUSED);
        secondsDone = bundle.getInt(KEY_SECONDS_DONE);
        restored = true;
    }

    /**
     * Shows the current step as it stands and, unless paused, runs the clock.
     */
    public void attachView(WorkoutView view) {
        this.view = view;
        if (state == State.FINISHED) {
            return;
        }
        view.setProgressMax(totalSeconds);
        showStep();
        showTimer();
        showPlayPause();
        if (!paused) {
            // A get ready that has not begun yet is spoken now.
            if (state == State.GET_READY && secondsLeft == getReadySeconds() && isVoiceCoach()) {
                view.speakGetReady(currentExercise(), true);
            }
            run();
        }
    }

    public void detachView() {
        stop();
        view = null;
    }

    public void togglePlayPause() {
        if (view == null || state == State.FINISHED) {
            return;
        }
        paused = !paused;
        if (paused) {
            stop();
        } else {
            showTimer();
        }
        showPlayPause();
        if (!paused) {
            run();
        }
    }

    /**
     * Back to the get ready of the step before, or of the first step again.
     */
    public void previous() {
        if (state == State.FINISHED) {
            return;
        }
        goToStep(Math.max(0, stepIndex - 1));
    }

    /**
     * Skips to the next step; after the last one the workout ends.
     */
    public void next() {
        if (state == State.FINISHED) {
            return;
        }
        if (view != null && (state == State.EXERCISE || state == State.CHANGE_SIDES)) {
            view.logExerciseSkip(currentExercise());
        }
        if (stepIndex + 1 < steps.size()) {
            goToStep(stepIndex + 1);
        } else {
            finish();
        }
    }

    /**
     * Ends the workout with the time done so far.
     */
    public void endWorkout() {
        if (state != State.FINISHED) {
            finish();
        }
    }

    /**
     * The timer ring is full: the exercise starts.
     */
    public void onChargingEnd() {
        if (view == null || state != State.CHARGING) {
            return;
        }
        state = State.EXERCISE;
        secondsLeft = currentStep().getDuration();
        view.showState(State.EXERCISE);
        showTimer();
        if (!currentExercise().equals(breakExercise)) {
            view.playGoSound();
        }
        view.logExerciseStart(currentExercise());
        run();
    }

    /**
     * The voice coach can speak from now on; a get ready under way is spoken at once instead of
     * its countdown sound.
     */
    public void onTtsReady() {
        ttsReady = true;
        if (view != null && !paused && state == State.GET_READY && isVoiceCoach()) {
            view.cancelCountdownSound();
            view.speakGetReady(currentExercise(), true);
        }
    }

    /**
     * No interstitial was shown; with showCongratulation the congratulation screen follows.
     */
    public void onInterstitialSkipped(boolean showCongratulation) {
        if (showCongratulation && view != null) {
            view.showCongratulation(getDuration(), isVoiceCoach());
        }
    }

    /**
     * Whole minutes of exercise done, rounded: 300 seconds give 5, 20 seconds give 0.
     */
    public int getDuration() {
        return Math.round(secondsDone / 60f);
    }

    /**
     * The text the timer shows while it charges: the length of the coming exercise.
     */
    public String getTimerText() {
        return textResolver.formatTimer(currentStep().getDuration());
    }

    /**
     * Seconds of the change-sides pause still ahead in the current step, 0 if there is none.
     */
    public int getChangeSidesDuration() {
        return hasChangeSides() && !isSecondSide() ? CHANGE_SIDES_SECONDS : 0;
    }

    private void tick() {
        secondsLeft--;
        if (state == State.GET_READY) {
            if (secondsLeft <= 0) {
                startCharging();
                return;
            }
            view.setTimerRemaining(secondsLeft);
        } else {
            secondsDone++;
            if (secondsLeft <= 0) {
                if (stepIndex + 1 < steps.size()) {
                    goToStep(stepIndex + 1);
                } else {
                    finish();
                }
                return;
            }
            view.setTimerRemaining(secondsLeft);
            showProgress();
            if (hasChangeSides()) {
                if (state == State.EXERCISE && secondsLeft == changeSidesStart()) {
                    startChangeSides();
                } else if (state == State.CHANGE_SIDES && secondsLeft == changeSidesStart() - CHANGE_SIDES_SECONDS) {
                    endChangeSides();
                }
            }
        }
        handler.postDelayed(tick, 1000);
    }

    private void startCharging() {
        state = State.CHARGING;
        secondsLeft = currentStep().getDuration();
        view.startChargingAnimation(CHARGING_MILLIS);
    }

    private void startChangeSides() {
        state = State.CHANGE_SIDES;
        view.showState(State.CHANGE_SIDES);
        view.showChangeSidesState();
        if (isVoiceCoach()) {
            view.speak(R.string.state_change_sides, true);
        } else {
            view.playGoSound();
        }
    }

    private void endChangeSides() {
        state = State.EXERCISE;
        view.showState(State.EXERCISE);
        view.showPlayingState();
        view.setVideoScaleX(-1f);
        view.playGoSound();
    }

    private void goToStep(int index) {
        stop();
        prepareStep(index);
        if (view == null) {
            return;
        }
        showStep();
        showTimer();
        showPlayPause();
        if (!paused) {
            if (state == State.GET_READY && isVoiceCoach()) {
                view.speakGetReady(currentExercise(), true);
            }
            run();
        }
    }

    /**
     * Sets the place to the start of a step, without the view.
     */
    private void prepareStep(int index) {
        stepIndex = index;
        if (currentExercise().equals(breakExercise)) {
            // A break needs no get ready; its timer starts charging at once.
            state = State.CHARGING;
            secondsLeft = currentStep().getDuration();
        } else {
            state = State.GET_READY;
            secondsLeft = getReadySeconds();
        }
    }

    private void finish() {
        stop();
        state = State.FINISHED;
        if (view != null) {
            view.showInterstitial();
        }
    }

    /**
     * Runs the current phase: the clock and the countdown sound, or the charging animation.
     */
    private void run() {
        if (state == State.CHARGING) {
            view.startChargingAnimation(CHARGING_MILLIS);
            return;
        }
        handler.postDelayed(tick, 1000);
        // The get ready is spoken by the voice coach; without it the countdown sound marks its end.
        boolean countdown = state != State.GET_READY || !isVoiceCoach();
        if (countdown && secondsLeft >= COUNTDOWN_SECONDS) {
            view.scheduleCountdownSound((secondsLeft - COUNTDOWN_SECONDS) * 1000L);
        }
    }

    private void stop() {
        handler.removeCallbacks(tick);
        if (view != null) {
            view.cancelAnimations();
            view.cancelCountdownSound();
        }
    }

    /**
     * Title, video, state label and progress of the current step.
     */
    private void showStep() {
        Exercise exercise = currentExercise();
        view.showExerciseTitle(exercise);
        view.playVideo(exercise.getVideoResId());
        view.setVideoScaleX(isSecondSide() ? -1f : 1f);
        view.showState(state == State.CHARGING ? State.GET_READY : state);
        showProgress();
    }

    /**
     * The timer as the state stands; a charge shows the full ring until run starts it.
     */
    private void showTimer() {
        switch (state) {
            case GET_READY:
                view.setTimerDuration(getReadySeconds() * 1000);
                view.setTimerRemaining(secondsLeft);
                view.showGetReadyState();
                break;
            case CHARGING:
            case EXERCISE:
                view.setTimerDuration(currentStep().getDuration() * 1000);
                view.setTimerRemaining(secondsLeft);
                view.showPlayingState();
                break;
            case CHANGE_SIDES:
                view.setTimerDuration(currentStep().getDuration() * 1000);
                view.setTimerRemaining(secondsLeft);
                view.showChangeSidesState();
                break;
        }
    }

    private void showPlayPause() {
        if (paused) {
            view.showPausedState();
            view.showPlayIcon();
        } else {
            view.showPauseIcon();
        }
        view.setOverlayVisible(paused);
    }

    /**
     * Progress over the whole workout: the steps behind plus the part of this step done.
     */
    private void showProgress() {
        int progress = 0;
        for (int i = 0; i < stepIndex; i++) {
            progress += steps.get(i).getDuration();
        }
        if (state == State.EXERCISE || state == State.CHANGE_SIDES) {
            progress += currentStep().getDuration() - secondsLeft;
        }
        view.setProgress(progress, textResolver.formatTime(totalSeconds - progress));
    }

    private boolean isVoiceCoach() {
        return ttsReady && COACH_VOICE.equals(preferences.getCoachType());
    }

    private int getReadySeconds() {
        return stepIndex == 0 ? FIRST_GET_READY_SECONDS : GET_READY_SECONDS;
    }

    private WorkoutExercise currentStep() {
        return steps.get(stepIndex);
    }

    private Exercise currentExercise() {
        return currentStep().getExercise();
    }

    /**
     * A one-sided exercise long enough for the change-sides pause.
     */
    private boolean hasChangeSides() {
        return currentExercise().hasChangeSides() && currentStep().getDuration() > CHANGE_SIDES_SECONDS;
    }

    /**
     * Seconds left when the change-sides pause starts: it sits in the middle of the step.
     */
    private int changeSidesStart() {
        return (currentStep().getDuration() + CHANGE_SIDES_SECONDS) / 2;
    }

    private boolean isSecondSide() {
        return state == State.EXERCISE && hasChangeSides()
                && secondsLeft <= changeSidesStart() - CHANGE_SIDES_SECONDS;
    }
}
