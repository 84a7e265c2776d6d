/*
 * Shows the About screen from a preference XML and turns taps on its entries into actions: rating
 * the app in the Play Store, opening the privacy policy page, sending feedback, sharing a link on
 * Twitter or Facebook, or showing a disclaimer dialog. onCreate sets up the Facebook SDK,
 * activates its app-event logging and creates the AppPreferences helper. The rate and feedback
 * taps use that helper to record an action. Both share paths log a Firebase share event that names
 * the method used.
 */
package com.melrotec.common.ui.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.util.AppUtils;
import com.melrotec.fitness.R;

public class AboutFragment extends PreferenceFragmentCompat {


    /**
     * Created in onCreate, so it is ready only once that has run; rate and feedback are the only
     * keys that call recordAction on it.
     */
    AppPreferences settingsHelper;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.about, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Dispatches on the key from the preference XML; keys not listed here take no action, and
        // every tap still goes on to the superclass, whose result is returned.
        switch (preference.getKey()) {
            case "rate": {
                settingsHelper.recordAction();
                openPlayStore();
                break;
            }
            case "policy":
                openPrivacyPolicy();
                break;
            case "feedback": {
                settingsHelper.recordAction();
                AppUtils.sendFeedback(getContext());
                break;
            }
            case "share_twitter":
                shareOnTwitter();
                break;
            case "share_facebook":
                shareOnFacebook();
                break;
            case "disclaimer":
                showDisclaimer();
                break;
        }
        return super.onPreferenceTreeClick(preference);
    }

    private void showDisclaimer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.disclaimer);
        // The disclaimer string resource is a format pattern whose first placeholder receives the
        // app's display name.
        builder.setMessage(String.format(getString(R.string.disclaimer_text), "Flexora Training"));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://flexora.example/privacy-policy.html"));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK with the application context before any share dialog can be
        // shown, then activates app-event logging for the application.
        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
        AppEventsLogger.activateApp(getActivity().getApplication());
        settingsHelper = new AppPreferences(getContext());
    }

    private String getShareUrl() {
        return "https://flexora.example";
    }

    private void shareOnFacebook() {
        // Builds link content pointing at the share URL; the share dialog is shown from this
        // fragment and the Firebase event is logged right after, whether or not the user completes
        // the share.
        com.facebook.share.model.ShareLinkContent.Builder builder = new com.facebook.share.model.ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(getShareUrl()));
        ShareDialog.show(this, builder.build());

        // log event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Flexora");
        params.putString(FirebaseAnalytics.Param.METHOD, "Facebook");
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    private void shareOnTwitter() {
        String urlFormat = "http://www.twitter.com/intent/tweet?url=%s&text=%s";
        // The tweet text is the share_text resource with the app name filled in; it and the share
        // URL go into the url and text query parameters of the tweet intent address.
        final String shareText = getString(R.string.share_text, getString(R.string.app_name));
        urlFormat = String.format(urlFormat, getShareUrl(), shareText);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlFormat));
        startActivity(intent);

        // log event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Flexora");
        params.putString(FirebaseAnalytics.Param.METHOD, "Twitter");
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    private void openPlayStore() {
        String packageName = getContext().getApplicationContext().getPackageName();
        try {
            // The market scheme resolves only when a store app handles it; otherwise
            // ActivityNotFoundException is thrown and the web store page is opened in its place.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))); // native Play Store app
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))); // browser fallback
        }
    }
}
