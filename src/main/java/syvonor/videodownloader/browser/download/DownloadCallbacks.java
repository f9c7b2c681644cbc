/*
 * Declares an empty listener type that each download polling task receives and stores.
 */
package syvonor.videodownloader.browser.download;

public class DownloadCallbacks
{
	public interface ProgressListener
	{
	}
}
