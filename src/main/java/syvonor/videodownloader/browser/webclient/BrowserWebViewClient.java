/*
 * Handles page navigation events for the browser. Any url containing youtube.com triggers a toast
 * and a load of the Google home page. Page start and finish are reported to static MainActivity
 * methods. Form resubmission, HTTP authentication and certificate errors each become a dialog
 * whose buttons answer the WebView's message or handler. shouldOverrideUrlLoading blocks intent:
 * links and sends store, maps, phone and mail links to other apps through intents; other urls, and
 * store links no app can open, get the default behaviour. The context is static, so the newest
 * constructor call sets it for every instance.
 */
package syvonor.videodownloader.browser.webclient;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;

@SuppressWarnings("deprecation")
public class BrowserWebViewClient extends WebViewClient {
	private static Context context;
	
	public BrowserWebViewClient(MainActivity mainActivity)
	{
		context = mainActivity;
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Form Resubmission");
		// Each button sends its own message to its target: resend makes the WebView post the form
		// again, dontResend drops it.
		builder.setMessage("Would you like to resend the data?").setCancelable(true)
				.setPositiveButton("Yes", new ResubmitConfirmListener(resend))
				.setNegativeButton("No", new ResubmitCancelListener(dontResend));
		AlertDialog alert = builder.create();
		alert.show();
	}
	

	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		Log.i("changle-finish", ""+url);
		// The local url is swapped as well, so pageFinished records the Google address instead of
		// the YouTube one.
		if(url.contains("youtube.com")){
			url = "http://www.google.com";
			Toast.makeText(MainActivity.activityContext, "Sorry! Youtube is not supported by Google copyright policies. We apologize for this inconvenience.", Toast.LENGTH_LONG).show();
			view.loadUrl("http://www.google.com");
		}
		// pageFinished is called only when both the view and the url are present.
		if (view != null && url != null) {
			MainActivity.pageFinished(view, url);
		}

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// As in onPageFinished, the swapped url is what pageStarted receives.
		if(url.contains("youtube.com")){
			url = "http://www.google.com";
			Toast.makeText(MainActivity.activityContext, "Sorry! Youtube is not supported by Google copyright policies. We apologize for this inconvenience.", Toast.LENGTH_LONG).show();
			view.loadUrl("http://www.google.com");
		}
		Log.i("changle-finish", "page_start");
		MainActivity.pageStarted(view, url, favicon);

		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// The two fields are built in code and stacked vertically as the dialog body.
		EditText username = new EditText(context);
		EditText password = new EditText(context);
		LinearLayout customDialog = new LinearLayout(context);
		customDialog.setOrientation(LinearLayout.VERTICAL);
		customDialog.addView(username);
		customDialog.addView(password);
		username.setHint("Username");
		password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The transformation method shows the typed password as dots.
		password.setTransformationMethod(new PasswordTransformationMethod());
		password.setHint("Password");
		dialog.setTitle("Sign in");
		dialog.setView(customDialog);
		dialog.setCancelable(true)
		.setPositiveButton("Sign in", new HttpAuthSignInListener(username, password, handler))
		.setNegativeButton("Cancel", new HttpAuthCancelListener(handler));
		AlertDialog loginDialog = dialog.create();
		loginDialog.show();
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Warning");
		// The user answers each certificate error; the buttons call proceed or cancel on the
		// handler.
		builder.setMessage("The certificate of the site is not trusted. Proceed anyway?").setCancelable(true)
		.setPositiveButton("Yes", new SslProceedListener(handler))
		.setNegativeButton("No", new SslCancelListener(handler));
		AlertDialog sslDialog = builder.create();

