/*
 * Drives the exercise catalogue screens under Robolectric in two independent tests. The first
 * launches the main activity as the launcher does and opens the exercise list from the drawer. It
 * checks the first header and the first exercise row against the database's first category, then
 * opens the detail dialog and follows its video through a delayed preparation to playback and
 * closing. The second builds the list activity directly from the extras a preview click carries
 * and checks its title, up navigation and one row per generated step. Both take their expected
 * values from AppDatabase, so they follow whatever catalogue it holds.
 */
package com.melrotec.common.ui.exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class ExerciseListTest {

    @Test
    public void listsTheCatalogueAndPlaysAnExerciseVideo() throws Exception {
        AppHost.install();
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer that Robolectric creates from here on, so the player the
        // detail dialog opens can be fetched later as the last one in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_exercise_list, 0);
        // Runs the queued fragment transaction so the exercise list is attached to R.id.content
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // The first category is expected as the header at row 0 and its first exercise as row 1,
        // so this relies on the map and the set iterating in the same order the adapter lists
        // them.
        Map.Entry<Integer, Set<Exercise>> category =
                AppDatabase.getInstance(activity).getExercisesByCategory().entrySet().iterator().next();
        Exercise exercise = category.getValue().iterator().next();
        assertEquals(activity.getString(category.getKey()), title(rows.getChildAt(0)));
        assertEquals(exercise.getTitle(activity), title(rows.getChildAt(1)));
        ImageView thumbnail = rows.getChildAt(1).findViewById(R.id.thumbnail);
        // Polls up to 100 times with 10 ms sleeps, about one second in all, idling the main looper
        // each time so that a thumbnail loaded off the main thread can post its result.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());

        // the video takes 300 ms to prepare, so the overlay waits for its first frame
        Uri video = Uri.parse("android.resource://" + activity.getPackageName() + "/" + exercise.getVideoResId());
        // Delays the shadow player's prepare by 300 ms for this exact data source, so the URI must
        // match the one the dialog sets, which the source assertion below also checks.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(activity, video)).setPreparationDelay(300);
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail is a child fragment of the list, tagged "dialog", and the idle above commits
        // it.
        View detail = list.getChildFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals(exercise.getTitle(activity), title(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.overlay).getVisibility());
        // Advancing the clock by exactly the preparation delay lets the prepare complete; after
        // that the overlay is hidden and playback has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, detail.findViewById(R.id.overlay).getVisibility());
        // The last created player is taken as the dialog's, since the listener records players in
        // creation order.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertEquals(video, shadowOf(player).getSourceUri());

        detail.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the close click and an idle, the child fragment has been removed, so the tag
        // lookup gives null.
        assertNull(list.getChildFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void listsAGeneratedWorkoutUnderItsSet() {
        AppDatabase catalogue = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ExerciseSet set = catalogue.getExerciseSets().get(0);
        // Generates steps for the first set with the arguments shown; the cast assumes generate
        // returns an ArrayList, which putParcelableArrayListExtra needs.
        ArrayList<WorkoutExercise> steps = (ArrayList<WorkoutExercise>) catalogue.generate(set, 120, false);
        // the extras of the time picker's Preview button
        Intent preview = new Intent().putExtra("exercise_set", set).putParcelableArrayListExtra("workout_exercises", steps);
        ExerciseListActivity activity = Robolectric.buildActivity(ExerciseListActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(set.getTitleRes()), activity.getSupportActionBar().getTitle().toString());
        // The bitwise test checks that the up arrow flag is set among the action bar's display
        // options.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        assertEquals(steps.size(), rows.getAdapter().getItemCount());
        // Only children that are actually laid out are checked, so titles beyond the visible rows
        // are covered only by the item count above.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(steps.get(i).getExercise().getTitle(activity), title(rows.getChildAt(i)));
        }
    }

    /**
     * Reads the text of the R.id.title view inside any row or dialog view, and throws if that view
     * is absent.
     */
    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }
}
