package com.mirino.spotlight.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class SpotlightLog {
    public static final String TAG = "Spotlight";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
