package com.melrotec.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.melrotec.fitness.R;

import java.util.Locale;

public class AppUtils {

    private static final String FEEDBACK_ADDRESS = "feedback@examplestudio.example";

    /** Opens the user's e-mail app (through a chooser) with a feedback mail to the studio. */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback");
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** True under an automated monkey test, where prompts would only get in the way. */
    public static boolean isPromptDisabled() {
        return ActivityManager.isUserAMonkey();
    }

    /** The text of a string resource in English, formatted with the args (for analytics and TTS). */
    public static String getEnglishString(Context context, int resId, Object... formatArgs) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        Resources english = context.createConfigurationContext(configuration).getResources();
        return formatArgs.length == 0 ? english.getString(resId) : english.getString(resId, formatArgs);
    }

    /** "wifi", "mobile", "none", or the type name of another active network. */
    public static String getConnectivityType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName();
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
