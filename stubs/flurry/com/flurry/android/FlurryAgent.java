/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry
 * serves. It is not the analytics service: it keeps only the members that the SDK calls and
 * writes each event and error to logcat under the tag "FlurryAgent" once built.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static volatile String apiKey;

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (apiKey != null) Log.d(TAG, "event " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, Throwable error) {
        Log.e(TAG, "error " + errorId + ": " + message, error);
    }

    public static void onError(String errorId, String message, Throwable error, Map<String, String> parameters) {
        Log.e(TAG, "error " + errorId + ": " + message + " " + parameters, error);
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
            if (logEnabled) Log.i(TAG, "session started for " + context.getPackageName());
        }
    }
}
