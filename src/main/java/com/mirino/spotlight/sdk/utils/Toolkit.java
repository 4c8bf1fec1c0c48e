package com.mirino.spotlight.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mirino.spotlight.sdk.Spotlight;

public class Toolkit {
    // spotlight_app_key in the same prefs is the referring app's key (SpotlightInstallTracker)
    private static final String PREF_APP_KEY = "app_key";

    public static boolean checkAppHasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void saveAppKey(Context context, String appKey) {
        context.getSharedPreferences(Spotlight.SPOTLIGHT_PREFS, Context.MODE_PRIVATE).edit().putString(PREF_APP_KEY, appKey).apply();
    }
}
