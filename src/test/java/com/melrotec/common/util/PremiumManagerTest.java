package com.melrotec.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.melrotec.fitness.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumManagerTest {

    @After
    public void notOwned() {
        PlayBillingStandIn.setOwnedForTest("premium", false);
    }

    @Test
    public void refreshStoresWhatTheServiceReportsAndTellsTheListener() throws Exception {
        AppHost.install();
        PremiumManager premium = new PremiumManager(RuntimeEnvironment.getApplication());
        List<Boolean> told = new ArrayList<>();
        premium.setPremiumListener(told::add);

        PlayBillingStandIn.setOwnedForTest("premium", true);
        premium.refresh();
        // Runs whatever the first refresh posted to the main looper before isPremium is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(premium.isPremium());

        PlayBillingStandIn.setOwnedForTest("premium", false);
        premium.refresh();
        assertFalse(premium.isPremium());
        // The listener got one call per refresh, true and then false.
        assertEquals(Arrays.asList(true, false), told);
        premium.release();
    }
}
