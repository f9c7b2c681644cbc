/*
 * Exercises the gift wall against a local HTTP server that serves feed files from stubs/giftfeed,
 * pointing the app at it through the gift_feed_url preference. Loading goes through the shared
 * AppWallManager: setFeed writes the URL, refreshGifts starts a load, and waitLoad polls isLoading
 * until it ends. Tests then check the grid activity, the menu dialog, the full-screen gift and the
 * package-added receiver against the manager's session, pending items and click counts. Because
 * the manager is shared, stopFeed waits for any load still running before stopping the server.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import syvonor.videodownloader.appwall.AppWallAnimLayout;
import syvonor.videodownloader.appwall.AppWallItem;
import syvonor.videodownloader.appwall.AppWallLayout;
import syvonor.videodownloader.appwall.AppWallManager;
import syvonor.videodownloader.appwall.GiftActivity;
import syvonor.videodownloader.appwall.GiftSession;
import syvonor.videodownloader.appwall.GiftShowActivity;
import syvonor.videodownloader.appwall.dialog.AppWallDialog;
import syvonor.videodownloader.appwall.util.AppStoreLauncher;

public class GiftsTest extends BrowserTestBase {

    /**
     * Relative path, resolved against the test's working directory.
     */
    private static final Path FEED_DIR = Paths.get("stubs/giftfeed");
    /**
     * One instance shared by every test in this class, the same one the app code gets from
     * getInstance().
     */
    private static final AppWallManager gifts = AppWallManager.getInstance();
    private HttpServer server;

    /** Serves stubs/giftfeed; feedN.json is feed.json with gift mode N. */
    @Before
    public void serveFeed() throws Exception {
        // Port 0 lets the system choose a free port; setFeed reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped so the path becomes a file name under FEED_DIR.
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body;
            // feedN.json for one digit N is built from feed.json: for feed2.json the digit at
            // index 4 is 2, so "giftMode": 1 is replaced by "giftMode": 2.
            if (name.matches("feed\\d\\.json")) {
                body = new String(Files.readAllBytes(FEED_DIR.resolve("feed.json")), StandardCharsets.UTF_8)
                        .replace("\"giftMode\": 1", "\"giftMode\": " + name.charAt(4)).getBytes(StandardCharsets.UTF_8);
            } else {
                // Any other name is served byte for byte from the file of that name.
                body = Files.readAllBytes(FEED_DIR.resolve(name));
            }
            // The exact body length is sent, so the client reads a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        idle(); // the start's own refresh (no feed set) ends first
    }

    @After
    public void stopFeed() throws Exception {
        // A load begun by a test has to end before the server goes away.
        waitLoad();
        server.stop(0);
    }

    private void setFeed(String name) {
        // null stores an empty URL, which the tests use for "no feed".
        String url = name == null ? "" : "http://localhost:" + server.getAddress().getPort() + "/" + name;
        // commit() writes at once, so the next refresh reads the new URL.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("gift_feed_url", url).commit();
    }

    private void load(String name) throws Exception {
        setFeed(name);
        gifts.refreshGifts();
        waitLoad();
    }

    private static void waitLoad() throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s, calling idle() each round so load work
        // posted to the main thread can finish.
        for (int i = 0; i < 200 && gifts.isLoading(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if loading is still under way after the limit.
        assertFalse(gifts.isLoading());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the grid as AppWallLayout does, without the auto-open. */
    private static GiftActivity startGrid() throws Exception {
        Intent intent = new Intent(app(), GiftActivity.class).putExtra("autoSkip", false);
        GiftActivity grid = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        // Waits for any load the grid starts itself before returning it.
        waitLoad();
        return grid;
    }

    private static void addStore(String packageName) {
        // Registers a resolver for this one package's market URI, so store launches for other
        // packages still find no app.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), store);
    }

    /** Robolectric registers manifest receivers without their data scheme, so the entry is looked up and called. */
    private static void packageAdded(String packageName) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(added, 0);
        // Guards that exactly one receiver handles this intent before it is built by reflection
        // and called.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app(), added);
    }

    private void assertGridStarted() {
        // Reads main's shadow, so it checks what main started, not what the grid started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void gridShowsFeedAndTapOpensStore() throws Exception {
        setFeed("feed.json");
        GiftActivity activity = startGrid();
        GridView grid = activity.findViewById(R.id.appwall_gridview);
        // feed.json holds three gifts, and the content view shows once they are in.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appwall_content).getVisibility());
        // populateItems lays out the grid so getChildAt returns real item views.
        shadowOf(grid).populateItems();
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.gift_item_image)).getDrawable());

        // With no store resolvable a tap still counts the click and marks the gift viewed, hiding
        // its new badge, then toasts instead of starting anything.
        shadowOf(grid).performItemClick(1);
        AppWallItem music = gifts.getGiftList().get(1);
        assertEquals(1, music.getClickCount());
        assertTrue(music.isViewed());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.new_image).getVisibility());
        assertEquals("AppStore is not found!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a store answers the notes gift's market URI, tapping item 0 starts it with that
        // URI.
        addStore("com.example.gift.notes");
        shadowOf(grid).performItemClick(0);
        assertEquals(Uri.parse("market://details?id=com.example.gift.notes"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void noFeedLeavesGridEmptyWithToast() throws Exception {
        load("feed.json");
        // The list from the earlier load exists, but with the feed cleared the grid's own load
        // ends empty, shows the empty view and toast and drops the session.
        setFeed(null);
        GiftActivity activity = startGrid();
        assertEquals(0, ((GridView) activity.findViewById(R.id.appwall_gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_empty_view).getVisibility());
        assertEquals(activity.getString(R.string.gift_load_failed), ShadowToast.getTextOfLatestToast());
        assertNull(gifts.getCurrentSession());
    }

    @Test
    public void menuShowsSessionGiftInDialog() throws Exception {
        load("feed.json");
        startMain();
        // In mode 1 the menu shows the session's gift in AppWallDialog and marks it viewed;
        // button2 closes it and opens the grid.
        menu(R.id.menu_gifts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppWallDialog);
        assertEquals("Green Notes", ((TextView) dialog.findViewById(R.id.appwall_name)).getText().toString());
        assertTrue(gifts.getCurrentSession().getItem().isViewed());

        click(dialog.getWindow().getDecorView(), R.id.appwall_dialog_button2);
        assertFalse(dialog.isShowing());
        assertGridStarted();
    }

    @Test
    public void fullScreenGiftClosesIntoGrid() throws Exception {
        // feed2.json sets gift mode 2, in which the menu starts the full-screen GiftShowActivity.
        load("feed2.json");
        startMain();
        GiftSession session = gifts.getCurrentSession();
        menu(R.id.menu_gifts);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftShowActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real activity so its image and close button can be
        // checked.
        GiftShowActivity show = Robolectric.buildActivity(GiftShowActivity.class, started).setup().get();
        assertNotNull(((ImageView) show.findViewById(R.id.gift_show_image)).getDrawable());
        assertTrue(session.getItem().isViewed());

        // Closing ends the session and opens the grid from main.
        click(show, R.id.gift_show_close);
        assertTrue(show.isFinishing());
        assertNull(gifts.getCurrentSession());
        assertGridStarted();
    }

    @Test
    public void packageAddedBroadcastMarksGiftInstalled() throws Exception {
        load("feed.json");
        AppWallItem music = gifts.getGiftList().get(1);
        // The broadcast marks the matching gift installed and takes it out of pending; returnItem
        // then does not put an installed gift back.
        packageAdded("com.example.gift.music");
        assertTrue(music.isInstalled());
        assertFalse(gifts.getPendingItems().contains(music));
        gifts.returnItem(music);
        assertFalse(gifts.getPendingItems().contains(music));
    }

    @Test
    public void launcherFallsBackToGridAtClickLimitOrInstalledGift() throws Exception {
        startMain();
        load("feed.json");
        GridView grid = startGrid().findViewById(R.id.appwall_gridview);
        // Clicking the head gift getGiftLimit() times reaches the click limit; the session still
        // holds the head item, yet the menu now opens the grid.
        for (int i = 0; i < gifts.getGiftLimit(); i++) {
            shadowOf(grid).performItemClick(0);
        }
        assertSame(gifts.getHeadItem(), gifts.getCurrentSession().getItem());
        menu(R.id.menu_gifts);
        assertGridStarted();

        load("feed2.json");
        // Installing the session's gift in mode 2 also sends the menu to the grid and ends the
        // session.
        packageAdded(gifts.getCurrentSession().getItem().getPackageName());
        menu(R.id.menu_gifts);
        assertGridStarted();
        assertNull(gifts.getCurrentSession());
    }

    @Test
    public void mode0MenuOpensGridThatAutoOpensOnlyANewHeadGift() throws Exception {
        // In mode 0 the menu opens the grid, which opens the head gift by itself after a delay;
        // the 200 ms idle lets that run.
        load("feed0.json");
        startMain();
        for (int i = 0; i < 2; i++) {
            assertNotNull(gifts.getCurrentSession());
            menu(R.id.menu_gifts);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(GiftActivity.class.getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(GiftActivity.class, started).setup();
            waitLoad();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(1, gifts.getHeadItem().getClickCount());
        }
        // The click count stayed 1 on the second pass and only one toast was shown, so the head
        // gift opened by itself just once and is no longer the auto-open item.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(gifts.getAutoOpenItem());

        // An empty feed followed by feed.json makes the head gift the auto-open item again, until
        // its package is installed.
        load(null);
        load("feed.json");
        assertSame(gifts.getHeadItem(), gifts.getAutoOpenItem());
        packageAdded("com.example.gift.notes");
        assertNull(gifts.getAutoOpenItem());
    }

    @Test
    public void wallViewsShowSubtitleReturnUncachedGiftAndStopListeningWhenDetached() throws Exception {
        load("feed.json");
        startMain();
        // A bare AppWallLayout with the two child ids it looks up; attaching it takes the first
        // pending gift, fills the subtitle and removes that gift from pending.
        AppWallLayout tile = new AppWallLayout(main);
        ImageView image = new ImageView(main);
        image.setId(R.id.appwall_item_image);
        TextView subtitle = new TextView(main);
        subtitle.setId(R.id.appwall_item_subtitle);
        tile.addView(image);
        tile.addView(subtitle);
        ViewGroup content = main.findViewById(android.R.id.content);
        AppWallItem shown = gifts.getPendingItems().get(0);
        content.addView(tile);
        idle();
        assertFalse(gifts.getPendingItems().contains(shown));
        assertEquals(shown.getSubtitle(), subtitle.getText().toString());

        // Detached views hear no more loads.
        AppWallAnimLayout button = main.findViewById(R.id.nav_gifts);
        // The button's face is recorded and both views are detached; the next load must not flip
        // the button or take a gift, so all three stay pending.
        int face = button.getDisplayedChild();
        ((ViewGroup) button.getParent()).removeView(button);
        content.removeView(tile);
        load("feed.json");
        assertEquals(face, button.getDisplayedChild());
        assertEquals(3, gifts.getPendingItems().size());

        // A gift whose image is not cached is shown as the default and handed back.
        AppWallItem uncached = gifts.getPendingItems().get(0);
        // Deleting the cached image makes the tile show the default: an empty subtitle, with the
        // gift put back in pending.
        assertTrue(new File(AppStoreLauncher.getCachedPath(uncached.getImageFileName())).delete());
        content.addView(tile);
        idle();
        assertEquals("", subtitle.getText().toString());
        assertTrue(gifts.getPendingItems().contains(uncached));
    }
}
