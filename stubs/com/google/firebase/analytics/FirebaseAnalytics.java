package com.google.firebase.analytics;

// Stand-in for Firebase Analytics' FirebaseAnalytics, because the Firebase SDK is not served here.
// It sends nothing anywhere: each event is written to Logcat (tag "FirebaseAnalytics") with its
// name and parameters.

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /** Parameter names, the values of the real SDK. */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String METHOD = "method";

        protected Param() {
        }
    }

    /** Event names, the values of the real SDK. */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";

        protected Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs the event and its parameters, e.g. "event select_content {item_id=custom, content_type=section}".
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : params.keySet()) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }
}
