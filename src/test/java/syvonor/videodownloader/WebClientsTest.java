/*
 * Exercises the WebChromeClient and WebViewClient that the main screen installs on its tabs, by
 * calling their callbacks directly with fake handlers, callbacks and messages. Each fake records
 * what it was told in calls, so a test can assert both which answers the browser gave and their
 * order. Dialogs raised by a callback are answered through press, which clicks a button on the
 * latest alert dialog and then drains the main looper.
 */
package syvonor.videodownloader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.webview.BrowserWebView;

public class WebClientsTest extends BrowserTestBase {

    /**
     * Key of the intent extra that carries the origin tab with links handed to other apps.
     */
    private static final String ORIGIN = "syvonor.videodownloader.browser.Origin";
    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void fullScreenVideoCoversTheWindowUntilHiddenOrFinished() {
        startMain();
        type("example.com");
        BrowserWebView tab = MainActivity.currentWebView;
        WebChromeClient chrome = shadowOf(tab).getWebChromeClient();
        FrameLayout frame = new FrameLayout(main);
        VideoView video = new VideoView(main);
        video.setFocusable(true);
        video.setFocusableInTouchMode(true);
        frame.addView(video);
        // The video inside the frame takes focus, as a page's player would.
        video.requestFocus();

        // Showing a custom view attaches it under the window's decor view, hides the tab, sets the
        // window full screen and registers a completion listener on the video.
        chrome.onShowCustomView(frame, () -> calls.add("frame hidden"));
        assertTrue(MainActivity.inFullscreenVideo);
        assertSame(main.getWindow().getDecorView(), frame.getParent().getParent());
        assertEquals(View.INVISIBLE, tab.getVisibility());
        assertTrue(fullscreen());
        assertNotNull(shadowOf(video).getOnCompletionListener());
        // A second custom view is refused while one is showing: its hide callback runs at once,
        // which is why it comes first in calls.
        chrome.onShowCustomView(new VideoView(main), () -> calls.add("second refused"));

        // Back leaves full screen rather than going home: the frame is detached, the tab
        // reappears, the flag and the completion listener are cleared, and the frame's callback
        // runs.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.home_layout).getVisibility());
        assertFalse(MainActivity.inFullscreenVideo);
        assertNull(frame.getParent());
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertFalse(fullscreen());
        assertNull(shadowOf(video).getOnCompletionListener());

        // A VideoView passed on its own is placed in a parent container that the decor view holds.
        VideoView alone = new VideoView(main);
        chrome.onShowCustomView(alone, () -> calls.add("alone hidden"));
        assertSame(main.getWindow().getDecorView(), ((ViewGroup) alone.getParent()).getParent());
        // When the video completes, full screen ends just as it does on back.
        shadowOf(alone).getOnCompletionListener().onCompletion(null);
        assertNull(alone.getParent());
        assertFalse(MainActivity.inFullscreenVideo);
        assertFalse(fullscreen());
        assertEquals(asList("second refused", "frame hidden", "alone hidden"), calls);
    }

    @Test
    public void geolocationPromptAnswersAndRetainsTheChoice() {
        startMain();
        WebChromeClient chrome = shadowOf(MainActivity.currentWebView).getWebChromeClient();
        GeolocationPermissions.Callback callback = (origin, allow, retain) ->
                calls.add(origin + " " + allow + " " + retain);
        // The positive button allows the origin and asks for the choice to be retained.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example/", callback);
        press(AlertDialog.BUTTON_POSITIVE);
        String longUrl = "https://a-rather-long-host-name.example/with/a/path/that/goes/on";
        chrome.onGeolocationPermissionsShowPrompt(longUrl, callback);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Origins longer than 50 characters are cut to their first 50, followed by "..." and a
        // newline in the prompt.
        assertTrue(message, message.startsWith(longUrl.substring(0, 50) + "...\n"));
        // Denying also retains the choice, so both recorded answers end in true.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(asList("https://maps.example/ true true", longUrl + " false true"), calls);
    }

