package com.google.android.exoplayer2.util;

// Stand-in for ExoPlayer 2's Util, because no served ExoPlayer version has the old API the app
// calls. SDK_INT is the device's API level, as in the real class.

import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
