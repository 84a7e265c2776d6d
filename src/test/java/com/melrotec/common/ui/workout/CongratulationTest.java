/*
 * Robolectric tests for the screen shown after a workout, driven by intents that carry the extras
 * the workout hands over. Each test builds CongratulationActivity through open, which runs pending
 * main-thread work and then waits for the background insert. The test then checks the views, the
 * rows in workout_records, stored preferences, spoken text, dialogs and started activities. start
 * empties workout_records and stores an 80 kg weight before every test, so the exact record
 * strings and calorie figures compare the same each time. records must only be read after open
 * returns, because the row is written off the main thread.
 */
package com.melrotec.common.ui.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.examplestudio.crosssell.CrossSellServer;
import com.google.android.material.navigation.NavigationView;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.common.ui.time.TimePickerActivity;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.AppHost;
import com.melrotec.fitness.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import data.local.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class CongratulationTest {

    /**
     * The app's AppDatabase singleton, which the tests use to look up exercise sets, challenges,
     * generated workouts and the user id that expected values are built from.
     */
    private AppDatabase catalogue;
    /**
     * Read back to check the skill levels and challenge progress that the screen writes.
     */
    private AppPreferences preferences;
    /**
     * Writable handle on DatabaseHelper's database, used by start to empty workout_records and by
     * records to read it back.
     */
    private SQLiteDatabase db;

    @Before
    public void start() throws Exception {
        AppHost.install();
        catalogue = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Without this delete, rows left by earlier tests would break the exact string comparisons
        // made on records().
        db.delete("workout_records", null, null);
        // The weight is stored as the string "80" and is the 80 kg in both calorie expectations.
        // commit writes synchronously, so the value is already stored when the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("weight", "80").commit();
    }

    /**
     * The tall h2000dp screen keeps enough rows laid out that findViewHolderForAdapterPosition(1)
     * returns a holder, both in the set list and in the calendar.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void afterAWorkoutShowsItAndSavesItOnceForTheCalendar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView sets = main.findViewById(R.id.recycler_view);
        // Row 1 of the set list is the same set as catalogue.getExerciseSets().get(1), which the
        // assertions below compare against.
        sets.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity picker = Robolectric.buildActivity(TimePickerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        picker.findViewById(R.id.btn_start).performClick();
        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ((WorkoutFragment) workout.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .showCongratulation(5, false);
        // This intent is kept so the screen can be rebuilt from the same extras after the
        // saved-state round trip.
        Intent intent = shadowOf(workout).getNextStartedActivity();
        ActivityController<CongratulationActivity> congrats = open(intent);

        ExerciseSet abs = catalogue.getExerciseSets().get(1);
        Activity screen = congrats.get();
        ImageView image = screen.findViewById(R.id.image);
        // getCreatedFromResId shows that the drawable was inflated from the set's image resource.
        assertEquals(abs.getImageRes(), shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(abs.getTitleRes()), text(screen, R.id.set_title));
        assertEquals("5 min", text(screen, R.id.duration));
        // 80 kg x 0.14 x 5 min x 0.8 = 44.8, cut to 44
        assertEquals("44 kcal", text(screen, R.id.calories));
        // A single row holding the title resource, a null free title, the image, 5 minutes and 44
        // kcal.
        assertEquals("cat_set_abs null cat_set_abs 5 44;", records());

        // restored from its saved state, the screen does not save the workout again
        Bundle state = new Bundle();
        // The bundle filled here is passed to setup(Bundle) through open's varargs. The second
        // screen therefore goes through the restore path, and the unchanged single row shows that
        // the insert happens only on the first creation.
        congrats.saveInstanceState(state).pause().stop().destroy();
        open(intent, state);
        assertEquals("cat_set_abs null cat_set_abs 5 44;", records());

        // Later AsyncTasks then run inline on the calling thread, so the calendar's load has
        // finished by the time idle() returns and the adapter count can be checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_calendar, 0);
        idle();
        RecyclerView calendar = main.findViewById(R.id.recycler_view);
        assertEquals(2, calendar.getAdapter().getItemCount());
        // Position 1 of the calendar carries the abs title, which shows that the calendar lists
        // the row written above.
        assertEquals(main.getString(abs.getTitleRes()),
                text(calendar.findViewHolderForAdapterPosition(1).itemView, R.id.title));
    }

    @Test
    public void aCustomWorkoutIsSavedUnderItsTitleAtTheFactorOne() throws Exception {
        CustomWorkout custom = new CustomWorkout();
        custom.title = "Morning";
        // This intent has no set, no challenge and day 0, so the title and the record come only
        // from the custom_workout extra.
        Activity screen = open(intent(null, null, 0).putExtra("custom_workout", custom)).get();
        assertEquals("Morning", text(screen, R.id.set_title));
        // 56 kcal = 80 kg x 0.14 x 5 min x 1, against the factor 0.8 that gives 44 for the abs
        // set.
        assertEquals(" Morning wsetimg_custom 5 56;", records());
    }

    @Test
    public void ratingSetsTheSkillFromTheLevelAtTheStartAndTheNextWorkoutFollows() throws Exception {
        ExerciseSet set = catalogue.getExerciseSets().get(0);
        // Baseline duration of the first generated exercise for 300 seconds at the starting skill
        // level, compared after the rating.
        int before = catalogue.generate(set, 300, false).get(0).getDuration();
        Activity screen = open(intent(set, null, 0)).get();
        DifficultyRatingView rating = screen.findViewById(R.id.difficulty_rating);

        // Each rating is applied to the level the screen started with, not to the level left by
        // the previous click. Children 0, 2 and 4 give 3+2=5, 3+0=3 and 3-2=1.
        rating.getChildAt(0).performClick(); // too easy: 3 + 2
        assertEquals(5, preferences.getSkillLevel(set.getSkill()));
        // The generator reads the raised skill level, so the next 300-second workout gives its
        // first exercise a longer duration.
        assertTrue(catalogue.generate(set, 300, false).get(0).getDuration() > before);
        assertEquals(screen.getString(R.string.difficulty_msg_harder), snackbar(screen));
        rating.getChildAt(4).performClick(); // too hard: 3 - 2, not 5 - 2
        assertEquals(1, preferences.getSkillLevel(set.getSkill()));
        assertEquals(screen.getString(R.string.difficulty_msg_easier), snackbar(screen));
        rating.getChildAt(2).performClick();
        assertEquals(3, preferences.getSkillLevel(set.getSkill()));
        assertEquals(screen.getString(R.string.difficulty_msg_same), snackbar(screen));
    }

    @Test
    public void speaksSharesAndCloses() throws Exception {
        ExerciseSet set = catalogue.getExerciseSets().get(0);
        // With tts_enabled the screen creates a TextToSpeech. The test fires its init callback
        // itself through the shadow's stored listener, and only then checks the spoken text.
        Activity screen = open(intent(set, null, 0).putExtra("tts_enabled", true)).get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(screen.getString(R.string.tts_congrats), shadowOf(tts).getLastSpokenText());

        screen.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the prefix is checked: the minutes come from the intent's duration of 5, and the
        // set title comes from its resource.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "I just completed 5 minutes of " + screen.getString(set.getTitleRes())));
        screen.findViewById(R.id.btn_menu).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletSavesAndShowsTheRealMinutes() throws Exception {
        // The later putExtra("duration", 20) replaces the 5 put by intent(), so both the screen
        // and the record must use 20.
        Activity screen = open(intent(catalogue.getExerciseSets().get(0), null, 0).putExtra("duration", 20)).get();
        assertEquals("20 min", text(screen, R.id.duration));
        // The spaces around 20 make it match the duration column, which is followed by the calorie
        // column in the records() format.
        assertTrue(records().contains(" 20 "));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void speaksInTheDevicesLanguageWhereTheEngineHasItsCountry() throws Exception {
        // The engine reports German for Germany as available, so under the de-rDE configuration
        // the voice is expected to switch to Locale.GERMANY.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        open(intent(catalogue.getExerciseSets().get(0), null, 0).putExtra("tts_enabled", true));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.GERMANY, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void aChallengeDayMovesTheProgressOnlyWhenItIsTheNextDay() throws Exception {
        Challenge challenge = catalogue.getChallenges().get(0);
        // With stored progress 2, only day 3 counts as the next day.
        preferences.setChallengeProgress(challenge.id, 2);
        Activity screen = open(intent(null, challenge, 3)).get();
        assertEquals(3, preferences.getChallengeProgress(challenge.id));
        // The title joins the challenge's string resource, an en dash and the day number.
        assertEquals(screen.getString(challenge.title) + " – Day 3", text(screen, R.id.set_title));
        // Repeating day 3, skipping ahead to day 5 or going back to day 2 all leave the progress
        // at 3. Only day 4, which follows 3, moves it to 4.
        for (int day : new int[]{3, 5, 2}) {
            open(intent(null, challenge, day));
            assertEquals(3, preferences.getChallengeProgress(challenge.id));
        }
        open(intent(null, challenge, 4));
        assertEquals(4, preferences.getChallengeProgress(challenge.id));
    }

    @Test
    public void theReviewPromptComesOnceAtTheThirdWorkoutAndOpensTheStore() throws Exception {
        // Each open of this intent records one finished workout, so the third open is the third
        // workout.
        Intent intent = intent(catalogue.getExerciseSets().get(0), null, 0);
        open(intent);
        open(intent);
        assertNull(ShadowDialog.getLatestDialog());
        Activity screen = open(intent).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String store = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(store, store.startsWith("market://details?id=com.melrotec.fitness&referrer="));
        assertTrue(store.contains(catalogue.getUserId()));
        // reset clears the latest dialog, so the null check below only sees what the fourth open
        // shows.
        ShadowDialog.reset();
        open(intent);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePagerStaysEmptyOnFailureAndShowsTheServersAppsOnTheNextStart() throws Exception {
        CrossSellServer.start();
        // Binding to port 0 and closing the socket gives a local port with no listener, so the
        // proxy built on it refuses every connection.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        CountDownLatch failed = new CountDownLatch(1);
        ProxySelector direct = ProxySelector.getDefault();
        // the fetch goes through a proxy that is not there, so it fails
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", socket.getLocalPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                failed.countDown();
            }
        });
        ActivityController<CongratulationActivity> congrats = open(intent(catalogue.getExerciseSets().get(0), null, 0));
        failed.await(10, TimeUnit.SECONDS);
        // The default selector is restored here so that the fetch on the next start can reach the
        // server.
        ProxySelector.setDefault(direct);
        // The short sleep lets the failed background fetch finish before the main looper is run,
        // so the null adapter reflects the failure.
        Thread.sleep(200);
        idle();
        ViewPager pager = congrats.get().findViewById(R.id.pager);
        assertNull(pager.getAdapter());

        // Cycling through stop and start runs onStart again, which is the next start the test name
        // refers to.
        congrats.pause().stop().start().resume();
        // Polls for up to 500 x 20 ms = 10 seconds, running the main looper each time, until the
        // fetched adapter is set.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // three apps (not this one) and the social page, readable on the dark banner
        assertEquals(4, pager.getAdapter().getCount());
        TextView title = pager.getChildAt(0).findViewById(R.id.congrats_app_title);
        assertEquals("Yoga Daily", title.getText().toString());
        int background = congrats.get().getColor(R.color.banner_bg);
        // 4.5 is the WCAG AA contrast minimum for normal text.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), background) >= 4.5);
        pager.getChildAt(0).performClick();
        assertTrue(shadowOf(congrats.get()).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.examplestudio.yoga&"));
        // Advancing the clock by five seconds is expected to move the pager on from page 0 to page
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
    }

    /** The extras WorkoutFragment.showCongratulation puts, for 5 minutes. */
    private static Intent intent(ExerciseSet set, Challenge challenge, int day) {
        // Null set or challenge values are still put as extras. Callers change the duration or add
        // flags with further putExtra calls on the returned intent.
        return new Intent(RuntimeEnvironment.getApplication(), CongratulationActivity.class)
                .putExtra("exercise_set", set).putExtra("challenge", challenge)
                .putExtra("challenge_day", day).putExtra("duration", 5);
    }

    /**
     * The varargs hold an optional saved-state bundle, and only the first element is used.
     */
    private static ActivityController<CongratulationActivity> open(Intent intent, Bundle... state) throws Exception {
        ActivityController<CongratulationActivity> controller = Robolectric.buildActivity(CongratulationActivity.class, intent);
        controller = state.length > 0 ? controller.setup(state[0]) : controller.setup();
        // Runs the main-thread work posted during setup before waiting on the background executor.
        idle();
        // the record is inserted on AsyncTask's serial executor: a task after it waits for it
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        return controller;
    }

    /** titleRes, title, imageRes, duration and calories of each record. */
    private String records() {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.query("workout_records", new String[]{"titleRes", "title", "imageRes", "duration", "calories"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                // getString returns null for a null column, and string concatenation prints it as
                // "null", as in the abs row's second column.
                rows.append(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + " " + c.getInt(4) + ";");
            }
        }
        return rows.toString();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view also finds views outside the content layout, such as the
        // snackbar's text.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity screen) {
        // Runs pending main-thread work so that the snackbar is attached before its text is read.
        idle();
        return text(screen, com.google.android.material.R.id.snackbar_text);
    }

    private static void idle() {
        // Runs only the tasks that are due now, without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
