package com.melrotec.common.ui.workout;

import com.melrotec.common.model.Exercise;

/**
 * The workout screen as WorkoutPresenter drives it.
 */
public interface WorkoutView {

    void showSubstitutionAlert();

    /** Timer in the get-ready look. */
    void showGetReadyState();

    /** Timer in the paused look. */
    void showPausedState();

    /** Timer in the exercise look. */
    void showPlayingState();

    /** Timer in the change-sides look. */
    void showChangeSidesState();

    /** The play/pause button offers pause (the workout runs). */
    void showPauseIcon();

    /** The play/pause button offers play (the workout is paused). */
    void showPlayIcon();

    /** Drops a countdown sound scheduled with scheduleCountdownSound. */
    void cancelCountdownSound();

    /** Stops the charging animation without its end callback. */
    void cancelAnimations();

    void playGoSound();

    void playCountdownSound();

    /** Plays the countdown sound after delayMillis. */
    void scheduleCountdownSound(long delayMillis);

    /**
     * Shows the interstitial if one is loaded; otherwise calls the presenter's
     * onInterstitialSkipped. Returns whether it was shown.
     */
    boolean showInterstitial();

    /** Milliseconds the timer ring stands for. */
    void setTimerDuration(int duration);

    /** Seconds left, shown in the timer. */
    void setTimerRemaining(int currentSecond);

    /** Fills the timer ring over duration milliseconds, then calls the presenter's onChargingEnd. */
    void startChargingAnimation(int duration);

    void showExerciseTitle(Exercise exercise);

    void playVideo(int videoId);

    /** -1 mirrors the video (the other side), 1 shows it as it is. */
    void setVideoScaleX(float scaleX);

    void setOverlayVisible(boolean isVisible);

    /** Seconds of the whole workout. */
    void setProgressMax(int max);

    /** Seconds of the workout behind, and the text of the time left. */
    void setProgress(int progress, String remaining);

    /** The state label. */
    void showState(WorkoutPresenter.State state);

    void speakGetReady(Exercise exercise, boolean flushQueue);

    void speak(int textId, boolean flushQueue);

    void logExerciseStart(Exercise exercise);

    void logExerciseSkip(Exercise exercise);

    /** Opens the congratulation screen with the minutes done. */
    void showCongratulation(int finishDuration, boolean isTtsEnabled);
}
