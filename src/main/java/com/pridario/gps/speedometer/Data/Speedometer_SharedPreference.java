/*
 * Gives every caller one lazily built instance over a single preference file, so all screens share
 * one SharedPreferences object. Each put writes synchronously before it returns. Each get falls
 * back to a fixed default when the key is missing.
 */
package com.pridario.gps.speedometer.Data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one wrapper over the "PREF_SpeedoMeter" preferences that the music screens use; every put
 * commits at once.
 */
public class Speedometer_SharedPreference {

    private static Speedometer_SharedPreference instance;
    private final SharedPreferences preferences;

    private Speedometer_SharedPreference(Context context) {
        // The instance lives as long as the process, so it keeps the application context and holds
        // on to no screen.
        preferences = context.getApplicationContext().getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls at once still build only one instance; the context matters
     * only on that first call.
     */
    public static synchronized Speedometer_SharedPreference getInstance(Context context) {
        if (instance == null)
            instance = new Speedometer_SharedPreference(context);
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {
        // Defaults for a missing key: null here, 0 for ints and longs, false for booleans.
        return preferences.getString(key, null);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
