package com.melrotec.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The user's own state, kept in the default SharedPreferences (the same file the settings screen
 * writes): rate prompt, promo, challenge progress, randomize flag, skill levels, review prompt.
 */
public class AppPreferences {

    /** Launches from which the rate prompt shows. */
    private static final int RATE_PROMPT_LAUNCHES = 5;
    /** Finished workouts after which the review prompt shows, once. */
    private static final int REVIEW_PROMPT_WORKOUTS = 3;
    private static final int DEFAULT_SKILL_LEVEL = 3;

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void registerLaunch() {
        int launches = preferences.getInt("rate_launch_count", 0);
        preferences.edit().putInt("rate_launch_count", launches + 1).apply();
    }

    public boolean shouldShowRatePrompt() {
        return !preferences.getBoolean("rate_disabled", false)
                && preferences.getInt("rate_launch_count", 0) >= RATE_PROMPT_LAUNCHES;
    }

    public void disableRatePrompt() {
        preferences.edit().putBoolean("rate_disabled", true).apply();
    }

    /** Starts the launch count again, so the prompt comes back after as many launches. */
    public void postponeRatePrompt() {
        preferences.edit().putInt("rate_launch_count", 0).apply();
    }

    /** The user rated or sent feedback: the rate prompt is not needed any more. */
    public void recordAction() {
        disableRatePrompt();
    }

    public boolean isPromoShown() {
        return !preferences.getBoolean("promo_hidden", false);
    }

    public void hidePromo() {
        preferences.edit().putBoolean("promo_hidden", true).apply();
    }

    public int getChallengeProgress(int challengeId) {
        return preferences.getInt("challenge_progress_" + challengeId, 0);
    }

    /**
     * Stores the days done. The first day done (0 to 1) stores today as the challenge's start; a
     * reset to 0 clears it.
     */
    public void setChallengeProgress(int challengeId, int progress) {
        SharedPreferences.Editor editor = preferences.edit();
        if (progress == 0) {
            editor.remove("challenge_date_" + challengeId);
        } else if (progress == 1 && getChallengeProgress(challengeId) == 0) {
            editor.putLong("challenge_date_" + challengeId, startOfToday());
        }
        editor.putInt("challenge_progress_" + challengeId, progress).apply();
    }

    /** Epoch ms of the day the challenge was started, 0 when not started. */
    public long getChallengeDate(int challengeId) {
        return preferences.getLong("challenge_date_" + challengeId, 0);
    }

    /** Whole days from date to today, 0 for date 0. */
    public int daysSince(long date) {
        if (date == 0) {
            return 0;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(date);
        clearTime(day);
        // Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
        return Math.round((startOfToday() - day.getTimeInMillis()) / (float) TimeUnit.DAYS.toMillis(1));
    }

    public boolean isRandomize() {
        return preferences.getBoolean("randomize", false);
    }

    public void setRandomize(boolean randomize) {
        preferences.edit().putBoolean("randomize", randomize).apply();
    }

    /** The coach type of the settings: "voice" or "sound". */
    public String getCoachType() {
        return preferences.getString("coach_type", "voice");
    }

    /** The weight of the settings, kilograms. */
    public static float getWeight(Context context) {
        String weight = PreferenceManager.getDefaultSharedPreferences(context).getString("weight", "70");
        return Float.parseFloat(weight);
    }

    /** The user's level (1 to 5) for a skill key. */
    public int getSkillLevel(int skill) {
        return preferences.getInt("skill_level_" + skill, DEFAULT_SKILL_LEVEL);
    }

    public void setSkillLevel(int skill, int level) {
        preferences.edit().putInt("skill_level_" + skill, level).apply();
    }

    /** Adds difficulty (-2 to 2) to the level, kept within 1 to 5; returns the new level. */
    public int updateSkillLevel(int skill, int difficulty) {
        int level = Math.max(1, Math.min(5, getSkillLevel(skill) + difficulty));
        setSkillLevel(skill, level);
        return level;
    }

    /** Counts a finished workout. */
    public void recordFinishedWorkout() {
        int workouts = preferences.getInt("finished_workouts", 0);
        preferences.edit().putInt("finished_workouts", workouts + 1).apply();
    }

    /** True once, when the finished workouts have reached the count. */
    public boolean shouldShowReviewPrompt() {
        if (preferences.getBoolean("review_prompt_shown", false)
                || preferences.getInt("finished_workouts", 0) < REVIEW_PROMPT_WORKOUTS) {
            return false;
        }
        preferences.edit().putBoolean("review_prompt_shown", true).apply();
        return true;
    }

    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        clearTime(today);
        return today.getTimeInMillis();
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
