/*
 * The browser's main activity: it keeps up to ten tabs as WebViews in fixed slots, switches
 * between a page view and a home grid of saved sites, and routes the bar, menu and web client
 * events. The static fields are reset and filled in onCreate, so the static methods used by web
 * clients, dialogs and handlers assume an activity exists and act on the latest one. Bookmarks
 * live in two parallel line files and home items in three parallel lists saved through
 * BrowserUtils. Every change writes the stored data back and then refreshes the views that show
 * it.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.ads.RateDialog;
import syvonor.videodownloader.ads.RateSettings;
import syvonor.videodownloader.ads.RectAdModel;
import syvonor.videodownloader.appwall.GiftLauncher;
import syvonor.videodownloader.browser.Dialog.AddHomepageDialog;
import syvonor.videodownloader.browser.Dialog.LongPressDialog;
import syvonor.videodownloader.browser.Dialog.MyViewPager;
import syvonor.videodownloader.browser.View.BookmarkHistoryPopup;
import syvonor.videodownloader.browser.View.DragGridView;
import syvonor.videodownloader.browser.View.draglistview.AddToPopup;
import syvonor.videodownloader.browser.adapter.AppWallAdapter;
import syvonor.videodownloader.browser.adapter.MenuPagerAdapter;
import syvonor.videodownloader.browser.adapter.TabListAdapter;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.download.UrlFormatter;
import syvonor.videodownloader.browser.history.HistoryDatabase;
import syvonor.videodownloader.browser.history.HistoryItem;
import syvonor.videodownloader.browser.webclient.BrowserChromeClient;
import syvonor.videodownloader.browser.webclient.BrowserWebViewClient;
import syvonor.videodownloader.browser.webview.BrowserWebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: the address bar, the tabs' WebViews, the home page grid, the bottom bar and the
 * menu. Much of its state is static, because the dialogs, popups, adapters and web clients reach
 * it through the class. A tab's id is its WebView's view id and its index in webViews.
 */
public class MainActivity extends Activity {

