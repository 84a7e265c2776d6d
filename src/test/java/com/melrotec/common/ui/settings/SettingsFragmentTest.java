/*
 * Tests that the settings screen stores the coach type and the body weight in AppPreferences. It
 * opens the settings through the launch and select helpers from MainActivityTest, then clicks
 * preferences by key and works in the dialog each one opens. The open and enterWeight helpers keep
 * the fragment lookup and the dialog handling in one place, and both need the activity field set
 * first.
 */
package com.melrotec.common.ui.settings;

import static com.melrotec.common.ui.sets.MainActivityTest.*;
import static com.melrotec.common.util.AppPreferences.getWeight;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;

    /** Clicks the preference; gives its dialog. */
    private AlertDialog open(String key) {
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        settings.findPreference(key).performClick();
        idle();
        // The preference dialog is taken to be the most recent dialog Robolectric has seen.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void enterWeight(String weight) {
        AlertDialog dialog = open("weight");
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(weight);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void storesTheCoachTypeAndWeightTheWorkoutUses() throws Exception {
        activity = launch();
        select(activity, R.id.nav_settings);
        // Clicks list item 1 in the coach type dialog, which is expected to store the value
        // "sound".
        open("coach_type").getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("sound", new AppPreferences(activity).getCoachType());
        enterWeight("82");
        // only whole kilograms from 1 to 999: anything else keeps the weight
        for (String weight : new String[] {"0", "1000", "80.5", "", "kg"}) {
            enterWeight(weight);
            // The weight stays at 82 after each rejected entry, and the delta of 0 demands an
            // exact match.
            assertEquals(82f, getWeight(activity), 0);
        }
    }
}
