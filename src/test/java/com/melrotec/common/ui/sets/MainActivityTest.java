/*
 * Tests the main activity's dashboard, drawer navigation, back handling, start extras and rate
 * prompt under Robolectric. Other test classes import its static launch, idle and select helpers,
 * so these keep no instance state. The instance helpers share three fields: the activity, the
 * catalogue's set list and the last started intent. dashboard fills the first two, and click
 * replaces next with whatever the clicked view started. Cards are read by position: the sets come
 * first, then one promo card at index sets.size(). Stored state such as premium ownership and rate
 * prompt progress carries over between launches within one test.
 */
package com.melrotec.common.ui.sets;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private List<ExerciseSet> sets;
    private Intent next;

    @After
    public void notOwned() {
        PlayBillingStandIn.setOwnedForTest("premium", false);
    }

    /**
     * Runs every task queued on the main looper up to the current time; delayed tasks stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does. */
    public static MainActivity launch() throws Exception {
        AppHost.install();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup moves the activity through create, start, resume and becoming visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Gives the name of the screen the drawer item (0: none) shows. */
    public static String select(MainActivity activity, int id) {
        // With id 0 no menu item matches, so nothing changes and the call only reports the class
        // name of the current content fragment.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(id, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName();
    }

    private String screen() {
        // Also checks that the title is the app name before reporting the screen.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        return select(activity, 0);
    }

    private View card(int position) {
        // getChildAt counts laid-out children, so a position past the last shown card gives null;
        // the tests use this to see that the promo is gone.
        return activity.<RecyclerView>findViewById(R.id.recycler_view).getChildAt(position);
    }

    /** Gives the screen or page the click opened. */
    private String click(View view) {
        view.performClick();
        idle();
        next = shadowOf(activity).getNextStartedActivity();
        // Example: a click that starts TimePickerActivity gives "TimePickerActivity", because the
        // regex strips everything up to the last dot. An intent with no component, such as a link,
        // gives its data string, and no started intent gives null.
        return next == null ? null : next.getComponent() == null ? next.getDataString()
                : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private void dashboard() throws Exception {
        activity = launch();
        sets = AppDatabase.getInstance(activity).getExerciseSets();
    }

    @Test
    public void startsToTheDashboard() throws Exception {
        dashboard();
        assertEquals("ExerciseSetsFragment", screen());
        // every set of the catalogue, and the promo card of a new user
        assertNotNull(card(sets.size()).findViewById(R.id.close));
        for (int i = 0; i < sets.size(); i++) {
            ImageView image = card(i).findViewById(R.id.image);
            // Glide decodes it on its own threads
            for (int n = 0; n < 1000 && image.getDrawable() == null; n++) {
                Thread.sleep(10);
                idle();
            }
            assertNotNull(image.getDrawable());
            // Each card's lock is visible exactly when its set is premium.
            assertEquals(sets.get(i).isPremium(), card(i).findViewById(R.id.lock).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aFreeUserOpensFreeSetsAndThePromoButNotPremiumOnes() throws Exception {
        dashboard();
        for (int i = 0; i < sets.size(); i++) {
            boolean free = !sets.get(i).isPremium();
            assertEquals(free ? "TimePickerActivity" : "PremiumActivity", click(card(i)));
            // assertSame checks that a free card passes the very set object from the catalogue,
            // and that a premium card passes no set at all.
            assertSame(free ? sets.get(i) : null, next.getSerializableExtra("exercise_set"));
        }
        View promo = card(sets.size());
        assertTrue(click(promo).startsWith("https://play.google.com/store/apps/details?id=com.example.trainer&"));
        // For a free user, closing the promo leads to the premium screen instead, and the card
        // stays.
        assertEquals("PremiumActivity", click(promo.findViewById(R.id.close)));
        assertNotNull(card(sets.size()));
    }

    @Test
    public void aPremiumUserOpensEverySetAndClosesThePromo() throws Exception {
        PlayBillingStandIn.setOwnedForTest("premium", true);
        dashboard();
        for (int i = 0; i < sets.size(); i++) {
            assertEquals(View.GONE, card(i).findViewById(R.id.lock).getVisibility());
            assertEquals("TimePickerActivity", click(card(i)));
        }
        card(sets.size()).findViewById(R.id.close).performClick();
        idle();
        // For a premium user, the close removes the promo card.
        assertNull(card(sets.size()));
        // and it stays closed
        activity = launch();
        assertNull(card(sets.size()));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        activity = launch();
        var menu = activity.<NavigationView>findViewById(R.id.nav_view).getMenu();
        assertTrue(menu.findItem(R.id.nav_challenges).isVisible());
        // custom workouts: the premium screen for a free user who has none
        String[] screens = {"PremiumFragment", "ExerciseListFragment", "CalendarFragment", "ChallengesListFragment",
                "AlertsFragment", "SettingsFragment", "PremiumFragment"};
        // Menu items 1 through 7 map to screens[0] through screens[6], and each selection must
        // also set the activity title to the item's title. Item 0 is the dashboard and is checked
        // separately below.
        for (int i = 1; i < 8; i++) {
            assertEquals(screens[i - 1], select(activity, menu.getItem(i).getItemId()));
            assertEquals(menu.getItem(i).getTitle(), activity.getTitle());
        }
        select(activity, R.id.nav_dashboard);
        assertEquals("ExerciseSetsFragment", screen());
        select(activity, R.id.nav_about_fitify);
        // The about item starts a separate activity instead of replacing the content fragment.
        assertEquals("com.dorderix.supads.activity.AboutActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customWorkoutsShowForAPremiumUserOrOneWhoHasSome() throws Exception {
        activity = launch();
        // Either premium or an existing custom workout is enough: after premium is turned off
        // again, the insert writes a row straight into the custom_workouts table.
        new PremiumManager(activity).setPremium(true);
        assertEquals("CustomWorkoutsFragment", select(activity, R.id.nav_custom_workouts));
        new PremiumManager(activity).setPremium(false);
        DatabaseHelper.getInstance(activity).getWritableDatabase().execSQL("INSERT INTO custom_workouts (title) VALUES ('Mine')");
        assertEquals("CustomWorkoutsFragment", select(activity, R.id.nav_custom_workouts));
    }

    @Test
    public void backClosesTheDrawerThenGoesToTheDashboardThenLeaves() throws Exception {
        activity = launch();
        select(activity, R.id.nav_calendar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Child 1 of the drawer layout is the drawer panel; opening it without animation makes it
        // fully open at once.
        drawer.openDrawer(drawer.getChildAt(1), false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back starts the close animation. Sixty frames of 16 ms, about one second, each followed
        // by computeScroll, let the drawer finish closing while the screen stays on the calendar.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals("CalendarFragment", select(activity, 0));
        // With the drawer closed, back from another screen returns to the dashboard, and back from
        // the dashboard finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("ExerciseSetsFragment", screen());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSelectedItemExtraOpensItsScreen() throws Exception {
        AppHost.install();
        var controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("selected_item", R.id.nav_calendar)).setup();
        assertEquals("CalendarFragment", select(controller.get(), 0));
        // newIntent delivers a second extra to the running activity, which then switches its
        // screen and title.
        controller.newIntent(new Intent().putExtra("selected_item", R.id.nav_alerts));
        assertEquals("AlertsFragment", select(controller.get(), 0));
        assertEquals(controller.get().getString(R.string.nav_alerts), controller.get().getTitle());
        // a recreated activity keeps it
        assertEquals("AlertsFragment", select(controller.recreate().get(), 0));
    }

    private static boolean prompting() {
        // True only while the latest dialog is still showing; a dismissed dialog stays the latest
        // one but no longer counts.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private void launchUntilRatePrompt() throws Exception {
        // The prompt must be absent before each of the five launches and present after the fifth.
        for (int i = 0; i < 5; i++) {
            assertFalse(prompting());
            activity = launch();
        }
        assertTrue(prompting());
    }

    private String answer(int first, int second) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(first).performClick();
        idle();
        return click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(second));
    }

    @Test
    public void notReallyLeadsToFeedbackByEmail() throws Exception {
        launchUntilRatePrompt();
        answer(BUTTON_NEGATIVE, BUTTON_POSITIVE);
        // The started intent carries a mailto intent in its EXTRA_INTENT extra.
        assertEquals("mailto", next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getScheme());
        launch();
        // Once feedback has been chosen, the prompt does not come back on the next launch.
        assertFalse(prompting());
    }

    @Test
    public void yesLeadsToTheStorePageOrLater() throws Exception {
        launchUntilRatePrompt();
        answer(BUTTON_POSITIVE, BUTTON_NEGATIVE);
        // postponed: it comes back after as many launches
        launchUntilRatePrompt();
        // The second time, rating leads to the store URI for the app's own package.
        assertEquals("market://details?id=com.melrotec.fitness", answer(BUTTON_POSITIVE, BUTTON_POSITIVE));
        launch();
        assertFalse(prompting());
    }
}
