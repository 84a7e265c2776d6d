/*
 * Runs one workout screen. onCreate reads the workout from the fragment arguments (a custom
 * workout, a challenge or an exercise set), builds a WorkoutPresenter and loads the workout into
 * it. The fragment then serves as the presenter's WorkoutView, turning its calls into timer
 * states, looping exercise videos, sound effects, spoken cues and analytics events. The presenter
 * is attached in onResume and detached in onPause, and the MediaPlayer is created and released in
 * the same pair, while the video Surface is rebuilt whenever the TextureView's texture becomes
 * available. Buttons, taps, horizontal flings, menu items and the back key go either to the
 * presenter or to confirmation dialogs; users who are not premium also get a delayed banner ad and
 * an interstitial whose closing opens the congratulation screen.
 */
package com.melrotec.common.ui.workout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.data.CustomWorkoutRepository;
import com.melrotec.common.model.ExerciseGenerator;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.TextResolver;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.base.SingleFragmentActivity;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.util.AppUtils;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.common.ui.alerts.AlertScheduler;
import com.melrotec.fitness.R;
import data.local.db.AppDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fills four roles at once: the presenter's view, the video texture's listener, the activity's
 * back-press hook and the MediaPlayer's prepared callback.
 */
public class WorkoutFragment extends Fragment
        implements WorkoutView, TextureView.SurfaceTextureListener,
        SingleFragmentActivity.OnBackPressedListener,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = "WorkoutFragment";
    /**
     * Request code of the TTS data check; onActivityResult matches it to choose between starting
     * the engine and offering an install.
     */
    private static final int TTS_CHECK_FOR_INIT = 10;

    /**
     * Built in onCreate; it holds the workout state and drives this fragment through the
     * WorkoutView methods below.
     */
    private WorkoutPresenter presenter;
    private TextView titleView;
    private TextView stateView;
    private TextureView videoView;
    private TimerView timerView;
    private View previousButton;
    private View nextButton;
    private ImageView playPauseButton;
    private View overlayView;
    private ProgressBar progressBar;
    private TextView remainingView;
    private CountDownTimer countDownTimer;
    private CustomWorkout customWorkout;
    private Challenge challenge;
    /**
     * Read from the arguments and only passed on to the congratulation screen.
     */
    private int challengeDay;
    /**
     * Created in onCreate and released in onDestroy; onPause and onResume pause and resume its
     * streams.
     */
    private SoundPool soundPool;
    private int countdownSoundId;
    private int goSoundId;
    /**
     * Present only between onResume and onPause; playVideo returns early while it is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture; it is nulled whenever it is released, so onResume
     * can tell that a new one must be built.
     */
    private Surface surface;
    /**
     * Stays null until the engine is started, and both speak methods return without speaking while
     * it is null.
     */
    private TextToSpeech textToSpeech;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics firebaseAnalytics;
    private ExerciseSet exerciseSet;
    /**
     * Taken from the "duration" argument; it is handed to the presenter for custom workouts and
     * exercise sets and is logged with analytics events.
     */
    private int duration;
    private AdView adView;
    private PremiumManager premiumManager;
    private AppPreferences preferences;
    private GestureDetectorCompat gestureDetector;
    /**
     * The current charging animation; while it is running, taps on the timer or the video do not
     * toggle play and pause.
     */
    private Animator animator;
    /**
     * Created first in onCreate; it carries the delayed banner load and the delayed countdown
     * sound.
     */
    private Handler handler;


    /**
     * Posted with a delay once the ad view exists; the pending post is removed again in onStop. If
     * loading fails, the banner is hidden so it takes no space.
     */
    private Runnable adLoadRunnable = new Runnable() {
        @Override
        public void run() {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = buildAdRequest();
            adView.loadAd(adRequest);
        }
    };

    /**
     * Plays the countdown sound when the handler runs it after the delay given to
     * scheduleCountdownSound.
     */
    private Runnable countdownSoundRunnable = this::playCountdownSound;

    /**
     * Warns only when the music stream, the one the sounds and the volume keys use, is at zero;
     * any nonzero volume shows nothing. It runs from onViewCreated, so getView is already set.
     */
    private void showVolumeWarning() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Snackbar.make(getView(), R.string.error_volume_low, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * When some activity answers the TTS data check, the result comes back through
     * onActivityResult; otherwise the engine is started directly. If starting the check throws,
     * textToSpeech stays null and the speak methods stay silent.
     */
    private void checkTtsData() {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        PackageManager packageManager = getContext().getPackageManager();
        ResolveInfo info = packageManager.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            try {
                startActivityForResult(checkIntent, TTS_CHECK_FOR_INIT);
            } catch (Exception e) {
            }
        } else {
            initTextToSpeech();
        }
    }

    /**
     * Builds a new request on each call; both the banner and the interstitial load through it.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        builder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
        return builder.build();
    }

    private void loadSounds() {
        Context context = getContext();
        // Allows up to four sounds at once on the music stream, the same stream
        // setVolumeControlStream hands to the volume keys.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        goSoundId = soundPool.load(context, R.raw.sound_go, 1);
        countdownSoundId = soundPool.load(context, R.raw.sound_321rest, 1);
    }

    /**
     * Used for analytics. A custom workout wins over a challenge, which wins over an exercise set,
     * and challenge and set titles are looked up through AppUtils.getEnglishString. Returns null
     * when none of the three is set.
     */
    private String workoutTitle() {
        if (customWorkout != null) {
            return "Custom Workout";
        } else if (challenge != null) {
            return AppUtils.getEnglishString(getContext(), challenge.title);
        } else if (exerciseSet != null) {
            return AppUtils.getEnglishString(getContext(), exerciseSet.getTitleRes());
        } else {
            return null;
        }
    }

    /**
     * Starts loading at once so the ad can be ready by the end of the workout. Closing the ad
     * opens the congratulation screen with TTS reported as off, and onDestroy clears this
     * listener.
     */
    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(getContext());
        String adUnitId = getString(R.string.interstitial_ad_unit_id);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(buildAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showCongratulation(presenter.getDuration(), false);
            }
        });
    }

    private void setupMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        // On API 17 and later the video's X scale is reset to 1 when the first frame renders;
        // older versions lack that info code, so onPrepared resets it instead.
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setScaleX(1.0f);
                    return true; // Handled
                }
            }
            return false;
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            return false;
        });
        // The surface may still be null here; setSurfaceTexture hands it to the player once the
        // texture arrives.
        mediaPlayer.setSurface(surface);
    }

    /**
     * On success the presenter is told that TTS is ready; any other status leads to the install
     * prompt.
     */
    private void initTextToSpeech() {
        textToSpeech = new TextToSpeech(getContext(),
                status -> {
                    if (status == TextToSpeech.SUCCESS) {
                        presenter.onTtsReady();
                    } else {
                        promptTtsInstall();
                    }
                });
    }

    /**
     * onCreate calls this only when there is no saved state, so recreating the fragment does not
     * log a second start. The duration goes in both as a number and as a string, the hour comes
     * from the device clock (0 to 23), and "randomize" is added only when that argument exists.
     */
    private void logWorkoutStart() {
        Bundle bundle = new Bundle();
        bundle.putString("workout_title", workoutTitle());
        bundle.putInt("workout_duration", duration);
        bundle.putString("workout_duration_nominal", String.valueOf(duration));
        bundle.putString("coach_type", preferences.getCoachType());
        bundle.putString("connectivity_type", AppUtils.getConnectivityType(getContext()));
        bundle.putString("clock_hour", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        Bundle args = getArguments();
        if (args != null && args.containsKey("randomize")) {
            bundle.putBoolean("randomize", args.getBoolean("randomize"));
        }
        firebaseAnalytics.logEvent("start_workout", bundle);
    }

    /**
     * Returning true marks the back press as handled, so only the quit dialog can close the
     * activity.
     */
    @Override
    public boolean onBackPressed() {
        confirmQuitWorkout();
        return true;
    }

    /**
     * Ending goes through presenter.endWorkout, whereas quitting in confirmQuitWorkout finishes
     * the activity without telling the presenter.
     */
    private void confirmEndWorkout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.end_workout);
        builder.setMessage(R.string.end_workout_confirmation);
        builder.setPositiveButton(R.string.end, (di, i) -> presenter.endWorkout());
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void confirmQuitWorkout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.quit_workout);
        builder.setMessage(R.string.quit_workout_confirmation);
        builder.setPositiveButton(R.string.quit, (di, i) -> getActivity().finish());
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * The install activity is started only if something resolves the install intent; otherwise OK
     * just closes the dialog.
     */
    private void promptTtsInstall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Text To Speech");
        builder.setMessage("Please install Text-to-speech engine to enable voice coach.");
        builder.setPositiveButton(android.R.string.ok,
                (di, i) -> {
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    PackageManager packageManager = getContext().getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        startActivity(installIntent);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, (di, i) -> {
            // Cancel
        });
        builder.show();
    }

    @Override
    public void showSubstitutionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.no_substitution_title);
        builder.setMessage(R.string.no_substitution_message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * In portrait the size is set from the screen width right away. In landscape the view's own
     * laid-out height is needed, so the sizing is posted to run after layout.
     */
    private void configureVideoSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.heightPixels > dm.widthPixels) {
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = dm.widthPixels;
            // Example: a width of 1080 px gives a height of (int)(1080 × 0.71590906) = 773.
            lp.height = (int) (dm.widthPixels * 0.71590906f);
            videoView.setLayoutParams(lp);
        } else {
            // Landscape
            videoView.post(() -> {
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                int height = videoView.getHeight();
                // Example: a height of 600 gives a width of 838; if the view is only 800 px wide,
                // the width becomes 800 and the height 572, which keeps the same ratio.
                int width = (int) (height / 0.71590906f);
                if (width > videoView.getWidth()) {
                    width = videoView.getWidth();
                    height = (int) (width * 0.71590906f);
                }
                lp.width = width;
                lp.height = height;
                videoView.setLayoutParams(lp);
            });
        }

        // Registered after sizing. If the texture already exists, onResume picks it up through
        // isAvailable, because this callback will not fire for it.
        videoView.setSurfaceTextureListener(this);
    }

    /**
     * The up arrow asks the same quit question as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.end_workout:
                confirmEndWorkout();
                return true;
            case android.R.id.home:
                confirmQuitWorkout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything the presenter saves goes into the outgoing state; onCreate() hands it back through
        // restoreState.
        outState.putAll(presenter.saveState());
    }

    /**
     * Each of these state methods only switches TimerView's visual state.
     */
    @Override
    public void showGetReadyState() {
        timerView.setState(TimerView.State.GET_READY);
    }

    @Override
    public void showPausedState() {
        timerView.setState(TimerView.State.PAUSED);
    }

    @Override
    public void showPlayingState() {
        timerView.setState(TimerView.State.PLAYING);
    }

    /**
     * The play/pause button may be missing from the layout, which onViewCreated checks for as
     * well, hence the null check.
     */
    @Override
    public void showPauseIcon() {
        if (playPauseButton != null) {
            VectorDrawableCompat d = VectorDrawableCompat.create(getResources(), R.drawable.ic_pause, getContext().getTheme());
            playPauseButton.setImageDrawable(d);
        }
    }

    /**
     * Removes only a pending post; a sound that is already playing is not stopped.
     */
    @Override
    public void cancelCountdownSound() {
        handler.removeCallbacks(countdownSoundRunnable);
    }

    @Override
    public void showPlayIcon() {
        if (playPauseButton != null) {
            VectorDrawableCompat d = VectorDrawableCompat.create(getResources(), R.drawable.ic_play, getContext().getTheme());
            playPauseButton.setImageDrawable(d);
        }
    }

    /**
     * Cancelling the animator runs its onAnimationCancel, which strips its listeners, so
     * presenter.onChargingEnd is not called for a cancelled charge.
     */
    @Override
    public void cancelAnimations() {
        if (animator != null) {
            animator.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Plays at full volume on both channels, priority 0, without looping and at normal rate.
     */
    @Override
    public void playGoSound() {
        soundPool.play(goSoundId, 1, 1, 0, 0, 1);
    }

    /**
     * Looping is turned on, so the exercise video repeats until playVideo resets the player for
     * the next one.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        mp.start();
        mp.setLooping(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setScaleX(1.0f);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        setSurfaceTexture(surfaceTexture);
    }

    /**
     * Releases any earlier Surface before wrapping the new texture. If no player exists yet,
     * setupMediaPlayer attaches this surface when it creates one.
     */
    private void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(surfaceTexture);

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the texture. The surface is nulled so onResume
        // builds a new one when the view is available again.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * The view is detached first, so the presenter no longer holds this fragment when the player
     * and surface are released.
     */
    @Override
    public void onPause() {
        super.onPause();

        presenter.detachView();

        // Released rather than paused; onResume builds a new player through setupMediaPlayer.
        mediaPlayer.release();
        mediaPlayer = null;

        if (surface != null) {
            surface.release();
            surface = null;
        }

        soundPool.autoPause();
    }

    @Override
    public void showChangeSidesState() {
        timerView.setState(TimerView.State.CHANGE_SIDES);
    }

    /**
     * The order matters: the surface is rebuilt first so that setupMediaPlayer can attach it, and
     * attachView comes last, after the player exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (surface == null && videoView.isAvailable()) {
            setSurfaceTexture(videoView.getSurfaceTexture());
        }
        setupMediaPlayer();
        // With no exercises the activity is closed before the presenter is attached, so it never
        // runs an empty workout.
        if (!presenter.hasExercises()) {
            Log.e(TAG, "Exercises are null in onResume!");
            getActivity().finish();
            return;
        }
        presenter.attachView(this);
        soundPool.autoResume();
    }

    @Override
    public void playCountdownSound() {
        soundPool.play(countdownSoundId, 1, 1, 0, 0, 1);
    }

    /**
     * Premium users never get the banner; for other users the load runs one second after start
     * unless onStop removes it first.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (premiumManager == null || !premiumManager.isPremium()) {
            if (handler != null) {
                handler.postDelayed(adLoadRunnable, 1000);
            }
        }
    }

    /**
     * Pending posts are removed so that neither the banner load nor a countdown sound runs while
     * the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(adLoadRunnable);
        handler.removeCallbacks(countdownSoundRunnable);
    }

    /**
     * Returns whether the ad was shown. If it is not loaded yet, the presenter hears about it at
     * once through onInterstitialSkipped(true); if it is shown, the congratulation screen follows
     * from the ad's onAdClosed.
     */
    @Override
    public boolean showInterstitial() {
        boolean shown = false;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            shown = true;
        } else {
            presenter.onInterstitialSkipped(true);
        }
        return shown;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and sounds are set up before the arguments check, so soundPool exists for onDestroy
        // even when the activity finishes right away.
        handler = new Handler();
        loadSounds();
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }
        setHasOptionsMenu(true);
        // A missing key gives null for the serializable values and 0 for the ints.
        exerciseSet = (ExerciseSet) getArguments().getSerializable("exercise_set");
        customWorkout = (CustomWorkout) getArguments().getSerializable("custom_workout");
        duration = getArguments().getInt("duration");
        challenge = (Challenge) getArguments().getSerializable("challenge");
        challengeDay = getArguments().getInt("challenge_day");

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());

        AppDatabase appDatabase = AppDatabase.getInstance(getContext().getApplicationContext());
        CustomWorkoutRepository customWorkoutRepository = new CustomWorkoutRepository(databaseHelper, appDatabase);

        // A challenge leaves the action bar title as it is.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            if (exerciseSet != null) {
                ab.setTitle(exerciseSet.getTitleRes());
            } else if (customWorkout != null) {
                ab.setTitle(customWorkout.title);
            }
        }
        ExerciseGenerator exerciseGenerator = new ExerciseGenerator();
        preferences = new AppPreferences(getContext());
        TextResolver textResolver = new TextResolver();
        presenter = new WorkoutPresenter(
                appDatabase, customWorkoutRepository, textResolver, exerciseGenerator,
                preferences
        );
        // Saved state goes into the presenter before the workout is loaded into it.
        if (savedInstanceState != null) {
            presenter.restoreState(savedInstanceState);
        }
        // The same order of precedence as workoutTitle. The exercise-set branch also reads the
        // "challenge_exercises" list, which is null when that key is absent.
        if (customWorkout != null) {
            presenter.loadCustomWorkout(customWorkout, this.duration);
        } else if (challenge != null) {
            ArrayList<com.melrotec.common.model.WorkoutExercise> exercises = getArguments().getParcelableArrayList("challenge_exercises");
            presenter.loadChallenge(challenge, exercises);
        } else {
            ArrayList<com.melrotec.common.model.WorkoutExercise> exercises = getArguments().getParcelableArrayList("challenge_exercises");
            presenter.loadExerciseSet(this.exerciseSet, this.duration, exercises);
        }

        // Runs on every onCreate that gets past the arguments check, including recreation.
        new AlertScheduler(getContext()).recordWorkout();

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings count. Example: velocityX −1200 and velocityY 300
                // goes to the next exercise, and a positive velocityX goes to the previous one;
                // vertical flings are consumed without any effect.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX > 0) {
                        presenter.previous();
                    } else {
                        presenter.next();
                    }

                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (animator == null || !animator.isRunning()) {
                    presenter.togglePlayPause();
                }
                return true;
            }
        });

        premiumManager = new PremiumManager(getContext());

        // The volume keys then control the music stream, the one the sounds and the volume warning
        // use.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (!premiumManager.isPremium()) {
            setupInterstitial();
        }

        // Started last; the TTS result arrives later through onActivityResult or the init
        // callback.
        checkTtsData();

        if (savedInstanceState == null) {
            logWorkoutStart();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the listener means that closing the ad after this point no longer calls
        // showCongratulation.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }

        if (textToSpeech != null) {
            try {
                textToSpeech.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        soundPool.release();

        if (surface != null) {
            surface.release();
        }

        super.onDestroy();
    }

    @Override
    public void setTimerDuration(int duration) {
        timerView.setDuration(duration);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_workout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.title);
        stateView = view.findViewById(R.id.workout_state);
        videoView = view.findViewById(R.id.video);
        timerView = view.findViewById(R.id.timer);
        previousButton = view.findViewById(R.id.previous);
        nextButton = view.findViewById(R.id.next);
        playPauseButton = view.findViewById(R.id.play_pause);
        overlayView = view.findViewById(R.id.overlay);
        progressBar = view.findViewById(R.id.progress);
        remainingView = view.findViewById(R.id.remaining);

        adView = view.findViewById(R.id.ad_view);
        // Sizing also registers the texture listener, so it must run before onResume checks
        // isAvailable.
        configureVideoSize();

        previousButton.setOnClickListener(view1 -> presenter.previous());
        nextButton.setOnClickListener(view12 -> presenter.next());
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(view13 -> presenter.togglePlayPause());
        }

        // Taps on the timer are ignored while the charging animation runs, the same rule as single
        // taps on the video.
        timerView.setOnClickListener(view14 -> {
            if (animator == null || !animator.isRunning()) {
                presenter.togglePlayPause();
            }
        });
        videoView.setOnTouchListener(
                (view15, motionEvent) -> {
                    // Every event is consumed so that the detector sees the whole gesture,
                    // including the down event that flings and taps need.
                    gestureDetector.onTouchEvent(motionEvent);
                    return true;
                });

        progressBar.setProgress(0);

        showVolumeWarning();
    }

    @Override
    public void showExerciseTitle(com.melrotec.common.model.Exercise exercise) {
        titleView.setText(exercise.getTitle(getContext()));
    }

    /**
     * Animates an integer from 0 to durationMillis over durationMillis ms with an
     * accelerate-decelerate curve, so the timer fills slowly at both ends; for example, 3000 ms
     * yields values from 0 to 3000. A natural end calls presenter.onChargingEnd.
     */
    private Animator createTimerAnimator(long durationMillis) {
        ValueAnimator timerAnimator = ValueAnimator.ofInt(0, (int) durationMillis);
        timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timerView.setProgress((int)animation.getAnimatedValue());
            }
        });
        timerAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                presenter.onChargingEnd();
            }

            private void stopAnimation(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Remove all listeners so onAnimationEnd does not fire after a cancel
                stopAnimation(animation);
            }
        });
        timerAnimator.setDuration(durationMillis);
        timerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return timerAnimator;
    }

    /**
     * The duration is treated as milliseconds. The new animator is stored in animator, where
     * cancelAnimations and the tap checks read it.
     */
    @Override
    public void startChargingAnimation(int duration) {
        timerView.setText(presenter.getTimerText());
        long durationMillis = duration;
        timerView.setDuration(durationMillis);
        timerView.setState(TimerView.State.CHARGING);
        animator = createTimerAnimator(durationMillis);
        animator.start();
    }

    /**
     * Reached from the interstitial's close as well, possibly after detaching, hence the activity
     * check. Finishing the activity means back does not lead into the ended workout.
     */
    @Override
    public void showCongratulation(int finishDuration, boolean isTtsEnabled) {
        if (getActivity() == null) {
            // Not attached to an activity
            return;
        }
        Intent intent = new Intent(getActivity(), CongratulationActivity.class);
        intent.putExtra("exercise_set", exerciseSet);
        intent.putExtra("custom_workout", customWorkout);
        intent.putExtra("challenge", challenge);
        intent.putExtra("challenge_day", challengeDay);
        intent.putExtra("duration", finishDuration);
        intent.putExtra("tts_enabled", isTtsEnabled);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void setProgressMax(int max) {
        progressBar.setMax(max);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.workout, menu);
    }

    /**
     * Other request codes are ignored. CHECK_VOICE_DATA_PASS starts the engine, and any other
     * result offers the install.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TTS_CHECK_FOR_INIT) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                initTextToSpeech();
            } else {
                promptTtsInstall();
            }
        }
    }

    /**
     * The id is used as a raw resource id in an android.resource URI. reset puts the player back
     * to idle so a new source can be set, and prepareAsync then leads to onPrepared, which starts
     * playback. If an IOException occurs it is logged and no video plays.
     */
    @Override
    public void playVideo(int videoId) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.reset();
        try {
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoId);
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProgress(int progress, String remaining) {
        remainingView.setText(remaining);
        progressBar.setProgress(progress);
    }

    /**
     * In EXERCISE the halfway hint shows only when the presenter reports a change-sides duration
     * above zero. INVISIBLE hides the label but keeps its space in the layout.
     */
    @Override
    public void showState(WorkoutPresenter.State state) {
        switch (state) {
            case GET_READY:
                stateView.setVisibility(View.VISIBLE);
                stateView.setText(R.string.state_get_ready);
                break;
            case EXERCISE:
                if (presenter.getChangeSidesDuration() > 0) {
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setText(R.string.state_change_sides_halfway);
                } else {
                    stateView.setVisibility(View.INVISIBLE);
                }
                break;
            case CHANGE_SIDES:
                stateView.setVisibility(View.VISIBLE);
                stateView.setText(R.string.state_change_sides);
                break;
            default:
                stateView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTimerRemaining(int currentSecond) {
        timerView.setRemaining(currentSecond);
    }

    /**
     * Logs only the exercise title, in the device's language through getTitle.
     */
    @Override
    public void logExerciseStart(com.melrotec.common.model.Exercise e) {
        Bundle bundle = new Bundle();
        bundle.putString("exercise_title", e.getTitle(getContext()));
        firebaseAnalytics.logEvent("start_exercise", bundle);
    }

    @Override
    public void setOverlayVisible(boolean isVisible) {
        overlayView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The info listener and onPrepared later set the scale back to 1.
     */
    @Override
    public void setVideoScaleX(float scaleX) {
        videoView.setScaleX(scaleX);
    }

    private void setTtsLanguage(Locale locale) {
        // Only an available result (LANG_AVAILABLE or a closer country match) switches the
        // language; other results leave the current language in place.
        if (textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
            try {
                textToSpeech.setLanguage(locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speaks a prompt to get ready for the exercise, in the device language when the engine has it
     * and in English otherwise.
     */
    @Override
    public void speakGetReady(com.melrotec.common.model.Exercise e, boolean flushQueue) {
        if (textToSpeech == null) {
            return;
        }

        String text;
        Locale deviceLocale = AppUtils.getLocale(getContext());
        if (textToSpeech.isLanguageAvailable(deviceLocale) >= TextToSpeech.LANG_AVAILABLE) {
            text = getString(R.string.tts_get_ready_for);
        } else {
            // Localized language is not available. Use English.
            deviceLocale = Locale.ENGLISH;
            text = AppUtils.getEnglishString(getContext(), R.string.tts_get_ready_for);
        } // END OF GET LOCALIZED TEXT

        // A reference comparison: it is true after the fallback above assigns Locale.ENGLISH, or
        // when getLocale returns that same constant. English is then spoken as one sentence that
        // includes the title.
        if (deviceLocale == Locale.ENGLISH) {
            setTtsLanguage(Locale.ENGLISH);
            text = AppUtils.getEnglishString(getContext(), R.string.tts_get_ready_for_x, e.getTitle(getContext()));
            textToSpeech.speak(
                    text,
                    flushQueue ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD,
                    null
            );
        } else {
            // "Get Ready"
            setTtsLanguage(deviceLocale);
            // The localized prompt is spoken alone, and the title follows as a separate utterance
            // in English.
            textToSpeech.speak(
                    text,
                    flushQueue ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD,
                    null
            );
            // Exercise Title
            setTtsLanguage(Locale.ENGLISH);
            // The title is always queued with QUEUE_ADD, so it follows the prompt instead of
            // cutting it off.
            textToSpeech.speak(
                    e.getTitle(getContext()),
                    TextToSpeech.QUEUE_ADD,
                    null
            );
        }
    }

    /**
     * Uses the device language and the localized string when the engine has that language;
     * otherwise it switches to English and the English string.
     */
    @Override
    public void speak(int textId, boolean flushQueue) {
        String text;

        if (textToSpeech == null) {
            return;
        }

        Locale locale = AppUtils.getLocale(getContext());
        if (textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
            setTtsLanguage(locale);
            text = getString(textId);

        } else {
            // Localized language is not available. Use English.
            setTtsLanguage(Locale.ENGLISH);
            text = AppUtils.getEnglishString(getContext(), textId);
        } // END OF GET LOCALIZED TEXT

        textToSpeech.speak(text,
                flushQueue ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD,
                null);
    }

    /**
     * A primary category above zero is read as a string resource id; zero or less is logged as
     * null.
     */
    @Override
    public void logExerciseSkip(com.melrotec.common.model.Exercise e) {
        Bundle bundle = new Bundle();
        bundle.putString("workout_title", workoutTitle());
        bundle.putInt("workout_duration", duration);
        bundle.putString("exercise_title", e.getTitle(getContext()));
        bundle.putString("category_primary", e.getPrimaryCategory() > 0 ? getString(e.getPrimaryCategory()) : null);
        bundle.putInt("exercise_sexyness", e.getSexyness());
        firebaseAnalytics.logEvent("skip_exercise", bundle);
    }

    @Override
    public void scheduleCountdownSound(long delayMillis) {
        // The same Runnable instance is posted each time, so cancelCountdownSound and onStop can
        // remove it.
        handler.postDelayed(countdownSoundRunnable, delayMillis);
    }

}
