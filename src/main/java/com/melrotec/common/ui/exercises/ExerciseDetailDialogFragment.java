/*
 * Shows one exercise in a dialog with its title and a looping video played by ExoPlayer from a raw
 * resource. newInstance stores the Exercise in the arguments, onCreate reads it back, and
 * onViewCreated binds the title, close button, video surface and overlay. The lifecycle methods
 * build and release the player in pairs: onStart and onStop above SDK 23, onResume and onPause at
 * 23 and below. initializePlayer uses textureView and overlayView, so it must run after
 * onViewCreated has set them.
 */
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

public class ExerciseDetailDialogFragment extends DialogFragment {

    private TextureView textureView;
    private View overlayView;
    private Exercise exercise;

    private SimpleExoPlayer player;

    /**
     * Each call builds a new player and overwrites the field, so the lifecycle pairs release the
     * old one before building again.
     */
    private void initializePlayer() {
        // 1. Create a default TrackSelector
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector =
                new com.google.android.exoplayer2.trackselection.DefaultTrackSelector();

        // 2. Create the player
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);

        // Frames are drawn into the TextureView found in onViewCreated.
        player.setVideoTextureView(textureView);

        // Playback starts on its own as soon as preparation finishes.
        player.setPlayWhenReady(true);

        // Produces DataSource instances through which media data is loaded.
        RawResourceDataSourceFactory dataSourceFactory = new RawResourceDataSourceFactory(getContext());
        // Produces Extractor instances for parsing the media data.
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.

        Uri uri = RawResourceDataSource.buildRawResourceUri(exercise.getVideoResId());
        // The source reads the exercise's video through the raw resource URI; no event handler or
        // listener is passed.
        ExtractorMediaSource videoSource =
                new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

        // Prepare the player with the source.

        player.setRepeatMode(1);

        player.prepare(videoSource);

        player.setVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {
                // The overlay stays visible until the first video frame is drawn and is then
                // hidden; nothing here shows it again after the player is rebuilt.
                overlayView.setVisibility(View.GONE);
            }
        });

        // This listener only logs decoder start, dropped frames, video size and the first frame;
        // the other callbacks are left empty.
        player.setVideoDebugListener(new VideoRendererEventListener() {
            @Override
            public void onVideoDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
                Log.d("ExerciseDetailDialog", "onVideoDecoderInitialized: " + decoderName + ", " + initializationDurationMs + " ms");
            }

            @Override
            public void onVideoInputFormatChanged(Format format) {
            }

            @Override
            public void onVideoEnabled(DecoderCounters counters) {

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
            public void onVideoDisabled(DecoderCounters counters) {

            }
        });
    }

    /**
     * Safe to call with no player; it releases only when one exists.
     */
    private void releasePlayer() {
        if (player != null) {
            // Nulling the field lets the checks in onResume and onStart build a new player the next time.
            player.release();
            player = null;
        }
    }

    /**
     * The only path shown that fills the arguments onCreate reads.
     */
    public static ExerciseDetailDialogFragment newInstance(Exercise exercise) {
        ExerciseDetailDialogFragment f = new ExerciseDetailDialogFragment();

        Bundle args = new Bundle();

        // This key must match the one read back in onCreate.
        args.putSerializable("exercise", exercise);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built by newInstance; without those arguments getArguments
        // returns null here.
        exercise = (Exercise) getArguments().getSerializable("exercise");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases any player still held when the fragment is destroyed.
        if (player != null)
            player.release();
    }

    @Override
    public void onPause() {
        super.onPause();

        // On SDK 23 and below the player is released here and rebuilt in onResume. Above 23 that pair
        // moves to onStop and onStart.
        if (Util.SDK_INT <= 23)
            releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // At SDK 23 and below, onPause has just released the player, so it is always rebuilt.
        // Above 23, onStart has usually built one already; for example, at SDK 28 onStart creates
        // it and this check sees a non-null player and skips.
        if (Util.SDK_INT <= 23 || player == null)
            initializePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The smaller screen side sets the width, so the dialog keeps the same width in both
        // orientations; for 1080x1920 pixels it is 1080 * 0.95 = 1026.
        int minDimension = Math.min(metrics.widthPixels, metrics.heightPixels);

        final int width = (int) (minDimension * 0.95f);
        final int height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The dialog window takes that fixed width while its height wraps the content.
        getDialog().getWindow().setLayout(width, height);

        // Pairs with the release in onStop for SDK levels above 23.
        if (Util.SDK_INT > 23)
            initializePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Util.SDK_INT > 23)
            releasePlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Remove the title bar from the dialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The inflated layout must contain the title, close, video and overlay views that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_exercise_detail, container, false);
    }

    /**
     * Adds the fragment through its own transaction; commit only schedules it, so the dialog is
     * not attached yet when this returns.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(this, tag);

        transaction.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);

        title.setText(exercise.getTitle(getContext()));

        view.findViewById(R.id.close).setOnClickListener((v) -> {
            ExerciseDetailDialogFragment.this.dismiss();
        });

        textureView = view.findViewById(R.id.video);

        // Posting waits until the view has been laid out, so getWidth returns the measured width;
        // a width of 1000 gives a height of 715.
        textureView.post(() -> {
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();

            lp.height = (int) (textureView.getWidth() * 0.71590906f);

            textureView.setLayoutParams(lp);
        });

        overlayView = view.findViewById(R.id.overlay);
    }

    /**
     * Each createDataSource call returns a new RawResourceDataSource on the same context.
     */
    static class RawResourceDataSourceFactory implements DataSource.Factory {

        private Context context;

        RawResourceDataSourceFactory(Context context) {
            // Keeps the application context, so the factory does not hold on to the activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public DataSource createDataSource() {
            return new RawResourceDataSource(context);
        }
    }
}
