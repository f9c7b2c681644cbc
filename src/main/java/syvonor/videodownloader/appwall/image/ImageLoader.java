/*
 * Reads gift images straight from the cache folder, with no memory cache, so every call decodes
 * the file again. load passes the result straight to the view, so an image that is not cached
 * clears the view.
 */
package syvonor.videodownloader.appwall.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import syvonor.videodownloader.appwall.util.AppStoreLauncher;

import java.io.File;

/**
 * Gift images from the cache that AppWallManager fills while loading the feed. An image is
 * cached under the last segment of its URL, as AppWallItem names it.
 */
public class ImageLoader {

	public static void load(ImageView imageView, String imageUrl) {
		imageView.setImageBitmap(get(imageUrl));
	}

	/**
	 * The cached image of the URL, or null when it is not cached.
	 */
	public static Bitmap get(String imageUrl) {
		// Derives the same file name as AppWallItem does, so every URL ending in the same segment
		// maps to the same file.
		File file = new File(AppStoreLauncher.getCachedPath(Uri.parse(imageUrl).getLastPathSegment()));
		if (!file.exists()) {
			return null;
		}
		// decodeFile runs on the calling thread, GiftAdapter's getView here, and returns null when
		// the file cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
