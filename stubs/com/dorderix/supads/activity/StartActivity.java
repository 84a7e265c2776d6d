package com.dorderix.supads.activity;

// Stand-in for an ad SDK's exit hook, because that SDK cannot be had here. With no exit ad to
// show, onEventExit hands the back key on to the activity's own onBackPressed().

import android.app.Activity;

public final class StartActivity {

    private StartActivity() {
    }

    public static void onEventExit(Activity activity) {
        activity.onBackPressed();
    }
}
