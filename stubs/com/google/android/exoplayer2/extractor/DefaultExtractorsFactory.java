package com.google.android.exoplayer2.extractor;

// Stand-in for ExoPlayer 2's DefaultExtractorsFactory, because no served ExoPlayer version has the
// old API the app calls. MediaPlayer parses the container itself, so the factory holds nothing.

public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
