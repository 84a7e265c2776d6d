package com.melrotec.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * The part a phone plays for the app: the permissions of the manifest are granted, the Play
 * Store's billing service answers the billing intent, and the media player knows the raw videos.
 */
public final class AppHost {

    private AppHost() {
    }

    public static PlayBillingStandIn install() throws IllegalAccessException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        PlayBillingStandIn billing = new PlayBillingStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        for (Field field : R.raw.class.getFields()) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + field.getInt(null));
            // an hour long: the shadow player's events double at each loop of a short video
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        return billing;
    }
}
