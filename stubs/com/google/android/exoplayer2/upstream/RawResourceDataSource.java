package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer 2's RawResourceDataSource, because no served ExoPlayer version has the old
// API the app calls. buildRawResourceUri gives the real "rawresource:///<id>" uri; the stand-in
// player turns it into android.resource://<package>/<id> for MediaPlayer, which reads the resource.

import android.content.Context;
import android.net.Uri;

public final class RawResourceDataSource implements DataSource {

    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    public RawResourceDataSource(Context context) {
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }
}
