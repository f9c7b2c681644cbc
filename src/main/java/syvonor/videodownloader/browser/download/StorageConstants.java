/*
 * Holds a zero flag value and the external storage root path, read once when the class loads.
 */
package syvonor.videodownloader.browser.download;

import android.os.Environment;

public class StorageConstants {
    public static final int       DEFAULT_FLAGS         = 0;
    public static final String EXTERNAL_STORAGE_PATH;

    static {
        EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().toString();
    }
}
