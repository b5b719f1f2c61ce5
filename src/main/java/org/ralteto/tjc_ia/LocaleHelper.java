package org.ralteto.tjc_ia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the language chosen in SettingsActivity and applies it to each activity's context.
 */
public class LocaleHelper {

    private static final String PREFS = "settings";
    private static final String LANGUAGE = "language";

    /** Saves the language ("en", "zh"); activities created from now on use it. */
    public static void setLocale(Context context, String language) {
        prefs(context).edit().putString(LANGUAGE, language).apply();
    }

    /** A context whose resources use the saved language, or the given one when none is saved. */
    public static Context wrap(Context context) {
        String language = prefs(context).getString(LANGUAGE, null);
        if (language == null) {
            return context;
        }
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
