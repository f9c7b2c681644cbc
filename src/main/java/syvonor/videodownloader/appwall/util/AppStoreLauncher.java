/*
 * Two helpers for the gift wall: opening a package's store page through a market details view
 * intent, and mapping an image file name to its place in the app's cache folder.
 */
package syvonor.videodownloader.appwall.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import syvonor.videodownloader.appwall.AppWallItem;
import syvonor.videodownloader.appwall.AppWallManager;

import java.io.File;

public class AppStoreLauncher {

	/**
	 * Opens the store page of the item's package. Returns false, and starts nothing, when no app
	 * answers a market:// link.
	 */
	public static boolean launch(Context context, AppWallItem item) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + item.getPackageName()));
		// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
		// throws when nothing handles the intent.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * Where a gift image is cached: the "appwall" folder in the app's cache dir.
	 */
	public static String getCachedPath(String fileName) {
		// Needs AppWallManager.init to have run, since the context comes from there; this does not
		// create the folder, cacheImage does.
		File dir = new File(AppWallManager.getInstance().getContext().getCacheDir(), "appwall");
		return new File(dir, fileName).getPath();
	}
}
