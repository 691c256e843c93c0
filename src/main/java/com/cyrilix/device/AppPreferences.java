/*
 * Stores and reads ints in the app's private preference file, which is looked up by name from
 * AppLauncher.application on each call.
 */
package com.cyrilix.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's default SharedPreferences file (package name + "_preferences").
 * AppLauncher.application must be set first.
 */
final public class AppPreferences {

    private static SharedPreferences prefs() {
        return AppLauncher.application.getSharedPreferences(
                AppLauncher.application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void setInteger(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a getInt right
        // after already sees the value.
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * A key never set reads 100, the full volume the one stored value (AudioMixingVolume) starts
     * at.
     */
    public static int getInt(String key) {
        return prefs().getInt(key, 100);
    }
}
