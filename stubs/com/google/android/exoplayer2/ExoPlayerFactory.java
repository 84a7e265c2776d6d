package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2's ExoPlayerFactory, because no served ExoPlayer version has the old API
// the app calls. It makes the MediaPlayer-based stand-in SimpleExoPlayer.

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
