package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2's Format, because no served ExoPlayer version has the old API the app
// calls. It only types VideoRendererEventListener.onVideoInputFormatChanged; the MediaPlayer-based
// stand-in player never reports a format.

public final class Format {
}
