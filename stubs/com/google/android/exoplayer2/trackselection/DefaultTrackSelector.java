package com.google.android.exoplayer2.trackselection;

// Stand-in for ExoPlayer 2's DefaultTrackSelector, because no served ExoPlayer version has the old
// API the app calls. The stand-in player plays the one video track MediaPlayer picks, so there is
// nothing to select.

public class DefaultTrackSelector {

    public DefaultTrackSelector() {
    }
}
