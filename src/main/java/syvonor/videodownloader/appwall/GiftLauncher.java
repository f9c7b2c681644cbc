/*
 * Chooses how to present gifts from an activity by the manager's gift mode. Mode 0, a missing
 * session or an item whose click count has reached the gift limit opens the grid screen. Mode 1
 * shows the session item in a dialog. Other modes show the session when it needs action, with a
 * callback that opens the grid; otherwise they cancel it and open the grid.
 */
package syvonor.videodownloader.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import syvonor.videodownloader.appwall.dialog.AppWallDialog;
import syvonor.videodownloader.appwall.util.ActionCallback;

public class GiftLauncher {

	public static void launchFromActivity(Activity activity) {
		int giftMode = AppWallManager.getInstance().getGiftMode();
		if (giftMode == 0) {
			launchGiftScreen(activity);
		} else {
			GiftSession session = AppWallManager.getInstance().getCurrentSession();
			// Example: limit 3 and click count 3 opens the grid.
			if (session == null || session.getItem().getClickCount() >= AppWallManager.getInstance().getGiftLimit()) {
				launchGiftScreen(activity);
			} else if (giftMode == 1) {
				session.onShown();
				AppWallDialog.show(activity, session.getItem());
			} else {
				if (session.needsAction()) {
					// The callback is set before show so the session can call it.
					session.setCallback(new GiftLaunchCallback(activity));
					session.show(activity);
				} else {
					AppWallManager.getInstance().cancelSession(session);
					launchGiftScreen(activity);
				}
			}
		}
		
	}
	
	public static void launchGiftScreen(Context context) {
		Intent intent = new Intent(context, GiftActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);	
	}
	
	static class GiftLaunchCallback extends ActionCallback {

		final Activity activity;
		
		GiftLaunchCallback(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onAction() {
			launchGiftScreen(activity);
		}
		
	}
}
