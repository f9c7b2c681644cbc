// Stand-in: showInterstitial stands in for the ad service's exit interstitial, which is not served here.
package syvonor.videodownloader.ads;

import android.app.Activity;
import android.content.Context;

import syvonor.videodownloader.appwall.AppWallManager;

/**
 * Holds the config, starts the rate settings and the app wall, and answers for the exit
 * interstitial. No ad service is served here, so there is never an interstitial to show.
 */
public class BrowserSdk {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final BrowserSdk instance = new BrowserSdk();

    /**
     * Null until init runs; Logger treats a null config as logging off.
     */
    private BrowserConfig config;

    public static BrowserSdk getInstance() {
        return instance;
    }

    /**
     * The order matters: RateSettings and AppWallManager must get their context before
     * refreshGifts, which reads the default preferences through the manager's context.
     */
    public void init(Context context, BrowserConfig config) {
        this.config = config;
        RateSettings.getInstance().init(context);
        AppWallManager.getInstance().init(context);
        if (config.isAutoStart()) {
            AppWallManager.getInstance().refreshGifts();
        }
    }

    public BrowserConfig getConfig() {
        return config;
    }

    /**
     * Shows the interstitial and runs onFinish when it closes. Returns whether one was shown;
     * there is no ad here, so the caller runs onFinish itself.
     */
    public boolean showInterstitial(Activity activity, Runnable onFinish, boolean exit) {
        // The activity, callback and exit arguments are not read, and the result is always false.
        Logger.log("BrowserSdk", "showInterstitial(): no ad to show");
        return false;
    }
}
