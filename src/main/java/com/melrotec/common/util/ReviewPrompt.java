package com.melrotec.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.melrotec.fitness.R;

/**
 * Asks the user for a store review after a workout. When the user agrees, the callback runs and
 * the app's store page opens; the workout recorded by the callback goes with it as the referrer.
 */
public class ReviewPrompt {

    public interface Callback {
        void onReview();
    }

    private Callback callback;
    private String referrer = "";

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Keeps the reviewed workout: it becomes the referrer of the store page that opens next. */
    public void recordWorkout(String workoutName, int duration, String userId) {
        // The inner values are encoded, then the whole query, so it stays one referrer parameter.
        referrer = "&referrer=" + Uri.encode("utm_source=review"
                + "&workout=" + Uri.encode(workoutName)
                + "&minutes=" + duration
                + "&user=" + Uri.encode(userId));
    }

    public void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.congrats_review_title);
        builder.setMessage(R.string.congrats_review_message);
        builder.setPositiveButton(R.string.congrats_review_rate, (dialog, which) -> {
            if (callback != null) {
                callback.onReview();
            }
            openStore(activity);
        });
        builder.setNegativeButton(R.string.congrats_review_later, null);
        builder.show();
    }

    private void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName + referrer)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + referrer)));
        }
    }
}
