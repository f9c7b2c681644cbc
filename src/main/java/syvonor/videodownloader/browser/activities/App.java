/*
 * Application start-up: it loads the browser preferences through BrowserUtils and then starts the
 * bundled BrowserSdk with a fixed configuration. The preferences load comes first, so it runs
 * before the SDK receives the application context; onCreate runs once per process.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Application;

import syvonor.videodownloader.ads.BrowserConfig;
import syvonor.videodownloader.ads.BrowserSdk;
import syvonor.videodownloader.browser.download.BrowserUtils;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BrowserUtils.initPreferences(this);
		
		BrowserSdk.getInstance().init(this.getApplicationContext(),
				new BrowserConfig()
						.setEnabled(true)
						.setDebug(false)
						.setSampleRate(1.0f)
						.setCrashReportEnabled(true)
						.setLogEnabled(true)
						.setAutoStart(true)
						.setSessionTracking(true)
						.setNetworkMonitor(true)
						.setStrictMode(false)
						.setUploadEnabled(true)
		);
	}
}
