/*
 * Singleton that turns a JSON feed into the gift list and keeps the per-gift and per-screen state
 * the gift views read. refreshGifts reads the feed URL from preferences and either posts
 * NoFeedTask or starts a FeedLoader thread. That thread downloads the JSON and every image, then
 * posts FeedResultTask, which merges old click state, rebuilds pendingItems and the session, and
 * ends in finishLoad. Only the downloading and file writing happen off the main thread; the shared
 * fields change inside the posted tasks on the main thread.
 */
package syvonor.videodownloader.appwall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvonor.videodownloader.appwall.util.AppStoreLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the gifts of the ad service's feed and their state. The feed is read from the URL in the
 * default SharedPreferences string "gift_feed_url" at each refresh; with no URL there are no
 * gifts. A stand-in feed is in stubs/giftfeed. The feed gives the gift mode, the click limit and
 * the close-on-exit choice too. Listeners are told on the main thread.
 */
public class AppWallManager {

	/**
	 * Callbacks arrive on the main thread, and every refresh ends in onLoadFinished; onLoadCleared
	 * comes before it only when a non-empty list was cleared.
	 */
	public interface AppWallListener {

		void onLoadStarted();

		void onLoadFinished(boolean succeeded);

		/**
		 * The gift list was emptied because no feed is set.
		 */
		void onLoadCleared();
	}

	private static final String PREF_FEED_URL = "gift_feed_url";
	/**
	 * In milliseconds, used for both the connect and the read of the feed and of each image.
	 */
	private static final int TIMEOUT_MS = 15000;

	private static final AppWallManager instance = new AppWallManager();

	private Context context;
	private final List<AppWallListener> listeners = new ArrayList<AppWallListener>();
	/**
	 * Replaced rather than edited by each load, so a list taken from getGiftList earlier keeps the
	 * old gifts.
	 */
	private List<AppWallItem> gifts = new ArrayList<AppWallItem>();
	// Gifts that no view holds. Views take one out and hand it back with returnItem.
	private final List<AppWallItem> pendingItems = new ArrayList<AppWallItem>();
	/**
	 * Null before the first successful load, when no gift qualifies, and after closeSession or a
	 * matching cancelSession.
	 */
	private GiftSession currentSession;
	/**
	 * True from refreshGifts until finishLoad, which keeps two loads from running at once.
	 */
	private boolean loading;
	private int giftMode;
	/**
	 * Zero until a feed is read, so no head gift can auto-open before the first successful load.
	 */
	private int giftLimit;
	private boolean closeOnExit;
	// The gift screen's state as GiftActivity reports it: opened once, started, in front.
	private boolean screenOpened;
	private boolean screenStarted;
	private boolean screenInFront;

	public static AppWallManager getInstance() {
		return instance;
	}

	/**
	 * Called once at app start; keeps the application context.
	 */
	public void init(Context context) {
		// The application context outlives every activity, so this singleton does not keep a
		// screen alive.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public void addListener(AppWallListener listener) {
		// Views add themselves on every attach, so a listener is kept once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(AppWallListener listener) {
		// Removing a listener that is not registered does nothing.
		listeners.remove(listener);
	}

