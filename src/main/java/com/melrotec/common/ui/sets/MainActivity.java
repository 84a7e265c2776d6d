/*
 * Runs the app's navigation drawer shell. Each menu id maps to a fragment class through
 * fragmentClassFor and to a title through titleFor, and showFragment swaps that fragment into the
 * content container. selectedItem is the shared state. It comes from saved state or the
 * "selected_item" extra in onCreate and onNewIntent, is saved in onSaveInstanceState, changes with
 * drawer picks, and goes back to the dashboard through back navigation and showDashboard. A
 * PremiumManager listener updates the challenges menu item and the dashboard when the premium
 * state changes, and onResume asks for a refresh while the user is not premium. The activity also
 * drives a launch-counted chain of rating and feedback dialogs and calls the ad library's launch,
 * VIP and exit hooks.
 */
package com.melrotec.common.ui.sets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorderix.supads.activity.AboutActivity;
import com.dorderix.supads.activity.StartActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.util.AppUtils;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.common.ui.about.AboutFragment;
import com.melrotec.common.ui.alerts.AlertsFragment;
import com.melrotec.common.ui.calendar.CalendarFragment;
import com.melrotec.common.ui.challenges.ChallengesListFragment;
import com.melrotec.common.ui.custom.CustomWorkoutsFragment;
import com.melrotec.common.ui.exercises.ExerciseListFragment;
import com.melrotec.common.ui.premium.PremiumFragment;
import com.melrotec.common.ui.settings.SettingsFragment;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Registered with a listener in onCreate and released in onDestroy.
     */
    private PremiumManager billingState;
    private FirebaseAnalytics analytics;
    /**
     * Counts launches and keeps the rate-prompt state: shown, postponed or disabled.
     */
    private AppPreferences feedbackPrompt;
    /**
     * Supplies both the challenges check and the custom-workout count.
     */
    private AppDatabase adManager;
    /**
     * Drawer menu id of the screen shown now; starts as the dashboard.
     */
    private int selectedItem = R.id.nav_dashboard;

    private void refreshSetsFragment(boolean purchased) {
        // Only an ExerciseSetsFragment in the content container is refreshed; other screens ignore
        // the change.
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (contentFragment != null && contentFragment instanceof ExerciseSetsFragment) {
            ((ExerciseSetsFragment) contentFragment).refreshSets(purchased);
        }
    }

    private void updateChallengesMenu(boolean expanded) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu navMenu = navigationView.getMenu();
        // Whether the challenges item is visible depends only on whether the database has
        // challenges.
        navMenu.findItem(R.id.nav_challenges).setVisible(adManager.hasChallenges());
    }

    private void openPlayStore() {
        Context context  = getApplicationContext();
        String appPackageName = context.getPackageName();
        try {
            // The market: scheme opens the store app; if no app handles it, the web page for the
            // same package opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void showTryNewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Try the new ExampleTrainer now!");
        builder.setView(R.layout.dialog_disabled);
        builder.setPositiveButton("Get it on Google Play",
                (dialog, which) -> {
                    String baseUrl = "https://play.google.com/store/apps/details?id=com.example.trainer";
                    // The campaign is "dialog" here and "home" in ExerciseSetsFragment's promo, so
                    // the two entry points can be told apart in referral data.
                    String referrerParams = "utm_source%3Dexampleapps%26utm_medium%3D" + getString(R.string.app_codename) + "%26utm_campaign%3Ddialog";
                    Intent openPlayApp = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + "&referrer=" + referrerParams));
                    startActivity(openPlayApp);
                }
        );
        builder.show();
    }

    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.feedback_message);
        // Both answers disable the rate prompt for good.
        builder.setPositiveButton(R.string.ok_sure,
                (dialog, which) -> {
                    AppUtils.sendFeedback(MainActivity.this);
                    feedbackPrompt.disableRatePrompt();
                }
        );
        builder.setNegativeButton(R.string.no_thanks,
                (dialog, which) -> feedbackPrompt.disableRatePrompt()
        );
        builder.show();
    }

    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.ok_sure,
                (dialog, which) -> {
                    openPlayStore();
                    feedbackPrompt.disableRatePrompt();
                }
        );
        builder.setNegativeButton(R.string.no_thanks,
                (dialog, which) -> feedbackPrompt.postponeRatePrompt()
        );
        builder.show();
    }

    /**
     * Starts the prompt chain: a yes leads to the rate dialog, a no leads to the feedback dialog.
     */
    private void showEnjoyingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String brand = getString(R.string.brand);
        builder.setTitle(getString(R.string.enjoying_x, brand));
        builder.setMessage(R.string.enjoying_message);
        builder.setPositiveButton(R.string.enjoying_yes,
                (dialog, which) -> showRateDialog()
        );
        builder.setNegativeButton(R.string.enjoying_no,
                (dialog, which) -> showFeedbackDialog()
        );
        builder.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then returns to the dashboard from any other screen,
        // and only on the dashboard leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (selectedItem != R.id.nav_dashboard) {
            // If currently selected item isn't dashboard (main route), go to main route
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setCheckedItem(R.id.nav_dashboard);
            setTitle(R.string.app_name);
            showFragment(ExerciseSetsFragment.class);
            selectedItem = R.id.nav_dashboard;
        } else {
            // leave the app only on main route
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state takes priority over the launch intent; the extra is used only when it is 0
        // or more, because -1 means it is missing.
        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getInt("selected_item");
        } else if(getIntent() != null && getIntent().getIntExtra("selected_item",-1) >= 0) {
            selectedItem = getIntent().getIntExtra("selected_item", 0);
        }
        setTitle(titleFor(selectedItem));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Checks the restored item in the drawer so the menu matches the content shown below.
        navigationView.setCheckedItem(selectedItem);

        billingState = new PremiumManager(getApplicationContext());
        // The listener may fire later, after a refresh finishes, and updates both the menu and the
        // dashboard adapter.
        billingState.setPremiumListener(state -> {
            updateChallengesMenu(state);
            refreshSetsFragment(state);
        });
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        feedbackPrompt = new AppPreferences(getApplicationContext());
        // The launch is counted before shouldShowRatePrompt is checked, so this launch is
        // included.
        feedbackPrompt.registerLaunch();
        adManager = AppDatabase.getInstance(getApplicationContext());

        // Only on a fresh start, so rotating the screen does not show the dialog again.
        if (!AppUtils.isPromptDisabled() && savedInstanceState == null && feedbackPrompt.shouldShowRatePrompt()) {
            showEnjoyingDialog();
        }
        // On recreation this replaces the fragment the manager restored with a new instance of the
        // same class.
        showFragment(fragmentClassFor(selectedItem));
        updateChallengesMenu(billingState.isPremium());

        // Calls the ad library's launch hook and binds its VIP icon and banner to these view ids.
        com.dorderix.supads.activity.MainActivity.onMainLaunch(this);

        com.dorderix.supads.activity.MainActivity.setupForVipIcon(this, R.id.vip_icon_main_page);
        com.dorderix.supads.activity.MainActivity.setupForVipBanner(this, R.id.vip_banner_main_page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the premium listener so it stops calling into this destroyed activity.
        billingState.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 means the extra is missing, so a plain re-launch leaves the current screen as it is.
        int newItem = intent.getIntExtra("selected_item", -1);
        Log.d("MainActivity", "onNewIntent " + newItem);
        if (newItem >= 0) {
            selectedItem = newItem;
            showFragment(fragmentClassFor(selectedItem));
            setTitle(titleFor(selectedItem));
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setCheckedItem(selectedItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once premium is known there are no more refresh queries.
        if (!billingState.isPremium()) {
            billingState.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_item", selectedItem);
    }

    /**
     * Called by both premium flows after a purchase; shows the challenges item if there are
     * challenges and returns to the dashboard.
     */
    public void showDashboard() {
        updateChallengesMenu(true);
        setTitle(R.string.app_name);
        showFragment(ExerciseSetsFragment.class);
        selectedItem = R.id.nav_dashboard;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stored even for the about item, which opens a separate activity; after a restore,
        // fragmentClassFor maps that id to AboutFragment.
        selectedItem = item.getItemId();
        int itemId = item.getItemId();
        // The about item keeps the current title because it does not replace the content.
        if (itemId != R.id.nav_about_fitify) {
            setTitle(titleFor(itemId));
        }
        switch (item.getItemId()) {
            case R.id.nav_about_fitify:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.nav_custom_workouts:
                // Custom workouts open for premium users or when at least one custom workout
                // exists; otherwise the premium fragment is shown and no analytics event is
                // logged.
                if (billingState.isPremium() || adManager.getCustomWorkoutCount() > 0) {
                    showFragment(CustomWorkoutsFragment.class);
                    logSelectContent("custom_workouts");
                } else {
                    showFragment(PremiumFragment.class);
                }
                break;

            case R.id.nav_exercise_list:
                showFragment(ExerciseListFragment.class);
                logSelectContent("exercise_list");
                break;

            case R.id.nav_calendar:
                showFragment(CalendarFragment.class);
                logSelectContent("calendar");
                break;

            case R.id.nav_dashboard:
                showFragment(ExerciseSetsFragment.class);
                logSelectContent("dashboard");
                break;

            case R.id.nav_go_premium:
                showFragment(PremiumFragment.class);
                logSelectContent("go_premium");
                break;

            case R.id.nav_alerts:
                showFragment(AlertsFragment.class);
                logSelectContent("alerts");
                break;

            case R.id.nav_settings:
                showFragment(SettingsFragment.class);
                logSelectContent("settings");
                break;

            case R.id.nav_challenges:
                showFragment(ChallengesListFragment.class);
                logSelectContent("challenges");
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Used by the restore and new-intent paths and mirrors the drawer switch's gating; an unknown
     * id falls back to the dashboard.
     */
    private Class fragmentClassFor(int nav_id) {
        switch(nav_id) {
            case R.id.nav_about_fitify:
                return AboutFragment.class;

            case R.id.nav_custom_workouts:
                if (billingState.isPremium() || adManager.getCustomWorkoutCount() > 0) {
                    return CustomWorkoutsFragment.class;
                } else {
                    return PremiumFragment.class;
                }

            case R.id.nav_exercise_list:
                return ExerciseListFragment.class;

            case R.id.nav_calendar:
                return CalendarFragment.class;

            case R.id.nav_dashboard:
                return ExerciseSetsFragment.class;

            case R.id.nav_go_premium:
                return PremiumFragment.class;

            case R.id.nav_alerts:
                return AlertsFragment.class;

            case R.id.nav_settings:
                return SettingsFragment.class;

            case R.id.nav_challenges:
                return ChallengesListFragment.class;

            default:
                return ExerciseSetsFragment.class;
        }
    }

    private void logSelectContent(String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "section");
        // Logs a standard SELECT_CONTENT event with the section name as the item id.
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void showFragment(Class fragmentClass) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Always builds a new instance through the class's no-argument constructor, so the
        // fragment state does not carry over.
        Fragment f = Fragment.instantiate(this, fragmentClass.getName());
        ft.replace(R.id.content, f);

        // commit is asynchronous, so the new fragment is attached only after this method returns.
        ft.commit();
    }


    /**
     * The dashboard and any unknown id use the app name as the title.
     */
    private int titleFor(int navId) {
        switch (navId) {
            case R.id.nav_about_fitify:
                return R.string.nav_about_fitify;

            case R.id.nav_custom_workouts:
                return R.string.nav_custom_workouts;

            case R.id.nav_exercise_list:
                return R.string.nav_exercise_list;

            case R.id.nav_calendar:
                return R.string.nav_calendar;

            case R.id.nav_dashboard:
                return R.string.app_name;

            case R.id.nav_go_premium:
                return R.string.nav_go_premium;

            case R.id.nav_settings:
                return R.string.nav_settings;

            case R.id.nav_alerts:
                return R.string.nav_alerts;

            case R.id.nav_challenges:
                return R.string.nav_challenges;

            default:
                return R.string.app_name;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tells the ad library about the back key; returning false reports the event as not
            // consumed.
            StartActivity.onEventExit(this);
        }
        return false;
    }
}
