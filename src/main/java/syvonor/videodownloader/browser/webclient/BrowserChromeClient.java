/*
 * Handles WebView chrome events for the browser activity. Page progress, titles, icons and window
 * close or open requests go to static MainActivity members keyed by the WebView's id. Storage
 * quota requests are raised, and geolocation requests become a dialog. onShowCustomView wraps a
 * page's fullscreen video view in a black container on the window's decor view and hides the
 * current WebView; onHideCustomView, called by the WebView or when playback completes, undoes
 * those steps. The activity, context, fullscreen view and its callback are static, so all
 * instances share them and the newest constructor call sets the activity.
 */
package syvonor.videodownloader.browser.webclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.MainActivity;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserChromeClient extends WebChromeClient {
	private static Activity activity;
	private static View fullscreenView;
	private static CustomViewCallback customViewCallback;
	/**
	 * Used for both the container and the custom view, so each fills its parent.
	 */
	private static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private FrameLayout fullscreenContainer;
	/**
	 * Set only when the custom view is, or holds as focused child, a VideoView, so its completion
	 * can end fullscreen.
	 */
	private VideoView videoView;
	public Bitmap defaultVideoPoster;
	public View   loadingView;
	private static Context context;

	public	 BrowserChromeClient(MainActivity mainActivity)
	{
		context=mainActivity;
		activity=mainActivity;
	}

	
	@Override
	public Bitmap getDefaultVideoPoster()
	{
		// Built once per instance as a 1x1 black bitmap and then reused.
		if (defaultVideoPoster == null)
		{
			// A colour resource decodes to no bitmap, so the black poster is made directly.
			defaultVideoPoster = Bitmap.createBitmap(new int[]{Color.BLACK}, 1, 1, Bitmap.Config.ARGB_8888);
		}
		return defaultVideoPoster;
	}

	@Override
	public View getVideoLoadingProgressView()
	{
		if (loadingView == null)
		{
			// create a progress view showing that a video is loading.
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated once and kept in the field for later calls.
			loadingView = inflater.inflate(android.R.layout.simple_spinner_item, null);
		}
		return null;
	}

	@Override
	public void onCloseWindow(WebView window)
	{
		// ask the activity to close the tab of this window.
		Message message = Message.obtain();
		// The activity's handler gets the code in what and the closing WebView's id in arg1.
		message.what = 3;
		message.arg1 = window.getId();
		MainActivity.messageHandler.sendMessage(message);

		super.onCloseWindow(window);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
	{
		// Only windows opened by a user gesture are passed to the activity together with
		// resultMsg.
		if (userGesture)
		{
			// if the user clicked a button in the document that opens a new tab, do that.
			MainActivity.createWindow(resultMsg);
		}
		return true;
	}

	/**
	 * Example: with 5 MB already used and a 2 MB estimate, the quota becomes 7 MB.
	 */
	@Override
	public void onExceededDatabaseQuota(String url, String name, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
	{
		// grant the requested data on top of the total quota.
		quotaUpdater.updateQuota(totalUsedQuota + estimatedSize);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String url, GeolocationPermissions.Callback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.location));

		// truncate url if it's too long.
		String displayUrl = url.length() > 50 ? url.subSequence(0, 50) + "..." : url;
		// A 70-character url shows its first 50 characters plus "...", 53 in all; urls of 50
		// characters or fewer are shown whole.
		builder.setMessage(displayUrl + "\nWould like to use your Location ")
				.setCancelable(true)
				.setPositiveButton(context.getResources().getString(R.string.cl_allow), new GeoAllowListener(callback, url))
				.setNegativeButton(context.getResources().getString(R.string.cl_no_allow), new GeoDenyListener(callback, url));

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onHideCustomView()
	{
		// The flag is cleared first, so it is false on every path out, including the early return.
		MainActivity.inFullscreenVideo = false;

		// If nothing is fullscreen, a pending callback is still told the view is hidden and then
		// dropped.
		if (fullscreenView == null || customViewCallback == null || MainActivity.currentWebView == null)
		{
			if (customViewCallback != null) try
			{
				customViewCallback.onCustomViewHidden();
			}
			catch (Exception e) {}

			customViewCallback = null;
			return;
		}

		/* show previous webview */
		MainActivity.currentWebView.setVisibility(View.VISIBLE);

		try
		{
			// Wrapped so a SecurityException does not stop the rest of the teardown.
			fullscreenView.setKeepScreenOn(false);
		}
		catch (SecurityException e) {}

		/* remove fullscreen container */
		if (fullscreenContainer != null)
		{
			/* remove view from previous parent */
			ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();
			// The container is detached from the decor view, then emptied so the page's custom
			// view has no parent and can be added again next time.
			if (parent != null)
			{
				parent.removeView(fullscreenContainer);
			}

			/* unreference original fullscreen view */
			fullscreenContainer.removeAllViews();
		}

		fullscreenContainer = null;
		fullscreenView = null;

		if (videoView != null)
		{
			// Playback is stopped and listeners cleared before the reference is dropped, so a late
			// completion does not call onHideCustomView again.
			videoView.stopPlayback();
			videoView.setOnErrorListener(null);
			videoView.setOnCompletionListener(null);
			videoView = null;
		}

		/* call listener to notify the video is hidden */
		if (customViewCallback != null) try
		{
			customViewCallback.onCustomViewHidden();
		}
		catch (Exception e) {}
		customViewCallback = null;

		/* leave full screen as we go out of the video */
		MainActivity.setFullscreen(false);
		// Requests the orientation already in effect, matching the call made when entering
		// fullscreen.
		activity.setRequestedOrientation(activity.getRequestedOrientation());
	}

	@Override
	public void onProgressChanged(WebView view, int progress)
	{
		MainActivity.updateProgress(view.getId(), progress);

		super.onProgressChanged(view, progress);
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater)
	{
		quotaUpdater.updateQuota(quota + requiredStorage);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon)
	{
		MainActivity.updateFavicon(view.getId(), icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title)
	{
		MainActivity.updateTitle(view.getId(), title);

		super.onReceivedTitle(view, title);
	}

	@Override
	public void onShowCustomView(final View view, final CustomViewCallback callback)
	{
		MainActivity.inFullscreenVideo = true;

		// A null view, or a second request while one view is already fullscreen, is declined by
		// telling its callback the view is hidden.
		if (view == null || fullscreenView != null)
		{
			if (callback != null) try
			{
				callback.onCustomViewHidden();
			}
			catch (Exception e) {}
			return;
		}

		/* keep screen on as you watch videos */
		try
		{
			view.setKeepScreenOn(true);
		}
		catch (SecurityException e) {}

		/* add view to content view and set it as foreground view */
		customViewCallback = callback;
		fullscreenView = view;

		/* set activity orientation as we go into fullscreen */
		activity.setRequestedOrientation(activity.getRequestedOrientation());

		FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
		fullscreenContainer = new FrameLayout(activity);
		fullscreenContainer.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));

		/* Register the listener to undo fullscreen when the video completes. */
		if (view instanceof FrameLayout)
		{
			// A FrameLayout counts only if its focused child is a VideoView; any other custom view
			// gets no completion listener and stays fullscreen until the WebView calls
			// onHideCustomView.
			if (((FrameLayout) view).getFocusedChild() instanceof VideoView)
			{
				videoView = (VideoView) ((FrameLayout) view).getFocusedChild();

				videoView.setOnErrorListener(new VideoCompletionListener());
				videoView.setOnCompletionListener(new VideoCompletionListener());
			}
		}
		else if (view instanceof VideoView)
		{
			// Here the page's view is itself the VideoView.
			videoView = (VideoView) view;

			videoView.setOnErrorListener(new VideoCompletionListener());
			videoView.setOnCompletionListener(new VideoCompletionListener());
		}

		/* add and display view */
		decorView.addView(fullscreenContainer, FULLSCREEN_PARAMS);
		// Added after the container is on the decor view, so the custom view fills the whole
		// window above the page.
		fullscreenContainer.addView(fullscreenView, FULLSCREEN_PARAMS);

		/* update display */
		decorView.requestLayout();

		/* enter the full screen */
		MainActivity.setFullscreen(true);

		/* hide current webview */
		if (MainActivity.currentWebView != null)
		{
			// INVISIBLE keeps the WebView's place in the layout, so it returns where it was when
			// made visible again.
			MainActivity.currentWebView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * onError returns false, so this listener leaves errors unhandled; onCompletion ends
	 * fullscreen.
	 */
	private class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			/* errors are not handled here */
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			onHideCustomView();
		}
	}

	class GeoDenyListener implements DialogInterface.OnClickListener
	{
		final GeolocationPermissions.Callback callback;
		final String url;

		GeoDenyListener(GeolocationPermissions.Callback callback, String url)
		{
			this.callback = callback;
			this.url = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The last argument true asks the WebView to retain the refusal for this origin.
			callback.invoke(url, false, true);
		}
	}

	class GeoAllowListener implements DialogInterface.OnClickListener
	{
		final GeolocationPermissions.Callback callback;
		final String url;

		GeoAllowListener(GeolocationPermissions.Callback callback, String url)
		{
			this.callback = callback;
			this.url = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Grants the request and asks the WebView to retain the grant for this origin.
			callback.invoke(url, true, true);
		}
	}
}
