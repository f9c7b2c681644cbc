/*
 * Writes a debug line to the Android log only when BrowserSdk already holds a config whose log
 * flag is on; before init, or with the flag off, every call is dropped.
 */
package syvonor.videodownloader.ads;

import android.util.Log;

/**
 * Debug log of the ads part, written while BrowserSdk's config has logging on.
 */
public class Logger {

    public static void log(String tag, String message) {
        BrowserConfig config = BrowserSdk.getInstance().getConfig();
        if (config != null && config.isLogEnabled()) {
            Log.d(tag, message);
        }
    }
}
