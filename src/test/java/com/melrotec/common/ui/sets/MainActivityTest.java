package com.melrotec.common.ui.sets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheDashboard() throws Exception {
        AppHost.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ExerciseSetsFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        RecyclerView sets = activity.findViewById(R.id.recycler_view);
        // every set of the catalogue, and the promo card of a new user
        int setCount = AppDatabase.getInstance(activity).getExerciseSets().size();
        assertEquals(setCount + 1, sets.getAdapter().getItemCount());
    }
}
