package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2's SimpleExoPlayer (old API), because no served ExoPlayer version has the
// API the app calls. It plays the prepared video through android.media.MediaPlayer on the
// TextureView's surface (now, or once the texture becomes available), loops per setRepeatMode,
// starts per setPlayWhenReady, and reports the video size and the first frame to the video
// listener and the debug listener. release() releases the MediaPlayer.

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

public class SimpleExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final String TAG = "SimpleExoPlayer";
    /** Player.REPEAT_MODE_OFF; the other modes loop the one video. */
    private static final int REPEAT_MODE_OFF = 0;

    private final Context context;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean prepared;
    private boolean firstFrameReported;
    private VideoListener videoListener;
    private VideoRendererEventListener videoDebugListener;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            setSurface(new Surface(surfaceTexture));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            setSurface(null);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        if (textureView.isAvailable()) {
            setSurface(new Surface(textureView.getSurfaceTexture()));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    /**
     * Opens the source's video in a new MediaPlayer and prepares it in the background; playback
     * starts once prepared if setPlayWhenReady(true) was called.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
            // Without a surface (or on a player that never sends the info below) the prepared
            // video counts as the first frame.
            reportFirstFrame();
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                reportFirstFrame();
            }
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (videoListener != null) {
                videoListener.onVideoSizeChanged(width, height, 0, 1f);
            }
            if (videoDebugListener != null) {
                videoDebugListener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "playback error " + what + ", " + extra);
            return false;
        });
        mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        Uri uri = toPlayableUri(mediaSource.getUri());
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + uri, e);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void setSurface(Surface newSurface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(newSurface);
        }
        if (surface != null) {
            surface.release();
        }
        surface = newSurface;
    }

    private void reportFirstFrame() {
        if (firstFrameReported) {
            return;
        }
        firstFrameReported = true;
        if (videoListener != null) {
            videoListener.onRenderedFirstFrame();
        }
        if (videoDebugListener != null) {
            videoDebugListener.onRenderedFirstFrame(surface);
        }
    }

    /**
     * "rawresource:///123" becomes "android.resource://<package>/123", a uri MediaPlayer opens;
     * other uris are kept.
     */
    private Uri toPlayableUri(Uri uri) {
        if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(uri.getScheme())) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + uri.getLastPathSegment());
        }
        return uri;
    }
}
