/*
 * Drives the browser's main screen under Robolectric and checks what the user sees: the home grid,
 * address loading, tabs, page callbacks, how settings reach tabs, and the menu. Each test starts
 * MainActivity through helpers inherited from BrowserTestBase. It then acts by typing, clicking,
 * choosing menu entries or calling the WebView clients that the shadows captured. Finally it
 * asserts on MainActivity's static tab fields and on views. Calling the captured chrome and view
 * clients directly stands in for real page events.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

import syvonor.videodownloader.appwall.GiftActivity;
import syvonor.videodownloader.browser.activities.BaseSettingsActivity;
import syvonor.videodownloader.browser.activities.ChangColorActivity;
import syvonor.videodownloader.browser.activities.DownloadFileActivity;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.webview.BrowserWebView;

public class MainScreenTest extends BrowserTestBase {

    @Test
    public void startsWithHomeGridOfFiveSitesAndOneTab() {
        startMain();
        // A fresh start holds exactly one tab, and the static webView and currentWebView fields
        // refer to the same object.
        assertEquals(1, MainActivity.tabIds.size());
        assertSame(MainActivity.webView, MainActivity.currentWebView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_layout).getVisibility());
        android.widget.AbsListView grid = main.findViewById(R.id.home_grid);
        // The grid adapter reports six entries, and the first home address is the Google start
        // page.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("https://www.google.com", MainActivity.homeUrls.get(0));
    }

    @Test
    public void addressAndSearchWordsLoadTheRightUrl() {
        startMain();
        type("example.com");
        // A bare host gets the http scheme and a trailing slash before it loads, and loading hides
        // the home grid.
        assertEquals("http://example.com/", MainActivity.currentWebView.getUrl());
        assertEquals(View.GONE, main.findViewById(R.id.home_layout).getVisibility());

        // Engine index 1 produces Bing search addresses with a percent-encoded query, so '#'
        // becomes %23, '&' %26, '+' %2B and each space %20.
        BrowserUtils.setSearchEngine(1);
        type("c# & c++ java");
        assertEquals("https://www.bing.com/search?q=c%23%20%26%20c%2B%2B%20java", MainActivity.currentWebView.getUrl());

        // Input of only spaces loads nothing, so the previous search address stays current.
        type("   ");
        assertEquals("https://www.bing.com/search?q=c%23%20%26%20c%2B%2B%20java", MainActivity.currentWebView.getUrl());
    }

    @Test
    public void linksFromOtherAppsOpenInTabs() {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/a"));
        // The activity is built from a VIEW intent instead of through startMain, so the first tab
        // opens the link; a later newIntent adds a second tab and makes it current.
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals("https://example.com/a", MainActivity.currentWebView.getUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/b")));
        assertEquals(2, MainActivity.tabIds.size());
        assertEquals("https://example.com/b", MainActivity.currentWebView.getUrl());
    }

    @Test
    public void backGoesToHomeGridAtFirstPage() {
        startMain();
        type("example.com");
        // On the first page, back returns to the home grid instead of finishing the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_layout).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageEventsReachTheirTab() {
        startMain();
        type("example.com");
        BrowserWebView tab = MainActivity.currentWebView;
        // Progress reported to the chrome client is mirrored by the page_progress bar, and a
        // finished page hides the bar.
        shadowOf(tab).getWebChromeClient().onProgressChanged(tab, 40);
        assertEquals(40, ((android.widget.ProgressBar) main.findViewById(R.id.page_progress)).getProgress());
        shadowOf(tab).getWebViewClient().onPageFinished(tab, "http://example.com/");
        assertEquals(View.GONE, main.findViewById(R.id.page_progress).getVisibility());

        // The favicon is the current tab's page's own: cleared on a new page, the home grid and a
        // switch to a tab without one.
        ImageView favicon = main.findViewById(R.id.favicon);
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // An icon received for the current tab is shown as the very same Bitmap object.
        shadowOf(tab).getWebChromeClient().onReceivedIcon(tab, icon);
        assertSame(icon, shown(favicon));
        shadowOf(tab).getWebViewClient().onPageStarted(tab, "http://example.com/next", null);
        assertNull(shown(favicon));
        // This sets the favicon that the tab itself reports, so a later switch back to this tab
        // has an icon to show, while going home still clears the view.
        shadowOf(tab).setFavicon(icon);
        click(main, R.id.nav_home);
        assertNull(shown(favicon));
        // Opening a new tab and closing it at once makes the first tab current again, and its
        // stored icon is shown after the switch.
        menu(R.id.menu_new_tab);
        main.closeTab(MainActivity.currentWebView.getId(), false);
        assertSame(icon, shown(favicon));
    }

    private static Bitmap shown(ImageView view) {
        // Returns null when the view shows nothing; otherwise it assumes a BitmapDrawable and
        // throws ClassCastException on any other drawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        startMain();
        type("first.example");
        BrowserWebView first = MainActivity.currentWebView;
        // A new tab becomes current, and main.currentTabId tracks its WebView id.
        menu(R.id.menu_new_tab);
        assertEquals(2, MainActivity.tabIds.size());
        assertNotSame(first, MainActivity.currentWebView);
        assertEquals(MainActivity.currentWebView.getId(), main.currentTabId);

        click(main, R.id.nav_tabs);
        PopupWindow popup = latestPopup();
        ListView list = popup.getContentView().findViewById(R.id.tab_list);
        // Robolectric list views create no child rows until populateItems runs, so rows must be
        // populated before getChildAt.
        shadowOf(list).populateItems();
        assertEquals(first.getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.pop_list_item_text)).getText().toString());
        // Row 0 is the first tab: picking it switches back and dismisses the popup, and idle runs
        // work posted to the main looper before the checks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertSame(first, MainActivity.currentWebView);
        assertFalse(popup.isShowing());

        click(main, R.id.nav_tabs);
        // The popup is opened again, so the newest one is fetched rather than the dismissed one.
        popup = latestPopup();
        list = popup.getContentView().findViewById(R.id.tab_list);
        shadowOf(list).populateItems();
        // The close button on row 0 closes the first tab, which is current at this point; the
        // other tab takes over and the closed WebView is destroyed.
        list.getChildAt(0).findViewById(R.id.pop_list_item_close).performClick();
        idle();
        assertEquals(1, MainActivity.tabIds.size());
        assertNotSame(first, MainActivity.currentWebView);
        assertTrue(shadowOf(first).wasDestroyCalled());
    }

    @Test
    public void pageWindowsOpenAndCloseTabs() {
        startMain();
        BrowserWebView opener = MainActivity.currentWebView;
        // The new WebView comes back through a WebViewTransport carried as the Message's obj, and
        // the test reads it from the transport after the callback.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message message = Message.obtain(new android.os.Handler(), 0, transport);
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message);
        assertEquals(2, MainActivity.tabIds.size());
        BrowserWebView opened = (BrowserWebView) transport.getWebView();
        assertSame(opened, MainActivity.currentWebView);

        // Closing the window removes its tab and clears its slot in MainActivity.webViews, which
        // is indexed by WebView id; the opener becomes current again.
        shadowOf(opened).getWebChromeClient().onCloseWindow(opened);
        idle();
        assertEquals(1, MainActivity.tabIds.size());
        assertNull(MainActivity.webViews[opened.getId()]);
        assertSame(opener, MainActivity.currentWebView);
    }

    @Test
    public void closingTheLastTabOpensANewOne() {
        startMain();
        BrowserWebView only = MainActivity.currentWebView;
        // Closing the only tab still leaves one tab, but with a new WebView.
        main.closeTab(only.getId(), false);
        assertEquals(1, MainActivity.tabIds.size());
        assertNotSame(only, MainActivity.currentWebView);
    }

    @Test
    public void changedSettingsReachEveryWebView() {
        startMain();
        BrowserUtils.setJavaEnabled(false);
        BrowserUtils.setTextSize(0);
        BrowserUtils.setWindowMode(true);
        BrowserUtils.setCacheEnabled(true);
        BrowserUtils.setFlashMode(1);
        // These values are set in BrowserUtils directly; pausing and resuming the activity pushes
        // them into the open WebView.
        controller.pause().resume();
        WebSettings settings = MainActivity.currentWebView.getSettings();
        assertFalse(settings.getJavaScriptEnabled());
        // Text size index 0 gives a 200 percent text zoom, and index 4, checked below, gives 50.
        assertEquals(200, settings.getTextZoom());
        assertTrue(settings.supportMultipleWindows());
        // With cache enabled the cache mode is LOAD_DEFAULT, and flash mode 1 gives
        // PluginState.ON.
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertEquals(WebSettings.PluginState.ON, settings.getPluginState());

        BrowserUtils.setTextSize(4);
        // A tab opened after the change gets the new text size without a pause and resume.
        menu(R.id.menu_new_tab);
        assertEquals(50, MainActivity.currentWebView.getSettings().getTextZoom());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        startMain();
        int[] entries = {R.id.menu_downloads, R.id.menu_settings, R.id.menu_theme, R.id.menu_gifts};
        Class<?>[] screens = {DownloadFileActivity.class, BaseSettingsActivity.class, ChangColorActivity.class,
                GiftActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each entry starts one activity, and getNextStartedActivity consumes it, so each loop
            // pass sees only the intent for its own entry.
            menu(entries[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void menuTogglesFlipTheirFlagsAndTakeEffect() {
        startMain();
        // The no-picture entry turns images off both in BrowserUtils and in the current tab, and
        // marks its menu item selected.
        menu(R.id.menu_no_pic);
        assertFalse(BrowserUtils.isPicEnabled());
        assertFalse(MainActivity.currentWebView.getSettings().getLoadsImagesAutomatically());
        assertTrue(main.findViewById(R.id.menu_no_pic).isSelected());

        menu(R.id.menu_full_screen);
        assertTrue(BrowserUtils.isFullScreen());
        // Full screen shows up as FLAG_FULLSCREEN on the activity's window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // This entry flips isTraceEnabled: the first press sets it true, and the press near the
        // end of the test sets it back to false.
        menu(R.id.menu_no_trace);
        assertTrue(BrowserUtils.isTraceEnabled());
        menu(R.id.menu_night);
        assertTrue(BrowserUtils.isNightMode());
        // Night mode recolours the root view and the menu panel with the night colours.
        assertEquals(main.getColor(R.color.screen_bg_night), background(R.id.root_view));
        assertEquals(main.getColor(R.color.screen_field_night), background(R.id.menu_panel));
        // Night labels: light on the dark panel, dark on a selected toggle's light background.
        int[] items = {R.id.menu_new_tab, R.id.menu_bookmarks, R.id.menu_add, R.id.menu_downloads,
                R.id.menu_settings, R.id.menu_theme, R.id.menu_night, R.id.menu_no_pic, R.id.menu_no_trace,
                R.id.menu_full_screen, R.id.menu_gifts, R.id.menu_exit};
        for (int id : items) {
            ViewGroup item = (ViewGroup) main.findViewById(id);
            // Each item's label is taken to be its last child view.
            TextView label = (TextView) item.getChildAt(item.getChildCount() - 1);
            assertEquals(main.getColor(item.isSelected() ? R.color.style_night : R.color.font_color_night),
                    label.getCurrentTextColor());
        }
        menu(R.id.menu_night);
        // Turning night mode off restores the day backgrounds and the day label colour.
        assertEquals(main.getColor(R.color.main_background), background(R.id.root_view));
        assertEquals(main.getColor(R.color.main_menu_background), background(R.id.menu_panel));
        assertEquals(main.getColor(R.color.font_color),
                ((TextView) main.findViewById(R.id.menu_night_text)).getCurrentTextColor());

        menu(R.id.menu_no_trace);
        assertFalse(BrowserUtils.isTraceEnabled());
    }

    private int background(int id) {
        // Works only where the background is a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }
}
