/*
 * Opens the about screen from the main activity's about item and clicks each preference item in
 * turn, checking the intent each one starts. click finds the AboutFragment in the content
 * container, clicks the preference with the given key and returns the next started activity, which
 * is null when the item opened none.
 */
package com.melrotec.common.ui.about;

import static com.melrotec.common.ui.sets.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorderix.supads.activity.AboutActivity;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private AboutActivity about;

    /** Clicks the item; gives the activity it started. */
    private Intent click(String key) {
        ((AboutFragment) about.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference(key).performClick();
        idle();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void eachItemDoesItsPart() throws Exception {
        MainActivity main = launch();
        select(main, R.id.nav_about_fitify);
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppPreferences preferences = new AppPreferences(about);
        // Five launches are counted before the rate click, so the prompt check afterwards runs on
        // that count.
        for (int i = 0; i < 5; i++) {
            preferences.registerLaunch();
        }
        // The rate item opens the store page for the app's own package.
        assertEquals("market://details?id=com.melrotec.fitness", click("rate").getDataString());
        // a rating needs no rate prompt any more
        assertFalse(preferences.shouldShowRatePrompt());
        assertEquals("https://flexora.example/privacy-policy.html", click("policy").getDataString());
        // The feedback item's started intent carries a SENDTO intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SENDTO, click("feedback").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertTrue(click("share_twitter").getDataString().startsWith("http://www.twitter.com/intent/tweet?url=https://flexora.example&"));
        assertEquals("com.facebook.FacebookActivity", click("share_facebook").getComponent().getClassName());
        // The disclaimer starts no activity; it shows a dialog instead.
        assertNull(click("disclaimer"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
