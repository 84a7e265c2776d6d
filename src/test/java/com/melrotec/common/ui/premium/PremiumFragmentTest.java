/*
 * Tests the premium purchase path under Robolectric, reusing the launch and idle helpers from
 * MainActivityTest. One test opens the premium screen from the drawer and checks the offer, the
 * price label and the toast shown when the premium item is not owned. The other clicks a locked
 * set, marks the item owned in PlayBillingStandIn and completes the purchase in the started
 * PremiumActivity. It then feeds that result back to the main activity and checks that the lock
 * and the challenge badge are gone. The @After hook resets ownership so that a test which sets it
 * does not leak into the next.
 */
package com.melrotec.common.ui.premium;

import static com.melrotec.common.ui.sets.MainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.fitness.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumFragmentTest {

    @After
    public void notOwned() {
        PlayBillingStandIn.setOwnedForTest("premium", false);
    }

    /** The row at position of the shown list. */
    private static View row(MainActivity activity, int position) {
        RecyclerView sets = activity.findViewById(R.id.recycler_view);
        // Measures the list and lays it out in a 1080 by 4000 frame, so that
        // findViewHolderForAdapterPosition finds a bound holder even for rows below the visible
        // height; without a layout it can return null.
        sets.measure(0, 0);
        sets.layout(0, 0, 1080, 4000);
        return sets.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void premiumScreenShowsOfferAndPriceAndTheUnpaidStandInRefuses() throws Exception {
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_go_premium, 0);
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_unlock).getVisibility());
        Button buy = activity.findViewById(R.id.btn_premium);
        assertEquals("Go Premium ($4.99)", buy.getText().toString());
        buy.performClick();
        assertEquals("In-app Billing not available", ShadowToast.getTextOfLatestToast());
        // The refused purchase leaves the stored premium flag unset.
        assertFalse(new PremiumManager(activity).isPremium());
    }

    @Test
    public void anOwnedPremiumUnlocksTheSetsAndChallenges() throws Exception {
        MainActivity main = launch();
        // Row 2 is expected to be a premium set, with its lock shown to a free user.
        assertEquals(View.VISIBLE, row(main, 2).findViewById(R.id.lock).getVisibility());
        row(main, 2).performClick();
        // The click starts PremiumActivity, and its intent is kept so that the same request can be
        // answered later with receiveResult.
        Intent open = shadowOf(main).getNextStartedActivity();
        // Ownership is set after the click, so the dashboard still treated the set as locked, but
        // before the premium activity is built and its button pressed.
        PlayBillingStandIn.setOwnedForTest("premium", true);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, open).setup().get();
        idle();
        premium.findViewById(R.id.btn_premium).performClick();

        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        // Delivers RESULT_OK back to the main activity as the platform would, which is expected to
        // refresh the set list.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, row(main, 2).findViewById(R.id.lock).getVisibility());
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_challenges, 0);
        idle();
        // Row 1 of the challenges list loses its premium marker once premium is owned.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.premium).getVisibility());
    }
}
