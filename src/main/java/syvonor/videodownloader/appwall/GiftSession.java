/*
 * Wraps one AppWallItem with an optional callback that runs once. show only starts
 * GiftShowActivity; onShown marks the gift viewed, and release ends the session in AppWallManager
 * and then fires the callback. needsAction checks the cache and install state afresh on each call.
 */
package syvonor.videodownloader.appwall;

import android.app.Activity;
import android.content.Intent;

import syvonor.videodownloader.appwall.util.ActionCallback;
import syvonor.videodownloader.appwall.util.AppStoreLauncher;

import java.io.File;

/**
 * One gift shown on its own, full screen in GiftShowActivity. AppWallManager starts one after
 * each successful load; it ends when released, closed or cancelled.
 */
public class GiftSession {

	private final AppWallItem item;
	private ActionCallback callback;

	GiftSession(AppWallItem item) {
		this.item = item;
	}

	public AppWallItem getItem() {
		return item;
	}

	/**
	 * The gift has been put in front of the user, so it is no longer new.
	 */
	public void onShown() {
		item.setViewed(true);
	}

	/**
	 * True while the gift's image is cached and its app is not installed.
	 */
	public boolean needsAction() {
		// Checks the file on each call instead of the item's available flag, so a cleared cache or
		// an installed app ends the need straight away.
		return new File(AppStoreLauncher.getCachedPath(item.getImageFileName())).exists()
				&& !item.isInstalled();
	}

	public void setCallback(ActionCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		// Started from the given activity, so the screen joins that activity's task; the intent
		// carries no extras.
		activity.startActivity(new Intent(activity, GiftShowActivity.class));
	}

	/**
	 * Ends the session and runs its callback, once.
	 */
	public void release() {
		// cancelSession clears the manager's session only if it is still this one.
		AppWallManager.getInstance().cancelSession(this);
		if (callback != null) {
			// The field is cleared before onAction runs, so a release triggered again from inside
			// the callback does not run it a second time.
			ActionCallback action = callback;
			callback = null;
			action.onAction();
		}
	}
}
