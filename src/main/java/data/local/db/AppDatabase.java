/*
 * Parses a JSON catalogue into in-memory maps and lists and serves them to the app. load reads the
 * file once and turns each resource name into an id through getIdentifier; getInstance runs it
 * before returning. Exercises are parsed before sets and challenges, which refer to them by code,
 * and every getter reads the parsed collections afterwards. Challenges are kept as templates and
 * copied out on each call with progress from AppPreferences. generate builds a timed workout from
 * a set at the user's skill level, while the custom workout count and the user id come from the
 * SQLite helper and the default shared preferences.
 */
package data.local.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DatabaseUtils;

import androidx.preference.PreferenceManager;

import com.melrotec.common.database.DatabaseHelper;
import com.melrotec.common.model.Challenge;
import com.melrotec.common.model.ChallengeExercise;
import com.melrotec.common.model.Exercise;
import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.SetsRepository;
import com.melrotec.common.model.WorkoutExercise;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.fitness.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The exercise catalogue: categories, exercises, exercise sets and challenges, read once from the
 * data file res/raw/cat_catalogue.json, which names its string, drawable and raw resources by
 * entry name.
 */
public class AppDatabase implements SetsRepository {

    /** Custom workouts a user without premium may keep. */
    private static final int FREE_CUSTOM_WORKOUT_LIMIT = 1;
    /**
     * Length of a challenge in days; stored progress is scaled against it to give a percentage.
     */
    private static final int CHALLENGE_DAYS = 30;

    /**
     * Replaced whenever getInstance sees a different application context.
     */
    private static AppDatabase instance;

    private final Context context;
    /**
     * Set only after the whole file has parsed; a parse error leaves it false.
     */
    private boolean loaded;

    /**
     * Exercises by code, in file order; sets and challenges look up their exercises here.
     */
    private final Map<String, Exercise> exercises = new LinkedHashMap<>();
    /**
     * Keyed by the category's string resource id; each set holds an exercise once, even if the
     * file lists it twice.
     */
    private final Map<Integer, Set<Exercise>> exercisesByCategory = new LinkedHashMap<>();
    private final List<ExerciseSet> exerciseSets = new ArrayList<>();
    private final List<ChallengeEntry> challenges = new ArrayList<>();
    private Exercise breakExercise;
    /** The break's title; Exercise gives it out only as text. */
    private int breakTitleRes;

    /** A challenge of the file; getChallenges hands out copies with the user's progress. */
    private static class ChallengeEntry {
        Challenge challenge;
        /** Exercise and its seconds on day 1, in order. */
        final List<Exercise> exercises = new ArrayList<>();
        /**
         * Parallel to exercises: index i holds the seconds of exercise i.
         */
        final List<Integer> baseSeconds = new ArrayList<>();
    }

    private AppDatabase(Context context) {
        this.context = context;
    }

