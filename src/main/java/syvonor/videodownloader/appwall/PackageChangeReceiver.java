/*
 * Forwards a package broadcast to the manager with the intent's data string and whether the action
 * is ACTION_PACKAGE_ADDED; other actions are reported as false, and a null intent is ignored.
 */
package syvonor.videodownloader.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			AppWallManager.getInstance().onPackageChanged(intent.getDataString(), Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
		}
	}

}
