package com.google.android.exoplayer2.source;

// Stand-in for ExoPlayer 2's ExtractorMediaSource, because no served ExoPlayer version has the old
// API the app calls. It holds the media uri for the stand-in SimpleExoPlayer, which hands it to
// MediaPlayer; the factories, handler and listener are not needed for that.

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    /** Listener of load errors; the stand-in reports none (MediaPlayer errors go to Logcat). */
    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    /** The media uri (not in the real API; the stand-in player reads it). */
    public Uri getUri() {
        return uri;
    }
}
