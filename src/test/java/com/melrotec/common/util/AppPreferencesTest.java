/*
 * Robolectric tests for the counters and dates that AppPreferences keeps in the application's
 * preferences: launches for the rate prompt, the skill level kept between bounds, the start date
 * of a challenge and finished workouts for the review prompt. Each test works on one instance
 * whose state accumulates from call to call, so the order of calls inside a test decides the
 * results.
 */
package com.melrotec.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    /**
     * Launches accumulate across calls, so consecutive calls add up toward the prompt.
     */
    private boolean ratePromptAfter(int launches) {
        for (int i = 0; i < launches; i++) {
            preferences.registerLaunch();
        }
        return preferences.shouldShowRatePrompt();
    }

    @Test
    public void ratePromptComesEveryFiveLaunchesUntilDisabled() {
        // Four launches give no prompt and the fifth does. After postponing, the count starts
        // again for another five, and once disabled, five more launches give nothing.
        assertEquals(false, ratePromptAfter(4));
        assertEquals(true, ratePromptAfter(1));
        preferences.postponeRatePrompt();
        assertEquals(false, ratePromptAfter(4));
        assertEquals(true, ratePromptAfter(1));
        preferences.disableRatePrompt();
        assertEquals(false, ratePromptAfter(5));
    }

    @Test
    public void skillLevelStartsAtThreeWithinOneToFive() {
        assertEquals(3, preferences.getSkillLevel(1));
        // The level starts at 3. Adding 2 gives 5, adding 1 more stays at 5, and from 2,
        // subtracting 2 gives 1 rather than 0.
        assertEquals(5, preferences.updateSkillLevel(1, 2));
        assertEquals(5, preferences.updateSkillLevel(1, 1));
        preferences.setSkillLevel(1, 2);
        assertEquals(1, preferences.updateSkillLevel(1, -2));
    }

    @Test
    public void challengeDateIsTheDayOfTheFirstDayDone() {
        preferences.setChallengeProgress(1, 1);
        // Setting progress to day 1 stores today as the start date, so daysSince returns 0.
        long start = preferences.getChallengeDate(1);
        assertNotEquals(0, start);
        assertEquals(0, preferences.daysSince(start));
        preferences.setChallengeProgress(1, 2);
        assertEquals(start, preferences.getChallengeDate(1));
        // a restart forgets it
        preferences.setChallengeProgress(1, 0);
        assertEquals(0, preferences.getChallengeDate(1));
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        // daysSince counts calendar days, so a time three days back gives 3.
        assertEquals(3, preferences.daysSince(threeDaysAgo.getTimeInMillis()));
    }

    @Test
    public void reviewPromptShowsOnceAfterThreeWorkouts() {
        preferences.recordFinishedWorkout();
        preferences.recordFinishedWorkout();
        assertEquals(false, preferences.shouldShowReviewPrompt());
        preferences.recordFinishedWorkout();
        // The third recorded workout brings the prompt, and the fourth does not, so it is shown
        // only once.
        assertEquals(true, preferences.shouldShowReviewPrompt());
        preferences.recordFinishedWorkout();
        assertEquals(false, preferences.shouldShowReviewPrompt());
    }
}
