/*
 * Copies the current configuration, sets the locale named by language_preference and returns a new
 * context built from that copy. BaseActivity passes the result to attachBaseContext.
 */
package helper;

import android.content.Context;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Gives a context whose resources use the locale of "language_preference" (default "en").
 */
public class LocaleWrapper {

    public static Context wrap(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("language_preference", "en");
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
