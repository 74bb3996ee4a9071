/*
 * Writes the SDK's log lines to logcat under one tag.
 */
package com.ixtarel.sdk;

import android.util.Log;

public class IxtarelLog {

    private static final String TAG = "IxtarelSdk";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
