package com.dorderix.supads.activity;

// Stand-in for an ad SDK's main-screen hooks, because that SDK cannot be had here. This build
// shows no ads and sells no "VIP" offer: onMainLaunch does nothing visible (it notes the launch in
// Logcat), and setupForVipIcon/setupForVipBanner hide the views the app set aside for them.

import android.app.Activity;
import android.util.Log;
import android.view.View;

public final class MainActivity {

    private static final String TAG = "supads";

    private MainActivity() {
    }

    public static void onMainLaunch(Activity activity) {
        Log.d(TAG, "main launch of " + activity.getClass().getName() + ": no ads in this build");
    }

    public static void setupForVipIcon(Activity activity, int viewId) {
        activity.findViewById(viewId).setVisibility(View.GONE);
    }

    public static void setupForVipBanner(Activity activity, int viewId) {
        activity.findViewById(viewId).setVisibility(View.GONE);
    }
}