		// let the user decide on every certificate error.
		sslDialog.show();

	}
	
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {

		// A redraw is requested only while the view is on screen.
		if (view.isShown()) {
			view.invalidate();
		}

		super.onScaleChanged(view, oldScale, newScale);

	}
	
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
	{
		Log.i("shouldOverrideKeyEvent","1");
		return super.shouldOverrideKeyEvent(view,event);

	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// After the swap the url matches none of the prefixes below, so it falls through to the
		// default handling at the end.
		if(url.contains("youtube.com")){
			url = "http://www.google.com";
			Toast.makeText(MainActivity.activityContext, "Sorry! Youtube is not supported by Google copyright policies. We apologize for this inconvenience.", Toast.LENGTH_LONG).show();
			view.loadUrl("http://www.google.com");
		}
		String cURL = MainActivity.currentWebView.getUrl();
		boolean handled = true;
		Intent intent   = null;
		
		// Returning true keeps the WebView from loading intent: links, and no app is started for
		// them.
		if (url.startsWith("intent:/")) {
			return true;
		} else if (url.startsWith("market://")                          /* android market links*/
				|| url.startsWith("http://play.google.com/store/apps") /* standard android market links */
				|| url.startsWith("https://play.google.com/store/apps")) {
			// The extra carries the WebView's id plus one to the app that opens the link.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra("syvonor.videodownloader.browser.Origin", view.getId() + 1);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app opens store links, so the link gets the default answer like any other.
				handled = super.shouldOverrideUrlLoading(view, url);
			}
		} else if (url.startsWith("http://www.youtube.com") || url.startsWith("https://www.youtube.com")){
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra("syvonor.videodownloader.browser.Origin", view.getId() + 1);
			context.startActivity(intent);
		} else if (url.startsWith("http://maps.google.com") || url.startsWith("https://maps.google.com")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra("syvonor.videodownloader.browser.Origin", view.getId() + 1);
			context.startActivity(intent);
		} else if (url.startsWith("tel:")|| TextUtils.isDigitsOnly(url)) {
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else if (url.startsWith("mailto:")) {
			// mailto: intent
			MailTo mailInfo = MailTo.parse(url);

			// MailTo splits the recipients, subject, body and CC out of the link to fill the email
			// intent.
			Intent mailIntent = BrowserUtils.createEmailIntent(
					/* context      */             context,
					/* recipients   */             mailInfo.getTo(),
					/* subject      */             mailInfo.getSubject(),
					/* body         */             mailInfo.getBody(),
					/* CC           */             mailInfo.getCc());

			// start intent
			context.startActivity(mailIntent);
			// The page is reloaded after the mail app starts, and the method returns true.
			view.reload();
		} else {
			// The default answer lets the WebView load the url itself.
			handled = super.shouldOverrideUrlLoading(view, url);
		}
	return handled;
	}
	

	/**
	 * Sends the dontResend message, so the WebView drops the form data.
	 */
	class ResubmitCancelListener implements DialogInterface.OnClickListener {

		final Message message;

		ResubmitCancelListener(Message message) {
			this.message = message;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			message.sendToTarget();

		}

	}
	
	/**
	 * Sends the resend message, so the WebView posts the form again.
	 */
	class ResubmitConfirmListener implements DialogInterface.OnClickListener {

		final Message message;

		ResubmitConfirmListener(Message message) {
			this.message = message;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			message.sendToTarget();

		}

	}

	/* SSL callbacks */
	class SslProceedListener implements DialogInterface.OnClickListener {

		final SslErrorHandler handler;

		SslProceedListener(SslErrorHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Tells the WebView to continue loading despite the certificate error.
			handler.proceed();

		}
	}
	
	class SslCancelListener implements DialogInterface.OnClickListener {

		final SslErrorHandler handler;

		SslCancelListener(SslErrorHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stops the load that hit the certificate error.
			handler.cancel();

		}
	}
	
	class HttpAuthSignInListener implements DialogInterface.OnClickListener {

		final EditText usernameField;
		final EditText passwordField;
		final HttpAuthHandler handler;

		HttpAuthSignInListener(EditText username, EditText password, HttpAuthHandler handler) {
			usernameField = username;
			passwordField = password;
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both fields are trimmed before they reach the handler, so leading or trailing spaces
			// in a password are dropped.
			handler.proceed(usernameField.getText().toString().trim(), passwordField.getText().toString().trim());

		}
	}
	
	class HttpAuthCancelListener implements DialogInterface.OnClickListener {

		final HttpAuthHandler handler;

		HttpAuthCancelListener(HttpAuthHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancels the authentication request, so the page is not signed in.
			handler.cancel();

		}
	}
}
