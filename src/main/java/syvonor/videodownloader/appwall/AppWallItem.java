/*
 * Holds one feed entry: fixed text fields, the resolved image URL, and four mutable flags. Only
 * classes in this package can change the flags, because their setters are package-private. The
 * cache file name is worked out once, in the constructor, from the image URL.
 */
package syvonor.videodownloader.appwall;

import android.net.Uri;

/**
 * One gift app from the feed. Its image is cached under the last segment of the image URL, the
 * name ImageLoader looks it up by. Clicks, viewed, installed and available are kept by
 * AppWallManager.
 */
public class AppWallItem {

	private final int id;
	private final String packageName;
	private final String name;
	private final String subtitle;
	private final String details;
	private final String imageUrl;
	private final String imageFileName;
	/**
	 * Raised by AppWallManager.countClick, and carried over to the new item when a refresh brings
	 * back a gift with the same id.
	 */
	private int clickCount;
	private boolean installed;
	private boolean viewed;
	/**
	 * Set on each load to whether the cached image file exists.
	 */
	private boolean available;

	/**
	 * Package-private, so items are built inside the appwall package, as readFeed does.
	 */
	AppWallItem(int id, String packageName, String name, String subtitle, String details, String imageUrl) {
		this.id = id;
		this.packageName = packageName;
		this.name = name;
		this.subtitle = subtitle;
		this.details = details;
		this.imageUrl = imageUrl;
		// For an image URL whose path ends in img/a.png this gives a.png; two gifts whose image
		// URLs end in the same segment share one cache file.
		this.imageFileName = Uri.parse(imageUrl).getLastPathSegment();
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDetails() {
		return details;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public int getClickCount() {
		return clickCount;
	}

	public boolean isInstalled() {
		return installed;
	}

	public boolean isViewed() {
		return viewed;
	}

	public boolean isAvailable() {
		return available;
	}

	void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	void setInstalled(boolean installed) {
		this.installed = installed;
	}

	void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	void setAvailable(boolean available) {
		this.available = available;
	}
}
