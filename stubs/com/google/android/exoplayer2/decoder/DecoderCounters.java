package com.google.android.exoplayer2.decoder;

// Stand-in for ExoPlayer 2's DecoderCounters, because no served ExoPlayer version has the old API
// the app calls. It only types VideoRendererEventListener's enabled/disabled calls; the
// MediaPlayer-based stand-in player keeps no decoder counts.

public final class DecoderCounters {
}
