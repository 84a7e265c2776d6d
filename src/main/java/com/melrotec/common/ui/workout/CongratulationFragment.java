/*
 * Shows the summary screen after a finished workout, which arrives in the fragment arguments as an
 * exercise set, a custom workout or a challenge day. onCreate reads those arguments and logs the
 * finish. Only on a first creation with a positive duration does it also store a workout record in
 * the background, advance challenge progress and possibly show a review prompt. onViewCreated
 * fills in image, title, calories and minutes, and wires up sharing and the difficulty rating,
 * which rewrites the stored skill level starting from the level captured in onCreate. A
 * cross-promotion list is fetched over the network, kept by the retained instance, and shown in a
 * pager that advances itself every five seconds.
 */
package com.melrotec.common.ui.workout;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.CrossSellApp;
import com.melrotec.common.model.CustomWorkout;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.util.AppUtils;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.common.util.ReviewPrompt;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CongratulationFragment extends Fragment {
    private ExerciseSet exerciseSet;
    private CustomWorkout customWorkout;
    private Challenge challenge;
    private int challengeDay;

    /**
     * Read only to tag analytics events with the user's premium state.
     */
    private PremiumManager premiumStatus;
    private int duration;
    private ViewPager pager;
    private CircleIndicator indicator;
    private CrossSellAdapter adapter;
    /**
     * Skill level of the set as stored before any rating on this screen; it is saved across
     * recreation so that each rating starts from it.
     */
    private int skill;
    private AppPreferences preferences;
    private DatabaseHelper database;
    private boolean ttsEnabled;
    private TextToSpeech tts;
    private FirebaseAnalytics analytics;
    private ReviewPrompt reviewPrompt;
    /**
     * Cross-promotion entries; empty until a fetch succeeds, and replaced from the network
     * callback in loadApps.
     */
    private List<CrossSellApp> apps = new ArrayList<>();
    /**
     * Last rating chosen, kept so a rebuilt view can show it again and saved with the instance
     * state.
     */
    private int difficultyRating;
    private AppDatabase appDatabase;

    /**
     * Moves the pager one page forward and wraps to the first, so with 3 pages page 2 goes to page
     * 0. It is posted from showApps and after each page change.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (pager != null) {
                int position = (pager.getCurrentItem() + 1) % adapter.getCount();
                pager.setCurrentItem(position, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }

        // Keeps this instance, with its fields and fetched apps, across configuration changes
        // instead of creating a new one.
        setRetainInstance(true);

        exerciseSet = (ExerciseSet) getArguments().getSerializable("exercise_set");
        customWorkout = (CustomWorkout) getArguments().getSerializable("custom_workout");
        duration = getArguments().getInt("duration");
        ttsEnabled = getArguments().getBoolean("tts_enabled");
        challenge = (Challenge) getArguments().getSerializable("challenge");
        challengeDay = getArguments().getInt("challenge_day");

        // At least one workout source is needed for titles, images and records; with none the
        // screen closes.
        if (exerciseSet == null && customWorkout == null && challenge == null) {
            getActivity().finish();
            return;
        }

        if (ttsEnabled) {
            initTextToSpeech();
        }

        analytics = FirebaseAnalytics.getInstance(getContext());
        database = DatabaseHelper.getInstance(getContext());
        premiumStatus = new PremiumManager(getContext());
        preferences = new AppPreferences(getContext());
        appDatabase = AppDatabase.getInstance(getContext());
        if (exerciseSet != null) {
            // skill is read only for exercise sets, since only they can be rated.
            skill = preferences.getSkillLevel(exerciseSet.getSkill());
        }
        // A recreated screen keeps the level from before any rating, and the rating shown.
        if (savedInstanceState != null) {
            skill = savedInstanceState.getInt("skill");
            difficultyRating = savedInstanceState.getInt("difficulty_rating");
        }
        // Logging and counting the finished workout run on every onCreate, unlike the record save
        // below.
        logWorkoutFinished();

        new AppPreferences(getContext()).recordFinishedWorkout();

        // save record only for a positive duration
        // and when not restoring the state
        if (duration > 0 && savedInstanceState == null) {
            // Record and challenge progress both use the arguments read above; skipping them on
            // restore keeps the same workout from being stored twice.
            saveWorkoutRecord(exerciseSet, customWorkout, challenge, challengeDay, duration);

            if (challenge != null) {
                updateChallengeProgress(challenge, challengeDay);
            }

            // The prompt is offered only when preferences allow it; its callback then records the
            // workout name, duration and user id.
            if (preferences.shouldShowReviewPrompt()) {
                reviewPrompt = new ReviewPrompt();
                // The callback reads duration when it runs.
                reviewPrompt.setCallback(() -> reviewPrompt.recordWorkout(getWorkoutName(), duration, appDatabase.getUserId()));
                reviewPrompt.show(getActivity());
            }
        }
    }

    /**
     * Advances the stored progress only when the finished day directly follows it. With 3 stored,
     * day 4 gives 4, while replaying day 2 or jumping to day 6 leaves 3.
     */
    private void updateChallengeProgress(Challenge challenge, int progress) {
        int challengeId = challenge.id;
        int oldProgress = preferences.getChallengeProgress(challengeId);
        if (oldProgress == progress - 1) {
            preferences.setChallengeProgress(challengeId, progress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_congratulation, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        ImageView imageView = root.findViewById(R.id.image);
        TextView congrats = root.findViewById(R.id.congrats);
        TextView subtitle = root.findViewById(R.id.set_title);
        TextView calories = root.findViewById(R.id.calories);
        // This local TextView hides the duration field, which is why this.duration is used below.
        TextView duration = root.findViewById(R.id.duration);
        View banner = root.findViewById(R.id.banner);
        pager = root.findViewById(R.id.pager);
        indicator = root.findViewById(R.id.indicator);
        DifficultyRatingView difficultyRatingView = root.findViewById(R.id.difficulty_rating);

        // setup image and text
        if (exerciseSet != null) {
            imageView.setImageResource(exerciseSet.getImageRes());
            subtitle.setText(exerciseSet.getTitleRes());
        } else if (customWorkout != null) {
            imageView.setImageResource(R.drawable.wsetimg_custom);
            subtitle.setText(customWorkout.title);
        } else if (challenge != null) {
            imageView.setImageResource(challenge.imageRes);
            String challengeTitle = getString(challenge.title);
            String dayTitle = getString(R.string.day_x, challengeDay);
            subtitle.setText(challengeTitle + " – " + dayTitle);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen height in density-independent units. 1280 pixels at density 2 is 640, which keeps
        // the congrats text; 600 pixels at density 2 is 300, which hides it.
        float screenHeight = displayMetrics.heightPixels / displayMetrics.density;
        // hide congrats on small screens
        if (congrats != null) {
            congrats.setVisibility(screenHeight >= 360 ? View.VISIBLE : View.GONE);
        }
        calories.setText(getString(R.string.x_calories, estimateCalories()));
        duration.setText(getString(R.string.x_minutes, this.duration));

        // setup buttons
        Button btnMenu = root.findViewById(R.id.btn_menu);
        Button btnShare = root.findViewById(R.id.btn_share);
        // These views are null-checked so a layout without them still works; the menu button
        // simply closes the screen.
        if (btnMenu != null) {
            btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareWorkout();
                }
            });
        }

        // setup difficulty rating
        if (difficultyRatingView != null) {
            difficultyRatingView.setRating(difficultyRating);
            // Rating is shown only for exercise sets that allow it, which is why
            // submitDifficultyRating can use exerciseSet directly.
            boolean showDifficulty = this.exerciseSet != null
                    && this.exerciseSet.isDifficultyRatable();
            difficultyRatingView.setVisibility(showDifficulty ? View.VISIBLE : View.GONE);
            difficultyRatingView.setOnRatingChangeListener(rating -> {
                // Storing the rating lets onSaveInstanceState and a rebuilt view show it again.
                difficultyRating = rating;
                submitDifficultyRating(rating);
            });
        }

        // setup apps cross-promotion
        if (pager != null) {
            adapter = new CrossSellAdapter();
            adapter.setListener(new CrossSellAdapter.CrossSellListener() {
                @Override
                public void onAppClick(CrossSellApp app) {
                    // An app click logs its title and opens its store page with a referrer.
                    logCrossSellClick(app);
                    openPlayStore(app.packageName);
                }

                @Override
                public void onTwitterClick() {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio"));
                    startActivity(browse);
                    logSocialClick("Twitter");
                }

                @Override
                public void onFacebookClick() {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio/"));
                    startActivity(browse);
                    logSocialClick("Facebook");
                }

                @Override
                public void onInstagramClick() {
                    String url = "https://www.instagram.com/examplestudio/";
                    // Opens the profile in the installed app when possible, otherwise in a
                    // browser.
                    Intent browse = buildInstagramIntent(getContext().getPackageManager(), url);
                    startActivity(browse);
                    logSocialClick("Instagram");
                }
            });
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // reset the timer when user changes the page
                    scheduleAutoScroll();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // banner
        if (banner != null) {
            // The banner appears only on phones held in portrait.
            int orientation = getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            banner.setVisibility(!AppUtils.isTablet() && !isLandscape ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty list triggers a fetch, while a list kept by the retained instance is shown
        // again without fetching. A failed or empty fetch leaves the list empty, so the next start
        // tries again.
        if (apps.size() == 0) {
            loadApps();
        } else {
            showApps();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the speech engine and any pending auto-scroll so neither outlives the fragment;
        // shutdown errors are only logged.
        if (tts != null) {
            try {
                tts.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pager != null) {
            pager.removeCallbacks(autoScrollTask);
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only skill and rating are saved, because the workout fields come back from the
        // arguments.
        outState.putInt("skill", skill);
        outState.putInt("difficulty_rating", difficultyRating);
    }

    /**
     * Multiplies the stored weight by 0.14, the minutes and the set's calorie factor (1 for custom
     * workouts and challenges), then truncates. Weight 70, 20 minutes and factor 1 give 196. The
     * same value is shown and stored in the record.
     */
    private int estimateCalories() {
        float weight = AppPreferences.getWeight(getContext());
        float calorieFactor = 1f;
        if (exerciseSet != null) {
            calorieFactor = exerciseSet.getCalorieFactor();
        }

        double avgFactor = 0.14;
        return (int) (weight * avgFactor * duration * calorieFactor);
    }

    /**
     * Title for analytics: English strings for sets and challenges and a fixed label for custom
     * workouts, so events group the same in every language.
     */
    private String getWorkoutTitle() {
        if (customWorkout != null) return "Custom Workout";
        if (exerciseSet != null) return AppUtils.getEnglishString(getContext(), exerciseSet.getTitleRes());
        if (challenge != null) return AppUtils.getEnglishString(getContext(), challenge.title);
        return null;
    }

    /**
     * Name in the current language, or the user's own title for custom workouts; sharing and the
     * review prompt use it.
     */
    private String getWorkoutName() {
        if (customWorkout != null) {
            return customWorkout.title;
        }
        if (exerciseSet != null) {
            return getResources().getString(exerciseSet.getTitleRes());
        }
        if (challenge != null) {
            return getResources().getString(challenge.title);
        }
        return null;
    }

    private void initTextToSpeech() {
        // The engine starts asynchronously, so speaking happens only in onInit after a successful
        // start.
        tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && tts != null) {
                    Locale loc = AppUtils.getLocale(getContext());
                    String text;
                    // A language the engine lacks (a result below LANG_AVAILABLE) falls back to the
                    // English locale and text.
                    if (tts.isLanguageAvailable(loc) >= TextToSpeech.LANG_AVAILABLE) {
                        text = getString(R.string.tts_congrats);
                    } else {
                        loc = Locale.ENGLISH;
                        text = AppUtils.getEnglishString(getContext(), R.string.tts_congrats);
                    }

                    try {
                        // A failure to set the language is logged, and the text is still spoken.
                        tts.setLanguage(loc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // QUEUE_ADD appends the message after anything already queued instead of
                    // cutting it off.
                    tts.speak(text, TextToSpeech.QUEUE_ADD, null);
                }
            }
        });
    }

    /**
     * Sends the English title, minutes and premium state. The title is null only with no workout
     * source, and onCreate returns before this in that case.
     */
    private void logWorkoutFinished() {
        Bundle bundle = new Bundle();
        bundle.putString("workout_title", getWorkoutTitle());
        bundle.putInt("workout_duration", duration);
        bundle.putBoolean("premium", premiumStatus.isPremium());
        analytics.logEvent("finish_workout", bundle);
    }

    private void logCrossSellClick(CrossSellApp app) {
        Bundle bundle = new Bundle();
        bundle.putString("title", app.title);
        bundle.putBoolean("premium", premiumStatus.isPremium());
        analytics.logEvent("click_cross_sell", bundle);
    }

    private void logSocialClick(String network) {
        Bundle bundle = new Bundle();
        bundle.putString("network", network);
        bundle.putBoolean("premium", premiumStatus.isPremium());
        analytics.logEvent("click_social_icon", bundle);
    }

    /**
     * Runs on the main thread, either from onStart or posted by loadApps, and does nothing when
     * the layout has no pager.
     */
    private void showApps() {
        if (pager != null) {
            adapter.setItems(apps);
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);

            // slide to next page after 5 seconds
            scheduleAutoScroll();
        }
    }

    private void shareWorkout() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String set = getWorkoutName();
        String appName = getString(R.string.app_name);
        String body = "I just completed " + duration + " minutes of " + set + " Workout"
                + " with " + appName
                + " by @ExampleStudio"
                + " " + getWebsiteUrl();
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Workout Summary");
        FirebaseAnalytics.getInstance(getContext())
                .logEvent("share", bundle);
    }

    /**
     * Removing before posting keeps at most one step pending, so each page change restarts the
     * full five-second wait.
     */
    private void scheduleAutoScroll() {
        pager.removeCallbacks(autoScrollTask);
        pager.postDelayed(autoScrollTask, 5000);
    }

    private void loadApps() {
        OkHttpClient client = new OkHttpClient();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url("https://examplestudio.example/api/apps_v2.json");
        okhttp3.Request request = builder.build();
        // enqueue runs the request off the main thread and its callbacks run there too, so the UI
        // is touched only through pager.post.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // If the fragment is detached or has no pager, the body is not read and the
                // response is closed to release the connection.
                if (getContext() == null || pager == null) {
                    response.close();
                    return;
                }

                String json = response.body().string();
                apps = parseApps(json);

                pager.post(() -> showApps());
            }
        });
    }

    /**
     * Builds entries from the apps array, each needing title, subtitle, icon and packageName
     * strings. A malformed entry throws JSONException, which stops parsing and returns the entries
     * collected so far; a missing array returns an empty list.
     */
    private List<CrossSellApp> parseApps(String json) {
        List<CrossSellApp> apps = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray apiData = root.getJSONArray("apps");
            for (int i = 0; i < apiData.length(); i++) {
                CrossSellApp app = new CrossSellApp();
                JSONObject data = apiData.getJSONObject(i);
                app.title = data.getString("title");
                app.subtitle = data.getString("subtitle");
                app.icon = data.getString("icon");
                app.packageName = data.getString("packageName");

                // avoid adding current package
                if (!app.packageName.equals(getContext().getPackageName())) {
                    apps.add(app);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apps;
    }

    private void openPlayStore(String packageName) {
        String codename = getString(R.string.app_codename);
        // The referrer value is already percent-encoded, so its inner separators stay inside the
        // single referrer parameter instead of starting new query parameters.
        String referrer = "utm_source%3Dexamplestudio%26"
                + "utm_medium%3D" + codename + "%26"
                + "utm_campaign%3Dcongrats";
        Uri uri = Uri.parse("https://play.google.com/store/apps/details"
                + "?id=" + packageName
                + "&referrer=" + referrer);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Strips a trailing slash and takes the last path segment as the profile id, so a URL ending
     * in /name/ gives name, then targets the installed app's profile link. If getPackageInfo
     * throws NameNotFoundException, the app is absent and the plain URL opens with any handler.
     */
    public static Intent buildInstagramIntent(PackageManager pm, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (pm.getPackageInfo("com.instagram.android", 0) != null) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }

                final String id = url.substring(url.lastIndexOf("/") + 1);

                intent.setData(Uri.parse("http://instagram.com/_u/" + id));
                intent.setPackage("com.instagram.android");
                return intent;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Stores resource entry names rather than numeric ids, which can change between builds. Custom
     * workouts have no title resource, so they store an empty titleRes plus their own title.
     */
    private void saveWorkoutRecord(ExerciseSet exerciseSet, CustomWorkout customWorkout, Challenge challenge,
                                   int challengeDay,
                                   int duration) {
        ContentValues values = new ContentValues();
        // datetime holds milliseconds since the epoch at the moment of saving.
        values.put("datetime", new Date().getTime());

        if (exerciseSet != null) {
            values.put("titleRes", getResources().getResourceEntryName(exerciseSet.getTitleRes()));
            values.put("imageRes", getResources().getResourceEntryName(exerciseSet.getImageRes()));
        } else if (customWorkout != null) {
            values.put("titleRes", "");  // no resource for custom workout
            values.put("title", customWorkout.title);
            values.put("imageRes", getResources().getResourceEntryName(R.drawable.wsetimg_custom));
        } else if (challenge != null) {
            values.put("titleRes", getResources().getResourceEntryName(challenge.title));
            values.put("imageRes", getResources().getResourceEntryName(challenge.imageRes));
        }

        values.put("duration", duration);
        values.put("calories", estimateCalories());

        // save to database in background
        AsyncTask.execute(() -> {
            // Runs on the AsyncTask executor after values was filled on the calling thread; insert
            // returns -1 when the row could not be added.
            SQLiteDatabase db = database.getWritableDatabase();
            long rowId = db.insert("workout_records", null, values);
            Log.d("CongratulationsFragment", "workout record inserted: " + rowId);
        });
    }

    private void submitDifficultyRating(int rating) {
        // Maps the rating to a skill change: 3 gives 0, 1 gives 2 and 4 gives -1.
        int difficulty = -rating + 3;
        // Restores the level captured in onCreate first, so repeated ratings each adjust from that level
        // instead of compounding.
        preferences.setSkillLevel(exerciseSet.getSkill(), skill);
        int newLevel = preferences.updateSkillLevel(exerciseSet.getSkill(), difficulty);

        int resId = R.string.difficulty_msg_same;
        // A negative change shows the easier message and a positive one the harder message; zero
        // keeps the default same message.
        if (difficulty < 0) {
            resId = R.string.difficulty_msg_easier;
        }
        if (difficulty > 0) {
            resId = R.string.difficulty_msg_harder;
        }

        Snackbar snackbar = Snackbar.make(getView(), resId, Snackbar.LENGTH_LONG);
        snackbar.show();

        Bundle bundle = new Bundle();
        bundle.putInt("rating", difficulty);
        // Logs the level before this rating and the level after it.
        bundle.putInt("original_skill", skill);
        bundle.putInt("updated_skill", newLevel);
        analytics.logEvent("rate_difficulty", bundle);
    }

    private String getWebsiteUrl() {
        return "https://examplestudio.example";
    }
}
