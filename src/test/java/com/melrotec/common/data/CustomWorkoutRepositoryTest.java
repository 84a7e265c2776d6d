/*
 * Checks that CustomWorkoutRepository saves, updates, lists and deletes custom workouts together
 * with their exercise lists, using the app's SQLite helper and the catalogue's exercises. Saving a
 * new workout sets its id, and saving it again updates that row: the count stays at two and the
 * exercise list is replaced, not appended to.
 */
package com.melrotec.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.Exercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutRepositoryTest {

    @Test
    public void workoutsRoundTrip() {
        AppDatabase catalogue = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        CustomWorkoutRepository repository = new CustomWorkoutRepository(
                DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()), catalogue);
        Exercise squats = catalogue.getExercise("squats");
        Exercise plank = catalogue.getExercise("plank");
        CustomWorkout workout = new CustomWorkout();
        workout.duration = 40;
        workout.sets = 3;
        workout.rest = 15;
        // Duplicates are allowed in the list: squats appears twice.
        repository.saveWorkout(workout, Arrays.asList(squats, plank, squats));
        CustomWorkout other = new CustomWorkout();
        repository.saveWorkout(other, Arrays.asList(plank));
        // New workouts get increasing ids.
        assertTrue(workout.id > 0 && other.id > workout.id);

        workout.title = "Morning";
        repository.saveWorkout(workout, Arrays.asList(plank, squats));
        assertEquals(2, catalogue.getCustomWorkoutCount());
        CustomWorkout stored = repository.getWorkouts().get(0);
        assertEquals("Morning", stored.title);
        // The second save replaced the three exercises with two.
        assertEquals(2, stored.exerciseCount);
        // three sets of 40 s with two rests of 15 s between them
        assertEquals(150, stored.cycleDuration);
        assertEquals(new ArrayList<>(Arrays.asList(plank, squats)), repository.getExercises(workout.id));

        // Deleting a workout removes its exercises as well and leaves the other workout untouched.
        repository.deleteWorkout(workout.id);
        assertEquals(other.id, repository.getWorkouts().get(0).id);
        assertEquals(1, repository.getWorkouts().size());
        assertEquals(0, repository.getExercises(workout.id).size());
        assertEquals(Arrays.asList(plank), repository.getExercises(other.id));
    }
}