    @Test
    public void signInAndCertificateDialogsAnswerTheirHandlers() {
        startMain();
        BrowserWebView tab = MainActivity.currentWebView;
        WebViewClient client = shadowOf(tab).getWebViewClient();
        client.onReceivedHttpAuthRequest(tab, new AuthHandler(), "intranet.example", "staff");
        // The user name and password fields are the first and second children of the dialog's
        // view, and surrounding spaces are trimmed before proceed.
        ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) form.getChildAt(0)).setText("  alice ");
        ((EditText) form.getChildAt(1)).setText(" s3cret  ");
        press(AlertDialog.BUTTON_POSITIVE);
        client.onReceivedHttpAuthRequest(tab, new AuthHandler(), "intranet.example", "staff");
        press(AlertDialog.BUTTON_NEGATIVE);

        // A null SslError is passed in; the positive button proceeds and the negative one cancels.
        client.onReceivedSslError(tab, new CertHandler(), null);
        press(AlertDialog.BUTTON_POSITIVE);
        client.onReceivedSslError(tab, new CertHandler(), null);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(asList("sign in alice/s3cret", "auth cancel", "ssl proceed", "ssl cancel"), calls);
    }

    @Test
    public void formResubmissionSendsOnlyTheChosenMessage() {
        startMain();
        BrowserWebView tab = MainActivity.currentWebView;
        WebViewClient client = shadowOf(tab).getWebViewClient();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                calls.add(msg.what == 1 ? "resend" : "dontResend");
            }
        };
        // Message 0 is the don't-resend message and 1 the resend message; each button sends only
        // one of them, and the handler records it on the main looper.
        client.onFormResubmission(tab, handler.obtainMessage(0), handler.obtainMessage(1));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(asList("resend"), calls);
        client.onFormResubmission(tab, handler.obtainMessage(0), handler.obtainMessage(1));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(asList("resend", "dontResend"), calls);
    }

    @Test
    public void appLinksStartTheirApps() {
        startMain();
        menu(R.id.menu_new_tab);
        BrowserWebView tab = MainActivity.currentWebView;
        WebViewClient client = shadowOf(tab).getWebViewClient();
        for (String url : new String[] {"market://details?id=a.b",
                "https://play.google.com/store/apps/details?id=a.b", "https://maps.google.com/?q=Oslo"}) {
            // Store, store-web and maps links are handed to other apps: the override returns true
            // and starts a VIEW intent with the same address.
            assertTrue(client.shouldOverrideUrlLoading(tab, url));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
            // The origin extra is the tab id plus one, so tab id 1 gives 2; -1 is only the
            // fallback for a missing extra.
            assertEquals(tab.getId() + 1, view.getIntExtra(ORIGIN, -1));
        }
        assertEquals(1, tab.getId());

        // tel: links open the dialer with the address unchanged.
        assertTrue(client.shouldOverrideUrlLoading(tab, "tel:5550100"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        // mailto: links become a SEND intent of type message/rfc822, with the address before the
        // query as recipient and the cc parameter as the copy address.
        assertTrue(client.shouldOverrideUrlLoading(tab, "mailto:ann@example.com?cc=bob@example.com"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));

        // An intent: address is still claimed by the client, but nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(tab, "intent://scan/#Intent;scheme=zxing;end"));
        assertNull(nextStarted());
    }

    @Test
    public void webLinksLoadInPlaceAndYouTubeTurnsToGoogle() {
        startMain();
        BrowserWebView tab = MainActivity.currentWebView;
        WebViewClient client = shadowOf(tab).getWebViewClient();
        // A YouTube watch address is replaced by the Google home address and a toast, instead of
        // being loaded.
        client.shouldOverrideUrlLoading(tab, "https://www.youtube.com/watch?v=abc");
        assertEquals("http://www.google.com", tab.getUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry! Youtube is not supported"));

        // Plain web addresses return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(tab, "http://example.com/page"));
        // Web addresses that only contain "tel:" or "mailto:" are no phone or mail links.
        assertFalse(client.shouldOverrideUrlLoading(tab, "http://hotel:8080/rooms"));
        assertFalse(client.shouldOverrideUrlLoading(tab, "https://shop.example/contact?via=mailto:a@shop.example"));
        // None of the web addresses above started an app.
        assertNull(nextStarted());
        // With no app for store links, a store link loads in place too.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(tab, "market://details?id=a.b"));
    }

    private static boolean fullscreen() {
        // Reads the window of MainActivity.activityContext, the static activity reference, rather
        // than main.
        return (MainActivity.activityContext.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static void press(int button) {
        // Clicks the newest dialog's button; idle lets the posted handlers run before the caller
        // checks calls.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static Intent nextStarted() {
        // Read from the application, so intents started from any context are seen; each call
        // consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Records the answer to a sign-in dialog instead of passing it on.
     */
    private class AuthHandler extends HttpAuthHandler {
        @Override
        public void proceed(String username, String password) {
            calls.add("sign in " + username + "/" + password);
        }

        @Override
        public void cancel() {
            calls.add("auth cancel");
        }
    }

    /**
     * Records whether the certificate dialog proceeded or cancelled.
     */
    private class CertHandler extends SslErrorHandler {
        @Override
        public void proceed() {
            calls.add("ssl proceed");
        }

        @Override
        public void cancel() {
            calls.add("ssl cancel");
        }
    }
}