	/**
	 * Reads the feed on a background thread and ends, on the main thread, in onLoadFinished. A
	 * refresh already running is not started again. Listeners hear onLoadStarted before loading
	 * is set.
	 */
	public void refreshGifts() {
		if (loading) {
			return;
		}
		// A copy is iterated so that a listener which adds or removes itself inside the callback
		// does not break the loop.
		for (AppWallListener listener : new ArrayList<AppWallListener>(listeners)) {
			listener.onLoadStarted();
		}
		loading = true;
		// With an empty default, a missing key takes the no-feed path.
		String feedUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_FEED_URL, "");
		if (TextUtils.isEmpty(feedUrl)) {
			// Even with no feed the result is posted, so onLoadFinished always comes after
			// refreshGifts has returned, never inside it.
			new Handler(Looper.getMainLooper()).post(new NoFeedTask());
		} else {
			// A new plain thread for each refresh; the loading flag limits it to one at a time.
			new Thread(new FeedLoader(feedUrl)).start();
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean hasGifts() {
		return !gifts.isEmpty();
	}

	public List<AppWallItem> getGiftList() {
		// The live list, not a copy.
		return gifts;
	}

	public List<AppWallItem> getPendingItems() {
		return pendingItems;
	}

	/**
	 * The first gift of the feed, whatever its state.
	 */
	public AppWallItem getHeadItem() {
		return gifts.isEmpty() ? null : gifts.get(0);
	}

	/**
	 * Gives back a gift a view held. Only a gift of the current list that is not installed comes
	 * back, and only once.
	 */
	public void returnItem(AppWallItem item) {
		// A gift handed back twice is pending after the first call, so the second does nothing; a
		// gift from before a reload is not in gifts and is dropped.
		if (item != null && gifts.contains(item) && !item.isInstalled() && !pendingItems.contains(item)) {
			pendingItems.add(item);
		}
	}

	/**
	 * The head gift when it is not installed, not viewed, available and under the click limit.
	 */
	public AppWallItem getAutoOpenItem() {
		AppWallItem head = getHeadItem();
		// Example: with giftLimit 3, a head clicked 3 times is not returned; countClick also sets
		// viewed, so even one click rules the head out.
		if (head != null && !head.isInstalled() && !head.isViewed() && head.isAvailable()
				&& head.getClickCount() < giftLimit) {
			return head;
		}
		return null;
	}

	public GiftSession getCurrentSession() {
		return currentSession;
	}

	public void closeSession() {
		// Unlike cancelSession, this clears whatever session is current.
		currentSession = null;
	}

	public void cancelSession(GiftSession session) {
		// Compared by identity, so releasing a session that a newer load has replaced leaves the
		// new one in place.
		if (currentSession == session) {
			currentSession = null;
		}
	}

	/**
	 * 0 opens the grid, 1 shows the session's gift in a dialog, 2 shows it full screen.
	 */
	public int getGiftMode() {
		return giftMode;
	}

	public int getGiftLimit() {
		return giftLimit;
	}

	public boolean shouldCloseOnExit() {
		return closeOnExit;
	}

	public void markClicked(String packageName) {
		// Every gift with that package is counted, in case the feed lists a package more than
		// once.
		for (AppWallItem item : gifts) {
			if (item.getPackageName().equals(packageName)) {
				countClick(item);
			}
		}
	}

	public void onItemClicked(int id) {
		AppWallItem item = findById(id);
		if (item != null) {
			countClick(item);
		}
	}

	/**
	 * dataString is the broadcast's "package:name". An installed gift leaves the pending list.
	 */
	public void onPackageChanged(String dataString, boolean added) {
		// For package:a.b the scheme-specific part is a.b.
		String packageName = Uri.parse(dataString).getSchemeSpecificPart();
		for (AppWallItem item : gifts) {
			if (item.getPackageName().equals(packageName)) {
				// On removal, installed goes back to false but the gift is not returned to
				// pendingItems; the next load adds it again.
				item.setInstalled(added);
				if (added) {
					pendingItems.remove(item);
				}
			}
		}
	}

	/**
	 * These five calls only record the screen's lifecycle in flags; screenOpened is never cleared
	 * in this class.
	 */
	public void notifyScreenOpened() {
		screenOpened = true;
	}

	public void notifyStarted() {
		screenStarted = true;
	}

	public void notifyStopped() {
		screenStarted = false;
	}

	public void notifyResumed() {
		screenInFront = true;
	}

	public void notifyPaused() {
		screenInFront = false;
	}

	private void countClick(AppWallItem item) {
		// viewed is set together with the count, so a clicked gift loses its new marker in
		// GiftAdapter and can no longer auto-open.
		item.setClickCount(item.getClickCount() + 1);
		item.setViewed(true);
	}

	private AppWallItem findById(int id) {
		for (AppWallItem item : gifts) {
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	private boolean isInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra package data; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void finishLoad(boolean succeeded) {
		// loading is cleared before the listeners run, so a listener may start another refresh
		// from onLoadFinished.
		loading = false;
		for (AppWallListener listener : new ArrayList<AppWallListener>(listeners)) {
			listener.onLoadFinished(succeeded);
		}
	}

	/**
	 * Reads the feed and caches each gift's image. Runs on a background thread.
	 */
	private Feed readFeed(String feedUrl) throws IOException, JSONException {
		// The whole body is buffered and decoded as UTF-8 before parsing; a missing giftMode,
		// giftLimit, closeOnExit or gifts key throws JSONException and fails the whole load.
		JSONObject json = new JSONObject(new String(download(new URL(feedUrl)), "UTF-8"));
		Feed feed = new Feed();
		feed.giftMode = json.getInt("giftMode");
		feed.giftLimit = json.getInt("giftLimit");
		feed.closeOnExit = json.getBoolean("closeOnExit");
		JSONArray array = json.getJSONArray("gifts");
		for (int i = 0; i < array.length(); i++) {
			JSONObject gift = array.getJSONObject(i);
			// The image is named relative to the feed's URL.
			String imageUrl = new URL(new URL(feedUrl), gift.getString("image")).toString();
			AppWallItem item = new AppWallItem(gift.getInt("id"), gift.getString("packageName"),
					gift.getString("name"), gift.optString("subtitle"), gift.optString("details"), imageUrl);
			// Images are fetched one after another on this thread, so the result is posted only
			// after every image has been tried.
			cacheImage(item);
			feed.items.add(item);
		}
		return feed;
	}

	/**
	 * Writes to a side file first, so a reader never sees half an image.
	 */
	private void cacheImage(AppWallItem item) {
		// getCachedPath reads the manager's context, so init must have run before any load.
		File file = new File(AppStoreLauncher.getCachedPath(item.getImageFileName()));
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(part);
			try {
				out.write(download(new URL(item.getImageUrl())));
			} finally {
				out.close();
			}
			// Availability is judged later from the final file alone, so an image counts only once
			// this rename has put it in place.
			part.renameTo(file);
		} catch (IOException e) {
			// Left uncached, the gift is not available.
			e.printStackTrace();
		}
	}

	private static byte[] download(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			// HttpURLConnection's getInputStream throws for an error status of 400 or above, so a
			// failed feed or image goes to the caller's catch.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Read in 4 KB chunks into memory; the whole response is returned as one array.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// disconnect runs even when reading throws.
			connection.disconnect();
		}
	}

	/**
	 * Carries the parsed values from the loader thread to the main thread, so the manager's fields
	 * are written only in FeedResultTask.
	 */
	static class Feed {
		int giftMode;
		int giftLimit;
		boolean closeOnExit;
		final List<AppWallItem> items = new ArrayList<AppWallItem>();
	}

	/**
	 * An inner class, so it can call readFeed on the manager.
	 */
	class FeedLoader implements Runnable {

		final String feedUrl;

		FeedLoader(String feedUrl) {
			this.feedUrl = feedUrl;
		}

		@Override
		public void run() {
			Feed feed = null;
			try {
				feed = readFeed(feedUrl);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new Handler(Looper.getMainLooper()).post(new FeedResultTask(feed));
		}
	}

	/**
	 * Takes a read feed in on the main thread. A failed read (null) keeps the gifts there were.
	 */
	class FeedResultTask implements Runnable {

		final Feed feed;

		FeedResultTask(Feed feed) {
			this.feed = feed;
		}

		@Override
		public void run() {
			if (feed != null) {
				giftMode = feed.giftMode;
				giftLimit = feed.giftLimit;
				closeOnExit = feed.closeOnExit;
				for (AppWallItem item : feed.items) {
					// Clicks and viewed carry over from the same gift of the last load.
					AppWallItem old = findById(item.getId());
					if (old != null) {
						item.setClickCount(old.getClickCount());
						item.setViewed(old.isViewed());
					}
					// Installed state is asked of the package manager on every load, not carried
					// over.
					item.setInstalled(isInstalled(item.getPackageName()));
					item.setAvailable(new File(AppStoreLauncher.getCachedPath(item.getImageFileName())).exists());
				}
				gifts = feed.items;
				// Pending gifts from the old list are dropped; every cached, not-installed gift of
				// the new list becomes pending, in feed order.
				pendingItems.clear();
				currentSession = null;
				for (AppWallItem item : gifts) {
					if (!item.isInstalled() && item.isAvailable()) {
						pendingItems.add(item);
						// The session holds the first gift that is neither installed nor viewed.
						if (currentSession == null && !item.isViewed()) {
							currentSession = new GiftSession(item);
						}
					}
				}
			}
			finishLoad(feed != null);
		}
	}

	class NoFeedTask implements Runnable {

		@Override
		public void run() {
			// Listeners hear onLoadCleared only when there was something to clear; a first refresh
			// without a URL just finishes.
			boolean hadGifts = !gifts.isEmpty();
			gifts = new ArrayList<AppWallItem>();
			pendingItems.clear();
			currentSession = null;
			if (hadGifts) {
				for (AppWallListener listener : new ArrayList<AppWallListener>(listeners)) {
					listener.onLoadCleared();
				}
			}
			// Reported as a failed load, even though clearing the list worked.
			finishLoad(false);
		}
	}
}