    /**
     * Size of webViews; a tab's id is its slot, 0 to 9.
     */
    private static final int MAX_TABS = 10;
    /**
     * Passed to RectAdModel, whose preloaded ad is handed to the rate dialog on exit.
     */
    private static final String RECT_AD_UNIT_ID = "rate-dialog-rectangle";
    // In the order that SearchEngineActivity lists the engines.
    private static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.startpage.com/do/search?query=",
            "https://duckduckgo.com/?q=",
            "https://www.baidu.com/s?wd=",
            "https://yandex.com/search/?text=",
            "https://lite.duckduckgo.com/lite/?q="};
    // Text size 0 is the largest and 4 the smallest.
    private static final WebSettings.TextSize[] TEXT_SIZES = {
            WebSettings.TextSize.LARGEST, WebSettings.TextSize.LARGER, WebSettings.TextSize.NORMAL,
            WebSettings.TextSize.SMALLER, WebSettings.TextSize.SMALLEST};

    /**
     * The most recently created MainActivity; static helpers reach instance members through it.
     */
    public static MainActivity activityContext;
    /**
     * Kept equal to currentWebView by switchTab and closeTab.
     */
    public static BrowserWebView webView;
    public static BrowserWebView currentWebView;
    /**
     * Indexed by tab id, where a null slot is free; reset in onCreate so a recreated activity
     * starts with no tabs.
     */
    public static BrowserWebView[] webViews = new BrowserWebView[MAX_TABS];
    /**
     * Open tab ids in the order they were opened; the tab list shows them in this order, and
     * closeTab falls back to the last one.
     */
    public static List<Integer> tabIds = new ArrayList<Integer>();
    /**
     * An instance field, which the static callbacks compare against through activityContext.
     */
    public int currentTabId;
    public static Handler messageHandler;
    public static View rootView;
    public static View dropTarget;
    /**
     * A smallest width under 600 dp counts as compact, and small icons follow it.
     */
    public static boolean compactMode;
    /**
     * True for small and normal size screens, false for large and extra large.
     */
    public static boolean isNormalScreen = true;
    public static boolean useSmallIcons;
    public static boolean inFullscreenVideo;
    /**
     * homeNames, homeUrls and homeIcons are parallel, with index i in each describing the same
     * tile, so every add, delete and swap must touch all three.
     */
    public static List<String> homeUrls = new ArrayList<String>();
    private static List<String> homeNames = new ArrayList<String>();
    private static List<String> homeIcons = new ArrayList<String>();
    /**
     * Rebuilt by getBookmarks, with the same length and order as bookmarkTitles.
     */
    public static String[] bookmarkUrls = new String[0];
    public static String[] bookmarkTitles = new String[0];
    public static BookmarkHistoryPopup bookmarkView;
    /**
     * Created once with the class and shared by every activity instance.
     */
    public static HistoryHandler historyHandler = new HistoryHandler();

    private EditText addressBar;
    private ImageView faviconView;
    private ProgressBar progressBar;
    private FrameLayout webContainer;
    private View homeLayout;
    private AppWallAdapter homeAdapter;
    private View topBar;
    private View bottomBar;
    private View menuPanel;
    /**
     * The four toggle entries on the second menu page, whose selected state applyTheme keeps in
     * step with the settings.
     */
    private View noPicItem, noTraceItem, nightItem, fullScreenItem;
    private ImageView noPicIcon, noTraceIcon;
    private TextView noPicText, noTraceText, nightText, fullScreenText;
    /**
     * The last child of every menu entry, recoloured by applyTheme for night mode.
     */
    private final List<TextView> menuLabels = new ArrayList<TextView>();
    private PopupWindow tabPopup;
    private TabListAdapter tabAdapter;
    private LongPressDialog longPressDialog;
    /**
     * Loaded in onCreate so an ad can be ready by the time exit opens the rate dialog.
     */
    private RectAdModel rectAdModel;

    /**
     * Told when the close button of a row in the tab list is pressed.
     */
    public interface OnTabCloseListener {
        /**
         * position is the row in the tab list, not a tab id.
         */
        public void onTabClose(int position, View view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static fields are reset first; otherwise a new instance would see the tabs of an
        // activity that was destroyed.
        activityContext = this;
        messageHandler = new TabMessageHandler();
        webViews = new BrowserWebView[MAX_TABS];
        tabIds = new ArrayList<Integer>();
        webView = null;
        currentWebView = null;

        Configuration config = getResources().getConfiguration();
        // Masks out the size bits of screenLayout; small and normal compare at or below normal and
        // pass.
        isNormalScreen = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
        compactMode = config.smallestScreenWidthDp < 600;
        useSmallIcons = compactMode;

        // Views are looked up only after setContentView; every later setup step relies on them.
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.root_view);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        addressBar = findViewById(R.id.address_bar);
        faviconView = findViewById(R.id.favicon);
        progressBar = findViewById(R.id.page_progress);
        webContainer = findViewById(R.id.web_container);
        homeLayout = findViewById(R.id.home_layout);
        dropTarget = findViewById(R.id.drop_target);
        menuPanel = findViewById(R.id.menu_panel);

        addressBar.setOnEditorActionListener(new AddressActionListener());
        findViewById(R.id.go).setOnClickListener(new BarClickListener());
        findViewById(R.id.nav_back).setOnClickListener(new BarClickListener());
        findViewById(R.id.nav_forward).setOnClickListener(new BarClickListener());
        findViewById(R.id.nav_home).setOnClickListener(new BarClickListener());
        findViewById(R.id.nav_tabs).setOnClickListener(new BarClickListener());
        findViewById(R.id.nav_menu).setOnClickListener(new BarClickListener());

        // setupMenu must run before applyTheme, which reads the toggle views and labels it
        // collects.
        setupHome();
        setupMenu();
        // Fills bookmarkUrls and bookmarkTitles from the files before the popup is created.
        getBookmarks();
        bookmarkView = new BookmarkHistoryPopup(this);
        rectAdModel = new RectAdModel(this, RECT_AD_UNIT_ID);
        rectAdModel.load();
        // A link handed over by another app opens in the first tab.
        newTab(getIntent().getDataString());
        // Runs after the first tab exists and after setupMenu, so the toggles show the stored
        // settings; a launch without data has already opened that tab on the home grid.
        applyTheme();
        // Passing the stored setting means the window starts full screen only when that setting is
        // on.
        setFullscreen(BrowserUtils.isFullScreen());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without data, such as a plain relaunch, leaves the tabs unchanged.
        if (intent.getDataString() != null) {
            newTab(intent.getDataString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings and colour screens: their choices take effect in every tab.
        for (BrowserWebView tab : webViews) {
            if (tab != null) {
                applySettings(tab);
            }
        }
        // The theme is applied again and the grid redrawn, so choices made on other screens show
        // on return.
        applyTheme();
        refreshHome();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: leave video full screen, close the menu, go back a page
        // or to the home grid, and exit only from the home grid.
        if (inFullscreenVideo) {
            currentWebView.chromeClient.onHideCustomView();
        } else if (menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.GONE);
        } else if (!navigateBack()) {
            exit();
        }
    }

    // ------------------------------ pages and tabs ------------------------------

    /**
     * Loads a typed address, or searches the typed words with the chosen engine. Empty input loads
     * nothing.
     */
    private void go() {
        String input = addressBar.getText().toString();
        // Input that is only whitespace counts as empty.
        if (input.trim().length() == 0) {
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                addressBar.getWindowToken(), 0);
        // The stored engine number indexes SEARCH_URLS, so it must stay within the array's eight
        // entries and match their order.
        load(UrlFormatter.normalizeUrl(input, true, SEARCH_URLS[BrowserUtils.getSearchEngine()]));
    }

    private void load(String url) {
        currentWebView.loadUrl(url);
        // The bar shows the requested text at once; pageStarted and pageFinished later replace it
        // with the URL actually loaded.
        addressBar.setText(url);
        showPage();
    }

    private void showPage() {
        homeLayout.setVisibility(View.GONE);
        webContainer.setVisibility(View.VISIBLE);
    }

    private void showHome() {
        webContainer.setVisibility(View.GONE);
        homeLayout.setVisibility(View.VISIBLE);
        addressBar.setText("");
        progressBar.setVisibility(View.GONE);
        faviconView.setImageBitmap(null);
    }

    /**
     * Back in the page history; at the first page, back to the home grid. False on the home grid.
     */
    private boolean navigateBack() {
        // Returning false here is what lets onBackPressed go on to exit.
        if (homeLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            // The tab keeps its page; the page container is only hidden behind the grid.
            showHome();
        }
        return true;
    }

    /**
     * Opens a tab in the first free slot and shows it; with url it loads url, else the home grid.
     * Returns null when all slots are taken.
     */
    private BrowserWebView newTab(String url) {
        int id = 0;
        // Example: with slots 0 and 2 taken, the loop stops at 1, so a new tab reuses the lowest
        // free id.
        while (id < MAX_TABS && webViews[id] != null) {
            id++;
        }
        if (id == MAX_TABS) {
            Toast.makeText(this, R.string.tab_limit, Toast.LENGTH_SHORT).show();
            return null;
        }
        BrowserWebView tab = new BrowserWebView(this);
        // The view id is the slot index, which updateProgress, updateFavicon and TabMessageHandler
        // use to find the tab.
        tab.setId(id);
        tab.setWebViewClient(new BrowserWebViewClient(this));
        // The chrome client is also kept on the tab, where onBackPressed reaches it to leave video
        // full screen.
        tab.setWebChromeClient(tab.chromeClient = new BrowserChromeClient(this));
        tab.setDownloadListener(new TabDownloadListener());
        // Settings are applied before the view is attached and before anything is loaded.
        applySettings(tab);
        webViews[id] = tab;
        // Appended to tabIds, so the newest tab is the one closeTab falls back to.
        tabIds.add(id);
        webContainer.addView(tab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // switchTab runs before load, so load acts on the new tab through currentWebView.
        switchTab(id);
        if (url != null) {
            load(url);
        }
        return tab;
    }

    private void switchTab(int id) {
        // Only the previous tab is hidden; every tab stays attached to webContainer.
        if (currentWebView != null) {
            currentWebView.setVisibility(View.GONE);
        }
        currentTabId = id;
        // Both static references point at the shown tab.
        webView = webViews[id];
        currentWebView = webViews[id];
        currentWebView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        faviconView.setImageBitmap(currentWebView.getFavicon());
        // A tab that has never loaded has a null URL and shows the home grid.
        if (currentWebView.getUrl() == null) {
            showHome();
        } else {
            addressBar.setText(currentWebView.getUrl());
            showPage();
        }
    }

    /**
     * Closes the tab with this id. Closing the shown tab shows the last one left; closing the last
     * tab opens a new one.
     */
    public void closeTab(int id, boolean closePopup) {
        BrowserWebView tab = webViews[id];
        // An empty slot, such as a tab already closed by an earlier window.close, is ignored.
        if (tab == null) {
            return;
        }
        webViews[id] = null;
        // Integer.valueOf makes remove take the object; remove with an int would drop the entry at
        // that index instead.
        tabIds.remove(Integer.valueOf(id));
        webContainer.removeView(tab);
        // The WebView is detached before destroy is called.
        tab.destroy();
        if (closePopup && tabPopup != null) {
            tabPopup.dismiss();
        }
        if (tab == currentWebView) {
            webView = null;
            currentWebView = null;
            // Example: closing the shown tab 4 while tabs 0 and 3 remain switches to 3; with none
            // left, a fresh tab opens on the home grid, so there is always a current tab.
            if (tabIds.isEmpty()) {
                newTab(null);
            } else {
                switchTab(tabIds.get(tabIds.size() - 1));
            }
        }
    }

    private void showTabs() {
        // A new popup and adapter are built each time, so the list reflects tabIds as it is now.
        View content = LayoutInflater.from(this).inflate(R.layout.tab_popup, null);
        ListView list = content.findViewById(R.id.tab_list);
        List<BrowserWebView> tabs = new ArrayList<BrowserWebView>();
        // Rows follow the order of tabIds, which TabClickListener relies on to map a row back to a
        // tab id.
        for (int id : tabIds) {
            tabs.add(webViews[id]);
        }
        tabAdapter = new TabListAdapter(this, list, currentWebView, tabs);
        tabAdapter.setItemListener(new TabCloseListener());
        list.setAdapter(tabAdapter);
        list.setOnItemClickListener(new TabClickListener());
        // The popup is focusable, so it takes touches and the back key until it is dismissed.
        tabPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tabPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        tabPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A page's window.open: a new tab handed to the WebView that asked.
     */
    public static void createWindow(Message resultMsg) {
        BrowserWebView tab = activityContext.newTab(null);
        // When every slot is taken the message is not sent, so the page's window.open gets no
        // window.
        if (tab == null) {
            return;
        }
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(tab);
        // sendToTarget hands the new WebView back to the WebView that asked, which then loads the
        // new page into it.
        resultMsg.sendToTarget();
    }

    public static void pageStarted(WebView view, String url, Bitmap favicon) {
        // A tab in the background changes nothing on screen.
        if (view == currentWebView) {
            activityContext.addressBar.setText(url);
            activityContext.faviconView.setImageBitmap(null);
            activityContext.progressBar.setVisibility(View.VISIBLE);
            activityContext.showPage();
        }
    }

    /**
     * The page is recorded in the history unless no-trace is on.
     */
    public static void pageFinished(WebView view, String url) {
        if (view == currentWebView) {
            activityContext.addressBar.setText(url);
            activityContext.progressBar.setVisibility(View.GONE);
        }
        // History is written for every tab's pages, whether shown or not.
        if (!BrowserUtils.isTraceEnabled()) {
            BrowserUtils.startHistoryUpdate(activityContext, activityContext.getContentResolver(),
                    true, url, view.getTitle());
        }
    }

    public static void updateProgress(int id, int progress) {
        if (id == activityContext.currentTabId) {
            activityContext.progressBar.setProgress(progress);
            // Example: 40 shows the bar at 40, and 100 hides it.
            activityContext.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    public static void updateTitle(int id, String title) {
        // Only the tab list, if it has been built, is redrawn so its rows pick up new titles.
        if (activityContext.tabAdapter != null) {
            activityContext.tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the icon of the current tab's page, and keeps it as the icon of the page's site for
     * the home grid (see getPathForUrl).
     */
    public static void updateFavicon(int id, Bitmap icon) {
        if (id == activityContext.currentTabId) {
            activityContext.faviconView.setImageBitmap(icon);
        }
        // The icon is stored for whatever tab sent it, keyed by that tab's current URL.
        String url = webViews[id] == null ? null : webViews[id].getUrl();
        if (icon == null || url == null) {
            return;
        }
        // All pages of one host share a file, so the most recent page's icon wins.
        File file = new File(getPathForUrl(url));
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Full screen is kept while the full-screen setting is on, whatever a video asks.
     */
    public static void setFullscreen(boolean enabled) {
        // Example: a video leaving full screen calls this with false; while the setting is on, the
        // flag stays set.
        if (enabled || BrowserUtils.isFullScreen()) {
            activityContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activityContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Every WebView follows the stored settings.
     */
    private static void applySettings(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(BrowserUtils.isJavaEnabled());
        // The stored text size indexes TEXT_SIZES, from 0, the largest, to 4, the smallest.
        settings.setTextSize(TEXT_SIZES[BrowserUtils.getTextSize()]);
        settings.setSupportMultipleWindows(BrowserUtils.isWindowMode());
        // Both follow window mode, so pages can open windows only while multiple windows are
        // supported, and createWindow then serves them.
        settings.setJavaScriptCanOpenWindowsAutomatically(BrowserUtils.isWindowMode());
        settings.setCacheMode(BrowserUtils.isCacheEnabled() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(BrowserUtils.isPassWordEnabled());
        settings.setSaveFormData(BrowserUtils.isPassWordEnabled());
        settings.setLoadsImagesAutomatically(BrowserUtils.isPicEnabled());
        // Any flash mode above 0 turns plugins on.
        settings.setPluginState(BrowserUtils.getFlashMode() > 0 ? WebSettings.PluginState.ON : WebSettings.PluginState.OFF);
        // Cookie acceptance is one process-wide setting, set again with each tab.
        CookieManager.getInstance().setAcceptCookie(BrowserUtils.isCookiesEnabled());
    }

    // ------------------------------ screen ------------------------------

    /**
     * True when the screen's long side is at least 16/9 of its short side.
     */
    public static boolean isTallScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // Cross-multiplied to avoid division: 2340 by 1080 gives 21060 against 17280, so tall;
        // 1920 by 1080 gives 17280 against 17280, also tall; 1280 by 800 gives 11520 against
        // 12800, not tall.
        return longSide * 9 >= shortSide * 16;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.625 is 26.25, plus 0.5 makes 26.75,
        // which truncates to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Night mode, theme colour, and the menu toggles' state.
     */
    private void applyTheme() {
        BrowserUtils.applyThemeBackgroundNight(topBar);
        BrowserUtils.applyThemeBackgroundNight(bottomBar);
        BrowserUtils.applyThemeToProgressBar(this, progressBar);
        // Colours are looked up on every call, so a night mode change shows the next time this
        // runs.
        int textColor = getResources().getColor(BrowserUtils.isNightMode() ? R.color.font_color_night
                : R.color.font_color);
        rootView.setBackgroundColor(getResources().getColor(BrowserUtils.isNightMode() ? R.color.screen_bg_night
                : R.color.main_background));
        menuPanel.setBackgroundColor(getResources().getColor(BrowserUtils.isNightMode() ? R.color.screen_field_night
                : R.color.main_menu_background));
        for (TextView label : menuLabels) {
            label.setTextColor(textColor);
        }
        // Each toggle reads as selected while its feature is on: no-pic while images are off, and
        // no-trace while trace is on, which pageFinished treats as keeping no history.
        noPicItem.setSelected(!BrowserUtils.isPicEnabled());
        // The toggle icon is reset before the themed version may be applied, so switching a
        // feature off returns it to the plain icon.
        noPicIcon.setImageResource(R.drawable.main_menu_toggle);
        if (!BrowserUtils.isPicEnabled()) {
            BrowserUtils.applyThemeTextView(this, noPicText);
            BrowserUtils.applyThemeToImageAndText(this, noPicIcon, noPicText);
        }
        noTraceItem.setSelected(BrowserUtils.isTraceEnabled());
        noTraceIcon.setImageResource(R.drawable.main_menu_toggle);
        if (BrowserUtils.isTraceEnabled()) {
            BrowserUtils.applyThemeTextView(this, noTraceText);
            BrowserUtils.applyThemeToTraceIconAndText(this, noTraceIcon, noTraceText);
        }
        nightItem.setSelected(BrowserUtils.isNightMode());
        if (BrowserUtils.isNightMode()) {
            BrowserUtils.applyThemeTextView(this, nightText);
        }
        fullScreenItem.setSelected(BrowserUtils.isFullScreen());
        if (BrowserUtils.isFullScreen()) {
            BrowserUtils.applyThemeTextView(this, fullScreenText);
        }
    }

    // ------------------------------ home grid ------------------------------

    private void setupHome() {
        // The five default sites are saved only on the first run; after that the stored lists are
        // used, even when emptied.
        if (BrowserUtils.isFirstTimeInApp()) {
            BrowserUtils.saveHomePageNames(Arrays.asList("Google", "Facebook", "Twitter", "YouTube", "Amazon"));
            BrowserUtils.saveHomePagePaths(Arrays.asList("https://www.google.com", "https://www.facebook.com",
                    "https://twitter.com", "https://www.youtube.com", "https://www.amazon.com"));
            BrowserUtils.saveHomePageIcons(Arrays.asList("file:///android_asset/google.png",
                    "file:///android_asset/facebook.png", "file:///android_asset/twitter.png",
                    "file:///android_asset/youtube.png", "file:///android_asset/amazon.png"));
            BrowserUtils.setFirstTimeInApp(false);
        }
        // Fresh lists replace the static ones, so a second activity does not append to the first
        // one's entries.
        homeNames = new ArrayList<String>();
        homeUrls = new ArrayList<String>();
        homeIcons = new ArrayList<String>();
        BrowserUtils.loadHomePageNames(homeNames);
        BrowserUtils.loadHomePagePaths(homeUrls);
        BrowserUtils.loadHomePageIcons(homeIcons);

        DragGridView grid = findViewById(R.id.home_grid);
        homeAdapter = new AppWallAdapter(this, isNormalScreen);
        homeAdapter.setData(homeNames, homeIcons, homeUrls);
        grid.setAdapter(homeAdapter);
        grid.setOnItemClickListener(new HomeItemClickListener());
        grid.setOnItemLongClickListener(new HomeItemLongClickListener());
        // Drag swaps go to HomeSwapListener, which swaps all three lists in step.
        grid.setOnChangeListener(new HomeSwapListener());
    }

    private static void saveHome() {
        // All three lists are written together so the stored copies stay aligned.
        BrowserUtils.saveHomePageNames(homeNames);
        BrowserUtils.saveHomePagePaths(homeUrls);
        BrowserUtils.saveHomePageIcons(homeIcons);
    }

    /**
     * Where the icon of url's site is kept: a file named after its host.
     */
    public static String getPathForUrl(String url) {
        // Pages of one host share a file; any page on host a.b maps to icons/a.b.png in the app's
        // files dir.
        String host = Uri.parse(url).getHost();
        return new File(activityContext.getFilesDir(), "icons/" + host + ".png").getPath();
    }

    public static void addHomeItem(String name, String url, String iconPath) {
        // Appended to the end of all three lists and saved at once; the grid is not redrawn here.
        homeNames.add(name);
        homeUrls.add(url);
        homeIcons.add(iconPath);
        saveHome();
    }

    public static void refreshHome() {
        activityContext.homeAdapter.notifyDataSetChanged();
    }

    public void openHomepageItem(int position) {
        // Loads in the current tab.
        load(homeUrls.get(position));
    }

    public void openHomepageItemInNewTab(int position) {
        newTab(homeUrls.get(position));
    }

    public void deleteHomepageItem(int position) {
        // The same index is removed from all three lists to keep them parallel.
        homeNames.remove(position);
        homeUrls.remove(position);
        homeIcons.remove(position);
        saveHome();
        refreshHome();
    }

    /**
     * Shows the drop target while a home item is dragged; a drag ends the long-press dialog.
     */
    public static void setDragMode(boolean dragging) {
        // INVISIBLE rather than GONE keeps the target's space, so the layout does not jump when a
        // drag starts or ends.
        dropTarget.setVisibility(dragging ? View.VISIBLE : View.INVISIBLE);
        // Cleared at both the start and the end of a drag, so a highlight from an earlier drag
        // does not linger.
        dropTarget.setSelected(false);
        // A long press can open the dialog and then turn into a drag; once dragging, the dialog is
        // closed.
        if (dragging && activityContext.longPressDialog != null) {
            activityContext.longPressDialog.dismiss();
        }
    }

    public static void setDropTargetActive(boolean active) {
        dropTarget.setSelected(active);
    }

    public static void onItemDropped(int position) {
        // Dropping a tile on the target deletes the item at that position.
        activityContext.deleteHomepageItem(position);
    }

    // ------------------------------ bookmarks ------------------------------

    private static List<String> readLines(String name) {
        // A missing or unreadable file yields whatever lines were read before the failure, often
        // none.
        List<String> lines = new ArrayList<String>();
        try {
            // The name is relative to the app's files dir.
            BufferedReader reader = new BufferedReader(new FileReader(new File(activityContext.getFilesDir(), name)));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
        }
        return lines;
    }

    private static void writeLines(String name, List<String> lines) {
        try {
            // FileWriter replaces the file's contents, and every line ends with the platform line
            // separator.
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(activityContext.getFilesDir(), name)));
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
            writer.close();
        } catch (IOException e) {
        }
    }

    public static void addBookmark(String name, String url) {
        // The files are reread afterwards, so the static arrays match what BrowserUtils wrote.
        BrowserUtils.addBookmark(activityContext, name, url);
        getBookmarks();
    }

    /**
     * Rows {url, title} from the "bookurl" and "bookmarks" files, paired by line; bookmarkUrls and
     * bookmarkTitles get the same entries.
     */
    public static String[][] getBookmarks() {
        List<String> titles = readLines("bookmarks");
        List<String> urls = readLines("bookurl");
        // Lines are paired by index and extra lines in the longer file are ignored; for example, 5
        // titles and 4 urls give 4 rows.
        int count = Math.min(titles.size(), urls.size());
        String[][] rows = new String[count][];
        bookmarkUrls = new String[count];
        bookmarkTitles = new String[count];
        for (int i = 0; i < count; i++) {
            bookmarkUrls[i] = urls.get(i);
            bookmarkTitles[i] = titles.get(i);
            rows[i] = new String[]{urls.get(i), titles.get(i)};
        }
        return rows;
    }

    public static void deleteBookmark(String url) {
        List<String> titles = readLines("bookmarks");
        List<String> urls = readLines("bookurl");
        // Walks backwards so a removal does not shift entries still to be checked; every entry
        // with this url goes, duplicates included.
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (urls.get(i).equals(url)) {
                urls.remove(i);
                titles.remove(i);
            }
        }
        writeLines("bookmarks", titles);
        writeLines("bookurl", urls);
        getBookmarks();
    }

    public static void swapBookmarks(String url1, String title1, String url2, String title2) {
        List<String> titles = readLines("bookmarks");
        List<String> urls = readLines("bookurl");
        // indexOf finds the first entry with each url, so with duplicates only those first entries
        // are swapped.
        int first = urls.indexOf(url1);
        int second = urls.indexOf(url2);
        urls.set(first, url2);
        titles.set(first, title2);
        urls.set(second, url1);
        titles.set(second, title1);
        // Both files are rewritten in full, and the arrays are rebuilt from them.
        writeLines("bookmarks", titles);
        writeLines("bookurl", urls);
        getBookmarks();
    }

    // ------------------------------ history ------------------------------

    private static List<HistoryItem> readHistory(Context context) {
        // A new database helper is opened for each read and closed once the items are in memory.
        HistoryDatabase database = new HistoryDatabase(context);
        List<HistoryItem> items = database.getItems();
        database.close();
        return items;
    }

    /**
     * Three lists, today, yesterday and older, of rows {url, title}, newest first.
     */
    public static List<List<String[]>> getHistoryGroups(Context context) {
        List<List<String[]>> groups = new ArrayList<List<String[]>>();
        for (int i = 0; i < 3; i++) {
            groups.add(new ArrayList<String[]>());
        }
        for (HistoryItem item : readHistory(context)) {
            // The item's time is formatted as a date string and graded by BrowserUtils; the result
            // counts from 1, so group 1 goes to list 0.
            int group = BrowserUtils.compareDateString(BrowserUtils.formatDate(item.getTime()));
            groups.get(group - 1).add(new String[]{item.getUrl(), item.getTitle()});
        }
        return groups;
    }

    /**
     * Rows {url, title} of the pages still counted, most visited first.
     */
    public static String[][] getCommonHistory(Context context) {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        for (HistoryItem item : readHistory(context)) {
            // Items with a count of zero or less are left out.
            if (item.getCount() > 0) {
                items.add(item);
            }
        }
        Collections.sort(items, new VisitCountComparator());
        String[][] rows = new String[items.size()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String[]{items.get(i).getUrl(), items.get(i).getTitle()};
        }
        return rows;
    }

    static class VisitCountComparator implements java.util.Comparator<HistoryItem> {
        @Override
        public int compare(HistoryItem a, HistoryItem b) {
            // Subtraction puts larger counts first: for counts 3 and 7 the result is 4, so the 7
            // sorts ahead.
            return b.getCount() - a.getCount();
        }
    }

    /**
     * Told as the history screens close, so the popup shows their changes.
     */
    public static class HistoryHandler {
        public void onHistoryClosed() {
            // Everything is hidden first, so only the history part shows again.
            bookmarkView.hideAll();
            // Reopens the history on the tab that HistoryActivity.currentTab holds.
            bookmarkView.showHistory(HistoryActivity.currentTab);
        }

        public void onCommonHistoryClosed() {
            bookmarkView.hideAll();
            bookmarkView.showOftenHistory();
        }
    }

    // ------------------------------ menu ------------------------------

    private void setupMenu() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View firstPage = inflater.inflate(R.layout.menu_page_one, null);
        View secondPage = inflater.inflate(R.layout.menu_page_two, null);
        // MenuPagerAdapter shows the first two views and needs four.
        MyViewPager pager = findViewById(R.id.menu_pager);
        pager.setAdapter(new MenuPagerAdapter(Arrays.asList(firstPage, secondPage, firstPage, secondPage)));

        int[] entries = {R.id.menu_new_tab, R.id.menu_bookmarks, R.id.menu_add, R.id.menu_downloads,
                R.id.menu_settings, R.id.menu_theme};
        for (int id : entries) {
            ViewGroup item = firstPage.findViewById(id);
            item.setOnClickListener(new MenuClickListener());
            // The label is the entry's last child, which applyTheme recolours.
            menuLabels.add((TextView) item.getChildAt(item.getChildCount() - 1));
        }
        entries = new int[]{R.id.menu_night, R.id.menu_no_pic, R.id.menu_no_trace, R.id.menu_full_screen,
                R.id.menu_gifts, R.id.menu_exit};
        for (int id : entries) {
            ViewGroup item = secondPage.findViewById(id);
            item.setOnClickListener(new MenuClickListener());
            menuLabels.add((TextView) item.getChildAt(item.getChildCount() - 1));
        }
        // These toggles are also in menuLabels; the fields let applyTheme set their selected state
        // and theme.
        nightItem = secondPage.findViewById(R.id.menu_night);
        nightText = secondPage.findViewById(R.id.menu_night_text);
        noPicItem = secondPage.findViewById(R.id.menu_no_pic);
        noPicIcon = secondPage.findViewById(R.id.menu_no_pic_icon);
        noPicText = secondPage.findViewById(R.id.menu_no_pic_text);
        noTraceItem = secondPage.findViewById(R.id.menu_no_trace);
        noTraceIcon = secondPage.findViewById(R.id.menu_no_trace_icon);
        noTraceText = secondPage.findViewById(R.id.menu_no_trace_text);
        fullScreenItem = secondPage.findViewById(R.id.menu_full_screen);
        fullScreenText = secondPage.findViewById(R.id.menu_full_screen_text);
    }

    private void showBookmarks() {
        // The popup header follows night mode each time it opens.
        BrowserUtils.applyThemeBackgroundNight(bookmarkView.getContentView().findViewById(R.id.popup_header));
        bookmarkView.hideAll();
        bookmarkView.showBookmarks();
        bookmarkView.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Offers the rate dialog while it is enabled and not turned off, else finishes at once.
     */
    private void exit() {
        if (RateDialog.enabled && RateSettings.getInstance().isShowRate()) {
            // take hands the preloaded ad to the dialog, and finish is reached only through the
            // ExitRunnable passed along with it.
            RateDialog.openRateDialog(this, rectAdModel.take(), new ExitRunnable());
        } else {
            finish();
        }
    }

    class ExitRunnable implements Runnable {
        @Override
        public void run() {
            finish();
        }
    }

    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The menu closes before every entry's action runs.
            menuPanel.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.menu_new_tab:
                    newTab(null);
                    break;
                case R.id.menu_bookmarks:
                    showBookmarks();
                    break;
                case R.id.menu_add:
                    new AddToPopup(MainActivity.this).show();
                    break;
                case R.id.menu_downloads:
                    startActivity(new Intent(MainActivity.this, DownloadFileActivity.class));
                    break;
                case R.id.menu_settings:
                    startActivity(new Intent(MainActivity.this, BaseSettingsActivity.class));
                    break;
                case R.id.menu_theme:
                    startActivity(new Intent(MainActivity.this, ChangColorActivity.class));
                    break;
                case R.id.menu_night:
                    // Night mode changes only colours, so the tabs keep their settings, and the
                    // grid is redrawn for its colours.
                    BrowserUtils.setNightMode(!BrowserUtils.isNightMode());
                    applyTheme();
                    refreshHome();
                    break;
                case R.id.menu_no_pic:
                    BrowserUtils.setPicEnabled(!BrowserUtils.isPicEnabled());
                    // Image loading is a WebView setting, so it is pushed to every open tab at
                    // once.
                    for (BrowserWebView tab : webViews) {
                        if (tab != null) {
                            applySettings(tab);
                        }
                    }
                    applyTheme();
                    break;
                case R.id.menu_no_trace:
                    // Takes effect from the next finished page, since pageFinished checks it each
                    // time.
                    BrowserUtils.setTraceEnabled(!BrowserUtils.isTraceEnabled());
                    applyTheme();
                    break;
                case R.id.menu_full_screen:
                    BrowserUtils.setFullScreen(!BrowserUtils.isFullScreen());
                    // Applied from the new value; while the setting is on, a video cannot clear
                    // the flag later.
                    setFullscreen(BrowserUtils.isFullScreen());
                    applyTheme();
                    break;
                case R.id.menu_gifts:
                    GiftLauncher.launchFromActivity(MainActivity.this);
                    break;
                case R.id.menu_exit:
                    exit();
                    break;
            }
        }
    }

    // ------------------------------ listeners ------------------------------

    class BarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go:
                    go();
                    break;
                case R.id.nav_back:
                    // The result is not needed here; on the home grid, back does nothing.
                    navigateBack();
                    break;
                case R.id.nav_forward:
                    // Forward is taken only when the tab has a next page, and the grid is hidden
                    // for it.
                    if (currentWebView.canGoForward()) {
                        currentWebView.goForward();
                        showPage();
                    }
                    break;
                case R.id.nav_home:
                    // The tab keeps its page behind the grid.
                    showHome();
                    break;
                case R.id.nav_tabs:
                    showTabs();
                    break;
                case R.id.nav_menu:
                    // Toggles the panel; onBackPressed closes it too.
                    menuPanel.setVisibility(menuPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
            }
        }
    }

    class AddressActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Handles both the keyboard's Go action and an Enter key; event can be null for editor
            // actions, so it is checked before use.
            if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                go();
                return true;
            }
            // Any other action goes to the default handling.
            return false;
        }
    }

    class TabDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Every download a page starts is handed to BrowserUtils with its URL, disposition and
            // type.
            BrowserUtils.downloadFile(MainActivity.this, url, contentDisposition, mimetype);
        }
    }

    class TabClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position maps to a tab id through tabIds, in the order showTabs listed them.
            switchTab(tabIds.get(position));
            tabPopup.dismiss();
        }
    }

    class TabCloseListener implements OnTabCloseListener {
        @Override
        public void onTabClose(int position, View view) {
            // Passes the row position on to the adapter.
            tabAdapter.removeTab(position);
        }
    }

    /**
     * Closes a tab from a page's window.close: what 3, the tab id in arg1.
     */
    static class TabMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // false keeps the tab popup open; the handler was created in onCreate, so it runs
                // on the main thread.
                activityContext.closeTab(msg.arg1, false);
            }
        }
    }

    class HomeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last tile is the "+" tile.
            if (position == homeAdapter.getCount() - 1) {
                new AddHomepageDialog(MainActivity.this, R.style.bottom_menu_dialog).show();
            } else {
                // Any other tile opens its site in the current tab.
                openHomepageItem(position);
            }
        }
    }

    class HomeItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == homeAdapter.getCount() - 1) {
                // Returning false leaves the long press on the + tile unhandled.
                return false;
            }
            // Kept in a field so setDragMode can dismiss it when the press turns into a drag.
            longPressDialog = new LongPressDialog(MainActivity.this, R.style.bottom_menu_dialog, position);
            longPressDialog.show();
            return true;
        }
    }

    class HomeSwapListener implements DragGridView.OnChangeListener {
        @Override
        public void onItemSwapped(int from, int to) {
            // Example: a swap of tiles 0 and 2 swaps entries 0 and 2 in all three lists, keeping
            // them aligned.
            Collections.swap(homeNames, from, to);
            Collections.swap(homeUrls, from, to);
            Collections.swap(homeIcons, from, to);
            // Saved after every swap, so the order reached so far is kept even if the drag is
            // interrupted.
            saveHome();
            refreshHome();
        }
    }
}
