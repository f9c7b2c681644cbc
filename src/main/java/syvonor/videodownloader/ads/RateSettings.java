/*
 * Keeps one boolean in a private preferences file, read as true until something stores false, so
 * the rate dialog stays on offer by default. init must run before either accessor, because
 * preferences is null until then; BrowserSdk.init makes that call.
 */
package syvonor.videodownloader.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the rate dialog may still be offered.
 */
public class RateSettings {

    private static final String PREFS_NAME = "adv_rate";
    private static final String KEY_SHOW_RATE = "show_rate";

    private static final RateSettings instance = new RateSettings();

    private SharedPreferences preferences;

    public static RateSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isShowRate() {
        return preferences.getBoolean(KEY_SHOW_RATE, true);
    }

    public void setShowRate(boolean showRate) {
        // apply writes to disk in the background, but isShowRate sees the new value immediately.
        preferences.edit().putBoolean(KEY_SHOW_RATE, showRate).apply();
    }
}
