package com.melrotec.common.ui.exercises;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.melrotec.common.model.Exercise;
import com.melrotec.fitness.R;

/**
 * Dialog that plays an exercise's raw-resource video above its title. The overlay view stays
 * visible until the first video frame is drawn.
 */
public class ExerciseDetailDialogFragment extends DialogFragment {

    private TextureView textureView;
    private View overlayView;
    private Exercise exercise;

    private SimpleExoPlayer player;

    private void initializePlayer() {
        // 1. Create a default TrackSelector
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector =
                new com.google.android.exoplayer2.trackselection.DefaultTrackSelector();

        // 2. Create the player
        player = ExoPlayerFactory.newSimpleInstance(B(), trackSelector);

        player.a(textureView);

        player.a(true);

        // Produces DataSource instances through which media data is loaded.
        RawResourceDataSourceFactory dataSourceFactory = new RawResourceDataSourceFactory(B());
        // Produces Extractor instances for parsing the media data.
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.

        Uri uri = RawResourceDataSource.buildRawResourceUri(exercise.getVideoResId());
        // The URI points at the raw resource named by the exercise's video id. It is read through
        // RawResourceDataSourceFactory below.
        ExtractorMediaSource videoSource =
                new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

        // Prepare the player with the source.

        player.a(1);

        player.prepare(videoSource);

        player.a(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {
                // The overlay is hidden only once a frame is on screen, so no blank texture shows
                // while the video loads.
                overlayView.setVisibility(View.GONE);
            }
        });

        player.b(new VideoRendererEventListener() {
            @Override
            public void onVideoDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
                Log.d("ExerciseDetailDialog", "onVideoDecoderInitialized: " + decoderName + ", " + initializationDurationMs + " ms");
            }

            @Override
            public void onVideoInputFormatChanged(Format format) {
            }

            @Override
            public void a(DecoderCounters counters) {

            }

            @Override
            public void onDroppedFrames(int droppedFrames, long elapsedMs) {
                Log.d("ExerciseDetailDialog", "onDroppedFrames: " + droppedFrames + " frames, " + elapsedMs + " ms");
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Log.d("ExerciseDetailDialog", "onVideoSizeChanged: " + width + "x" + height);
            }

            @Override
            public void onRenderedFirstFrame(Surface surface) {
                Log.d("ExerciseDetailDialog", "onRenderedFirstFrame");
            }

            @Override
            public void b(DecoderCounters counters) {

            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            // Nulling the field lets the checks in q0 and r0 build a new player the next time.
            player.f();
            player = null;
        }
    }

    public static ExerciseDetailDialogFragment newInstance(Exercise exercise) {
        ExerciseDetailDialogFragment f = new ExerciseDetailDialogFragment();

        Bundle args = new Bundle();

        // This key must match the one read back in c.
        args.putSerializable("exercise", exercise);

        f.m(args);

        return f;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // Relies on the arguments set by newInstance. A fragment created any other way finds no
        // "exercise" here and leaves the field null.
        exercise = (Exercise) z().getSerializable("exercise");
    }

    @Override
    public void l0() {
        super.l0();

        if (player != null)
            player.f();
    }

    @Override
    public void p0() {
        super.p0();

        // On SDK 23 and below the player is released here and rebuilt in q0. Above 23 that pair
        // moves to s0 and r0.
        if (Util.SDK_INT <= 23)
            releasePlayer();
    }

    @Override
    public void q0() {
        super.q0();

        // A player is also created whenever none exists, whatever the SDK level.
        if (Util.SDK_INT <= 23 || player == null)
            initializePlayer();
    }

    @Override
    public void r0() {
        super.r0();

        DisplayMetrics metrics = O().getDisplayMetrics();
        // The shorter screen side is used so the dialog fits in either orientation. For example,
        // 1080x2340 gives 1080 and a width of (int) 1026.0 = 1026.
        int minDimension = Math.min(metrics.widthPixels, metrics.heightPixels);

        final int width = (int) (minDimension * 0.95f);
        final int height = WindowManager.LayoutParams.WRAP_CONTENT;

        J0().getWindow().setLayout(width, height);

        // Pairs with the release in s0 for SDK levels above 23.
        if (Util.SDK_INT > 23)
            initializePlayer();
    }

    @Override
    public void s0() {
        super.s0();

        if (Util.SDK_INT > 23)
            releasePlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Remove the title bar from the dialog
        J0().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.fragment_exercise_detail, container, false);
    }

    /**
     * Adds the dialog through a fragment transaction. The tag is the name the manager keeps it
     * under.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.b();

        transaction.add(this, tag);

        transaction.b();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);

        title.setText(exercise.getTitle(B()));

        view.findViewById(R.id.close).setOnClickListener((v) -> {
            ExerciseDetailDialogFragment.this.I0();
        });

        textureView = view.findViewById(R.id.video);

        // Posted so it runs after layout, when getWidth returns the measured width rather than 0.
        textureView.post(() -> {
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();

            // Height follows the width by a fixed factor. For example, a width of 1000 gives (int)
            // 715.90906 = 715.
            lp.height = (int) (textureView.getWidth() * 0.71590906f);

            textureView.setLayoutParams(lp);
        });

        overlayView = view.findViewById(R.id.overlay);
    }

    static class RawResourceDataSourceFactory implements DataSource.Factory {

        private Context context;

        RawResourceDataSourceFactory(Context context) {
            // Keeps only the application context, so the factory holds no reference to the
            // activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public DataSource createDataSource() {
            return new RawResourceDataSource(context);
        }
    }
}
