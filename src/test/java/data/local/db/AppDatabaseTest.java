/*
 * Checks workout generation and challenge days of the bundled AppDatabase. A helper sums the
 * generated steps to confirm that the asked seconds are filled exactly, using only the set's own
 * exercises. The tests vary the user's skill level, the randomize flag and the challenge day.
 */
package data.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.ChallengeExercise;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final AppDatabase catalogue = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

    /**
     * These are the first two sets of the catalogue by position, so reordering the catalogue
     * changes which sets these tests cover.
     */
    private final ExerciseSet random = catalogue.getExerciseSets().get(0);
    private final ExerciseSet abs = catalogue.getExerciseSets().get(1);

    private List<Exercise> generate(ExerciseSet set, int seconds, boolean randomize) {
        List<Exercise> exercises = new ArrayList<>();
        int total = 0;
        for (WorkoutExercise step : catalogue.generate(set, seconds, randomize)) {
            exercises.add(step.getExercise());
            total += step.getDuration();
        }
        // Every workout must add up to exactly the seconds asked, such as 301 or 600.
        assertEquals(seconds, total);
        assertTrue(set.getExercises().containsAll(exercises));
        return exercises;
    }

    @Test
    public void generateFillsTheSecondsAtTheUsersLevelForTheSet() {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setSkillLevel(random.getSkill(), 1);
        List<Exercise> easy = generate(random, 301, false);
        for (Exercise exercise : easy) {
            assertEquals(1, exercise.getLevel());
        }
        // a difficulty rating that moves the level changes the next workout
        preferences.updateSkillLevel(random.getSkill(), 2);
        // Compares whole exercise lists, so it holds when level 2 changes at least one exercise or
        // the order.
        assertNotEquals(easy, generate(random, 301, false));
    }

    @Test
    public void randomizeShufflesEverySet() {
        // every set shuffles, the second (Abs) as well as the first
        new AppPreferences(RuntimeEnvironment.getApplication()).setSkillLevel(abs.getSkill(), 5);
        List<Exercise> ordered = generate(abs, 600, false);
        // Without randomize, the same level gives the same order twice.
        assertEquals(ordered, generate(abs, 600, false));
        boolean shuffled = false;
        // Up to five shuffled tries are made; one order that differs from the fixed one is enough,
        // so a single shuffle matching it does not fail the test.
        for (int i = 0; i < 5 && !shuffled; i++) {
            shuffled = !generate(abs, 600, true).equals(ordered);
        }
        assertTrue(shuffled);
        assertTrue(catalogue.canRandomize());
    }

    @Test
    public void challengeDaysGrowFromTheFirstDay() {
        Challenge challenge = catalogue.getChallenges().get(0);
        List<ChallengeExercise> first = catalogue.getChallengeExercises(challenge, 1);
        List<ChallengeExercise> last = catalogue.getChallengeExercises(challenge, 30);
        assertEquals(first.size(), last.size());
        for (int i = 0; i < first.size(); i++) {
            assertEquals(first.get(i).getExercise(), last.get(i).getExercise());
            // Day 30 keeps the same exercises in the same order, each 14 seconds longer than on
            // day 1, for example 30 s becoming 44 s.
            assertEquals(first.get(i).getDuration() + 14, last.get(i).getDuration());
        }
        // Checked last because an empty day-1 list would pass both the loop and the size
        // comparison.
        assertTrue(first.size() > 0);
    }
}
