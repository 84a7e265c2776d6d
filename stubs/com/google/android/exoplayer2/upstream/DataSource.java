package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer 2's DataSource, because no served ExoPlayer version has the old API the
// app calls. MediaPlayer reads the media itself, so a data source only names where it comes from.

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }
}
