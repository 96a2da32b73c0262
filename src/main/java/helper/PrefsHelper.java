/*
 * Static accessors that fetch the default preferences again on every call. A getter returns the
 * given default when the key is absent. A setter applies one edit: the in-memory value changes at
 * once, and the write to disk happens asynchronously.
 */
package helper;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes values in the default shared preferences, the same file the screens read
 * through PreferenceManager.
 */
public class PrefsHelper {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * If the key holds a value of another type, this throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