    /** One catalogue per application (a test's new application gets its own). */
    public static synchronized AppDatabase getInstance(Context context) {
        // Compares against the application context, since a caller may pass an activity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDatabase(context.getApplicationContext());
            // Loads before returning, so callers always get a parsed catalogue.
            instance.load();
        }
        return instance;
    }

    /** Loads the catalogue from its data file once; later calls do nothing. */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        try {
            JSONObject root = new JSONObject(readDataFile());

            // Every category that an exercise names must appear in this list, or the get in the
            // exercise loop returns null.
            JSONArray categories = root.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                exercisesByCategory.put(resource(categories.getString(i), "string"), new LinkedHashSet<Exercise>());
            }

            JSONArray exerciseArray = root.getJSONArray("exercises");
            for (int i = 0; i < exerciseArray.length(); i++) {
                JSONObject json = exerciseArray.getJSONObject(i);
                JSONArray exerciseCategories = json.getJSONArray("categories");
                // The first listed category is the primary one; an exercise with no category gets
                // 0.
                int primaryCategory = exerciseCategories.length() > 0
                        ? resource(exerciseCategories.getString(0), "string") : 0;
                Exercise exercise = new Exercise(json.getString("code"),
                        resource(json.getString("title"), "string"),
                        resource(json.getString("thumbnail"), "drawable"),
                        resource(json.getString("video"), "raw"),
                        primaryCategory,
                        json.getInt("sexyness"),
                        json.getInt("level"),
                        json.getBoolean("changeSides"));
                exercises.put(exercise.getCode(), exercise);
                // The exercise with code break is kept aside for getBreakExercise, which needs it
                // to exist.
                if ("break".equals(exercise.getCode())) {
                    breakExercise = exercise;
                    breakTitleRes = resource(json.getString("title"), "string");
                }
                for (int c = 0; c < exerciseCategories.length(); c++) {
                    exercisesByCategory.get(resource(exerciseCategories.getString(c), "string")).add(exercise);
                }
            }

            JSONArray sets = root.getJSONArray("sets");
            for (int i = 0; i < sets.length(); i++) {
                JSONObject json = sets.getJSONObject(i);
                List<Exercise> setExercises = new ArrayList<>();
                JSONArray codes = json.getJSONArray("exercises");
                for (int e = 0; e < codes.length(); e++) {
                    // A code missing from the exercises map adds null to the set.
                    setExercises.add(exercises.get(codes.getString(e)));
                }
                exerciseSets.add(new ExerciseSet(json.getString("code"),
                        resource(json.getString("title"), "string"),
                        resource(json.getString("image"), "drawable"),
                        json.getBoolean("premium"),
                        json.getInt("skill"),
                        (float) json.getDouble("calorieFactor"),
                        json.getBoolean("difficultyRatable"),
                        setExercises));
            }

            JSONArray challengeArray = root.getJSONArray("challenges");
            for (int i = 0; i < challengeArray.length(); i++) {
                JSONObject json = challengeArray.getJSONObject(i);
                ChallengeEntry entry = new ChallengeEntry();
                Challenge challenge = new Challenge();
                challenge.id = json.getInt("id");
                challenge.title = resource(json.getString("title"), "string");
                challenge.imageRes = resource(json.getString("image"), "drawable");
                challenge.thumbnail = resource(json.getString("thumbnail"), "drawable");
                // valueOf throws IllegalArgumentException for an unknown name, and the
                // JSONException catch below does not catch it.
                challenge.focus = Challenge.Focus.valueOf(json.getString("focus"));
                challenge.length = Challenge.Length.valueOf(json.getString("length"));
                challenge.rounds = json.getInt("rounds");
                challenge.breakDuration = json.getInt("breakDuration");
                challenge.premium = json.getBoolean("premium");
                entry.challenge = challenge;
                JSONArray challengeExercises = json.getJSONArray("exercises");
                for (int e = 0; e < challengeExercises.length(); e++) {
                    JSONObject exercise = challengeExercises.getJSONObject(e);
                    entry.exercises.add(exercises.get(exercise.getString("code")));
                    entry.baseSeconds.add(exercise.getInt("seconds"));
                }
                challenges.add(entry);
            }
        } catch (JSONException e) {
            // A missing key or a wrong type stops the load with an unchecked exception.
            throw new IllegalStateException("The catalogue's data file is broken", e);
        }
        loaded = true;
    }

    /** Category string resource -> its exercises, in the data file's order. */
    public Map<Integer, Set<Exercise>> getExercisesByCategory() {
        // Returns the map itself, not a copy, so a change made by one caller reaches every other
        // caller.
        return exercisesByCategory;
    }

    @Override
    public List<ExerciseSet> getExerciseSets() {
        return exerciseSets;
    }

    @Override
    public boolean hasChallenges() {
        return !challenges.isEmpty();
    }

    /** The challenges, with progress (percent) and date from AppPreferences. */
    public List<Challenge> getChallenges() {
        // Read anew on each call, so progress stays current without reloading the catalogue.
        AppPreferences preferences = new AppPreferences(context);
        List<Challenge> result = new ArrayList<>();
        for (ChallengeEntry entry : challenges) {
            Challenge template = entry.challenge;
            Challenge challenge = new Challenge();
            challenge.id = template.id;
            challenge.title = template.title;
            challenge.imageRes = template.imageRes;
            challenge.thumbnail = template.thumbnail;
            challenge.focus = template.focus;
            challenge.length = template.length;
            challenge.rounds = template.rounds;
            challenge.breakDuration = template.breakDuration;
            challenge.premium = template.premium;
            // Integer percent: a stored progress of 7 gives 700 / 30 = 23, and 30 gives 100.
            challenge.progress = preferences.getChallengeProgress(template.id) * 100 / CHALLENGE_DAYS;
            challenge.date = preferences.getChallengeDate(template.id);
            result.add(challenge);
        }
        return result;
    }

    /**
     * The exercises of day (1 to 30) of the challenge: each exercise's day-1 seconds plus one
     * second for every two days after the first.
     */
    public List<ChallengeExercise> getChallengeExercises(Challenge challenge, int day) {
        List<ChallengeExercise> result = new ArrayList<>();
        for (ChallengeEntry entry : challenges) {
            // Matched by id, so any copy from getChallenges works; an unknown id gives an empty
            // list.
            if (entry.challenge.id == challenge.id) {
                for (int i = 0; i < entry.exercises.size(); i++) {
                    // Integer division adds a second every other day: days 1 and 2 add 0, day 3
                    // adds 1 and day 30 adds 14, so 30 base seconds grow to 44.
                    int seconds = entry.baseSeconds.get(i) + (day - 1) / 2;
                    result.add(new ChallengeExercise(entry.exercises.get(i), seconds, 0));
                }
            }
        }
        return result;
    }

    /** A new copy of the break exercise each call (callers set its duration). */
    public Exercise getBreakExercise() {
        // A fresh object lets callers set a duration without changing the catalogue's own break
        // exercise.
        return new Exercise(breakExercise.getCode(), breakTitleRes, breakExercise.getThumbnailResId(),
                breakExercise.getVideoResId(), breakExercise.getPrimaryCategory(), breakExercise.getSexyness(),
                breakExercise.getLevel(), breakExercise.hasChangeSides());
    }

    /** The exercise of that code, or null. */
    public Exercise getExercise(String code) {
        return exercises.get(code);
    }

    /**
     * Steps whose durations add up to seconds, from the set's exercises at the user's level for
     * the set: the pool is the exercises whose level is at most the user's (the set's
     * lowest-level one when none is), taken round and round in order, shuffled first when
     * randomize is on; each step lasts 20 + 5 * level seconds, the last one
     * what is left.
     */
    public List<WorkoutExercise> generate(ExerciseSet set, int seconds, boolean randomize) {
        // The level is the user's stored level for this set's skill.
        int level = new AppPreferences(context).getSkillLevel(set.getSkill());
        List<Exercise> pool = new ArrayList<>();
        Exercise easiest = null;
        for (Exercise exercise : set.getExercises()) {
            if (exercise.getLevel() <= level) {
                pool.add(exercise);
            }
            // Tracks the first exercise of the lowest level, the fallback for a user who is below
            // every exercise.
            if (easiest == null || exercise.getLevel() < easiest.getLevel()) {
                easiest = exercise;
            }
        }
        if (pool.isEmpty()) {
            pool.add(easiest);
        }
        if (randomize) {
            // Shuffles only the pool copy; the set's own list keeps its order.
            Collections.shuffle(pool);
        }

        // Level 2 gives 30-second steps: 100 seconds become 30, 30, 30 and 10, taking A, B, A, B
        // from a pool of two.
        int stepLength = 20 + 5 * level;
        ArrayList<WorkoutExercise> steps = new ArrayList<>();
        int left = seconds;
        // Zero or negative seconds give no steps.
        for (int i = 0; left > 0; i++) {
            int duration = Math.min(stepLength, left);
            steps.add(new WorkoutExercise(pool.get(i % pool.size()), duration, 0));
            left -= duration;
        }
        return steps;
    }

    /** True when some set has more than one exercise to reorder. */
    public boolean canRandomize() {
        for (ExerciseSet set : exerciseSets) {
            if (set.getExercises().size() > 1) {
                return true;
            }
        }
        return false;
    }

    public int getCustomWorkoutCount() {
        // Counts the rows of the custom_workouts table through the shared SQLite helper.
        return (int) DatabaseUtils.queryNumEntries(
                DatabaseHelper.getInstance(context).getReadableDatabase(), "custom_workouts");
    }

    public int getFreeCustomWorkoutLimit() {
        return FREE_CUSTOM_WORKOUT_LIMIT;
    }

    /** A random id, made on first use and kept. */
    public String getUserId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = preferences.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // The id is stored under user_id; apply writes in the background, but the id is
            // returned at once.
            preferences.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    private int resource(String name, String type) {
        // getIdentifier returns 0 for a name that has no resource of that type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private String readDataFile() {
        Resources resources = context.getResources();
        // try-with-resources closes the stream on every path; the file is read whole in 4 KB
        // chunks and decoded as UTF-8.
        try (InputStream in = resources.openRawResource(R.raw.cat_catalogue)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("The catalogue's data file cannot be read", e);
        }
    }
}
