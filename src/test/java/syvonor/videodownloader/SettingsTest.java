/*
 * Covers the settings, privacy, text-size, search-engine and colour screens reached from the main
 * menu, checking both the values stored in BrowserUtils and their effect on open tabs. Robolectric
 * does not launch activities that another activity starts, so each screen is built by hand. next
 * takes the intent an activity just started and builds a live activity from it, and openSettings
 * and openRow chain that from the main menu and from a settings row. Before checking WebViews, the
 * tests pause and resume the main controller so it reapplies the stored choices.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.webview.BrowserWebView;

public class SettingsTest extends BrowserTestBase {

    /** Builds the screen that `from` started last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // The started intent is consumed here, so successive calls build successive screens; if
        // nothing was started the intent is null and the call throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component name, so the cast to T is unchecked and
        // holds only if the caller expects the right type.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The same intent is passed on so the screen sees its extras; setup runs create, start and
        // resume, and idle then runs posted work.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    private ActivityController<Activity> openSettings() throws Exception {
        startMain();
        menu(R.id.menu_settings);
        return next(main);
    }

    private static Activity openRow(Activity settings, int row) throws Exception {
        click(settings, row);
        // Returns the live screen that the clicked row started.
        return next(settings).get();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Throws ClassCastException when the background is not a plain colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void screenChoicesAreStoredAndReachEveryTab() throws Exception {
        Activity settings = openSettings().get();
        BrowserWebView first = MainActivity.currentWebView;
        // A second tab opened while settings is showing, so the later checks cover a tab other
        // than the first.
        menu(R.id.menu_new_tab);
        // The JavaScript box starts checked, so one click turns JavaScript off; the window box
        // starts unchecked, so one click turns window mode on.
        click(settings, R.id.java_cb);
        click(settings, R.id.window_cb);
        assertFalse(BrowserUtils.isJavaEnabled());
        assertTrue(BrowserUtils.isWindowMode());

        Activity privacy = openRow(settings, R.id.privacy_layout);
        click(privacy, R.id.enable_cookies_cb);
        click(privacy, R.id.save_password_cb);
        // Each privacy click is a single flip: cookies and password saving go off, and clear_cb
        // leaves isCacheEnabled true.
        click(privacy, R.id.clear_cb);
        assertFalse(BrowserUtils.isCookiesEnabled());
        assertFalse(BrowserUtils.isPassWordEnabled());
        assertTrue(BrowserUtils.isCacheEnabled());

        // Resuming the main screen pushes the stored choices into both tabs, while cookie
        // acceptance is read from the process-wide CookieManager.
        controller.pause().resume();
        for (BrowserWebView tab : new BrowserWebView[] {first, MainActivity.currentWebView}) {
            assertFalse(tab.getSettings().getSavePassword());
            assertFalse(tab.getSettings().getSaveFormData());
        }
        assertFalse(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void textSizeAndSearchEngineAreSingleChoicesLabelledOnReturn() throws Exception {
        ActivityController<Activity> settings = openSettings();
        // Before any choice, the size row reads Normal and the sizes screen has normal_cb checked.
        assertEquals("Normal", text(settings.get(), R.id.text_size));
        Activity sizes = openRow(settings.get(), R.id.text_size_layout);
        assertTrue(checked(sizes, R.id.normal_cb));
        click(sizes, R.id.smallest_cb);
        // A second click on the same box keeps it checked, so the boxes act as a single choice
        // rather than toggles; smallest is stored as index 4.
        click(sizes, R.id.smallest_cb);
        assertEquals(4, BrowserUtils.getTextSize());
        assertTrue(checked(sizes, R.id.smallest_cb));
        assertFalse(checked(sizes, R.id.normal_cb));
        // The back button finishes the sizes screen, and reopening it shows the stored choice.
        click(sizes, R.id.back);
        assertTrue(sizes.isFinishing());
        assertTrue(checked(openRow(settings.get(), R.id.text_size_layout), R.id.smallest_cb));

        Activity engines = openRow(settings.get(), R.id.search_engine_layout);
        assertTrue(checked(engines, R.id.google_cb));
        // Choosing another engine unchecks the default, and the lite engine is stored as index 7.
        click(engines, R.id.duckduckgolite_cb);
        assertEquals(7, BrowserUtils.getSearchEngine());
        assertFalse(checked(engines, R.id.google_cb));
        assertTrue(checked(engines, R.id.duckduckgolite_cb));

        // The row labels are read again on resume, so pause and resume come before checking the
        // new texts.
        settings.pause().resume();
        assertEquals("Smallest", text(settings.get(), R.id.text_size));
        assertEquals("DuckDuckGo Lite", text(settings.get(), R.id.search_engine));
    }

    @Test
    public void flashWithoutThePluginWarnsAndRollsBack() throws Exception {
        Activity settings = openSettings().get();
        // Without the plugin's package installed, the click shows a warning, rolls the box back
        // and leaves flash mode at 0.
        click(settings, R.id.enable_flash_cb);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Adobe Flash Player is not installed.", shadowOf(warning).getMessage().toString());
        assertFalse(checked(settings, R.id.enable_flash_cb));
        assertEquals(0, BrowserUtils.getFlashMode());

        // Once the package manager knows the package, the box stays checked and mode 1 is stored,
        // yet a dialog still reports the mode as not supported.
        shadowOf(settings.getPackageManager()).addPackage("com.adobe.flashplayer");
        click(settings, R.id.enable_flash_cb);
        assertTrue(checked(settings, R.id.enable_flash_cb));
        assertEquals(1, BrowserUtils.getFlashMode());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not supported"));
    }

    @Test
    public void privacyClearsEveryTabsCacheAndCookiesOnlyOnConfirm() throws Exception {
        Activity settings = openSettings().get();
        BrowserWebView first = MainActivity.currentWebView;
        menu(R.id.menu_new_tab);
        Activity privacy = openRow(settings, R.id.privacy_layout);
        // Clearing the cache reaches every open tab, includes disk files, and ends with a
        // confirmation toast.
        click(privacy, R.id.cache);
        for (BrowserWebView tab : new BrowserWebView[] {first, MainActivity.currentWebView}) {
            ShadowWebView shadow = shadowOf(tab);
            assertTrue(shadow.wasClearCacheCalled() && shadow.didClearCacheIncludeDiskFiles());
        }
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        CookieManager cookies = CookieManager.getInstance();
        // A cookie is set first so the two dialog buttons can be told apart: the negative one
        // keeps it and the positive one removes it.
        cookies.setCookie("http://example.com", "session=1");
        click(privacy, R.id.cookies);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(cookies.getCookie("http://example.com"));
        click(privacy, R.id.cookies);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(cookies.getCookie("http://example.com"));
        assertEquals("Cookies cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultBrowserBoxMakesTheBrowserPreferredForHttp() throws Exception {
        Activity settings = openSettings().get();
        // Checking the box registers MainActivity as the preferred activity for VIEW intents with
        // http addresses, which is read back through the package manager.
        click(settings, R.id.default_browser_cb);
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> names = new ArrayList<>();
        settings.getPackageManager().getPreferredActivities(filters, names, settings.getPackageName());
        assertEquals(new ComponentName(settings, MainActivity.class), names.get(0));
        assertTrue(filters.get(0).hasAction(Intent.ACTION_VIEW) && filters.get(0).hasDataScheme("http"));
    }

    @Test
    public void pickingAColourThemesBarsAndEndsNightMode() throws Exception {
        startMain();
        menu(R.id.menu_theme);
        Activity colours = next(main).get();
        GridView grid = colours.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        // There are six colour entries, and at the start entry 0 carries the current mark.
        assertEquals(6, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.current).getVisibility());
        // Picking entry 2 stores style 2 and repaints the title bar green; the rows are populated
        // again so the checks see the redrawn marks.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle();
        assertEquals(2, BrowserUtils.getStyle());
        int green = colours.getResources().getColor(R.color.style_green);
        assertEquals(green, background(colours.findViewById(R.id.title_layout)));
        shadowOf(grid).populateItems();
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.current).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.current).getVisibility());

        // The edit button toggles the delete marks: one press shows a mark on entry 5, and a
        // second press hides it.
        click(colours, R.id.title_edit);
        shadowOf(grid).populateItems();
        assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById(R.id.delete).getVisibility());
        click(colours, R.id.title_edit);
        shadowOf(grid).populateItems();
        assertEquals(View.GONE, grid.getChildAt(5).findViewById(R.id.delete).getVisibility());

        // The main screen applies the new style on resume, colouring its top bar.
        controller.pause().resume();
        assertEquals(green, background(main.findViewById(R.id.top_bar)));

        // In night mode no entry carries the current mark, and picking a colour ends night mode
        // while storing the new style.
        menu(R.id.menu_night);
        menu(R.id.menu_theme);
        colours = next(main).get();
        grid = colours.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.current).getVisibility());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        idle();
        assertFalse(BrowserUtils.isNightMode());
        assertEquals(3, BrowserUtils.getStyle());
        assertEquals(colours.getResources().getColor(R.color.style_pink),
                background(colours.findViewById(R.id.title_layout)));
    }

    @Test
    public void pickedImageAppendsACustomEntry() throws Exception {
        startMain();
        menu(R.id.menu_theme);
        Activity colours = next(main).get();
        Uri picked = Uri.parse("file:///sdcard/Pictures/sky.png");
        // onActivityResult is protected, so it is called through reflection; a file address is
        // stored by its path, and the grid gains a seventh entry.
        ReflectionHelpers.callInstanceMethod(colours, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(picked)));
        List<String> paths = new ArrayList<>();
        BrowserUtils.loadStyleList(paths);
        assertEquals(List.of("/sdcard/Pictures/sky.png"), paths);
        assertEquals(7, ((GridView) colours.findViewById(R.id.gridview)).getAdapter().getCount());

        // A picked image that gives no file path adds nothing.
        ReflectionHelpers.callInstanceMethod(colours, "onActivityResult", ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().setData(Uri.parse("content://media/external/images/7"))));
        BrowserUtils.loadStyleList(paths);
        assertEquals(List.of("/sdcard/Pictures/sky.png"), paths);
        assertEquals(7, ((GridView) colours.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
