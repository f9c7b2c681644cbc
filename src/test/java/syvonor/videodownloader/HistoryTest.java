/*
 * Checks that pages finished in the current tab are written to HistoryDatabase and shown in three
 * places: grouped by age in the bookmarks popup, ranked by visit count in the frequent list, and
 * deletable in HistoryActivity or CommonHistoryActivity after a confirmation dialog. visit() calls
 * onPageFinished by hand and waits for the row count to grow, since the write happens off the main
 * thread. history() reads the table through a fresh database each time. Tests open the popup
 * through the menu and follow popup_more into the full screen that main starts.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import syvonor.videodownloader.browser.activities.CommonHistoryActivity;
import syvonor.videodownloader.browser.activities.HistoryActivity;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.history.HistoryDatabase;
import syvonor.videodownloader.browser.history.HistoryItem;
import syvonor.videodownloader.browser.webview.BrowserWebView;

public class HistoryTest extends BrowserTestBase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Loads the address in the current tab and lets its client report the page finished. */
    private void visit(String address) throws InterruptedException {
        int before = history().size();
        type(address);
        BrowserWebView tab = MainActivity.currentWebView;
        // Calling the tab client's onPageFinished with the tab's URL is what records the visit.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, tab.getUrl());
        // Waits up to 100 × 20 ms for a new row; with no-trace on no row is expected, so the loop
        // ends at once.
        for (int i = 0; i < 100 && history().size() == before && !BrowserUtils.isTraceEnabled(); i++) {
            Thread.sleep(20);
        }
    }

    private List<HistoryItem> history() {
        // A new database per call, closed after reading, so no connection stays open between
        // checks.
        HistoryDatabase database = new HistoryDatabase(main);
        List<HistoryItem> items = database.getItems();
        database.close();
        return items;
    }

    private ListView popupList() {
        // bookmarkView is a static popup on MainActivity; its list is populated so rows can be
        // counted and clicked.
        ListView list = MainActivity.bookmarkView.getContentView().findViewById(R.id.popup_list);
        shadowOf(list).populateItems();
        return list;
    }

    private <T extends android.app.Activity> T startNext(Class<T> type) {
        // Consumes the next intent main started, checks it targets type, and builds that activity
        // from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private void deleteChecked(android.app.Activity screen, int row) {
        ListView list = screen.findViewById(R.id.ListView);
        shadowOf(list).populateItems();
        // Ticks the row's delete box, presses delete, then confirms through bottom_close on the
        // dialog that opens.
        click(list.getChildAt(row), R.id.check_del);
        click(screen, R.id.delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_close), R.id.bottom_close);
    }

    @Test
    public void finishedPagesAreGroupedAndDeletedWithConfirmation() throws Exception {
        startMain();
        visit("one.example");
        visit("two.example");
        visit("three.example");
        menu(R.id.menu_bookmarks);
        click(MainActivity.bookmarkView.getContentView(), R.id.history_menu);
        click(MainActivity.bookmarkView.getContentView(), R.id.history_today);
        // All three visits fall in the today group.
        assertEquals(3, popupList().getAdapter().getCount());

        click(MainActivity.bookmarkView.getContentView(), R.id.popup_more);
        HistoryActivity screen = startNext(HistoryActivity.class);
        // Row 0 is the newest page, three.example, so it is removed: two rows remain and the
        // newest is not three.example.
        deleteChecked(screen, 0);
        assertEquals(2, history().size());
        assertFalse(history().get(0).getUrl().equals("http://three.example/"));
        assertEquals(2, ((ListView) screen.findViewById(R.id.ListView)).getAdapter().getCount());

        screen.finish();
        // The popup reads the database again and shows two rows.
        assertEquals(2, popupList().getAdapter().getCount());
    }

    @Test
    public void olderGroupsDeleteTheEntryShown() {
        startMain();
        HistoryDatabase database = new HistoryDatabase(main);
        long now = System.currentTimeMillis();
        database.insertItem(new HistoryItem("http://today.example/", "today", now, 1));
        database.insertItem(new HistoryItem("http://yesterday.example/", "yesterday", now - DAY, 1));
        database.insertItem(new HistoryItem("http://old.example/", "old", now - 40 * DAY, 1));
        database.close();
        // Index 0 holds only today's entry and index 2 the 40-day-old one; the entry from a day
        // ago is in neither.
        List<List<String[]>> groups = MainActivity.getHistoryGroups(main);
        assertEquals(1, groups.get(0).size());
        assertEquals("http://old.example/", groups.get(2).get(0)[0]);

        // HistoryActivity takes its rows and tab from statics set before it starts; with group 2
        // given, row 0 is the old entry.
        HistoryActivity.setHistoryItems(groups.get(2));
        HistoryActivity.setCurrentTab(3);
        deleteChecked(startActivity(HistoryActivity.class), 0);
        assertEquals(2, history().size());
        // Only that entry is deleted, leaving two rows and group 2 empty.
        assertTrue(MainActivity.getHistoryGroups(main).get(2).isEmpty());
    }

    @Test
    public void frequentListLeadsWithMostVisitedAndRemovalKeepsHistory() throws Exception {
        startMain();
        visit("one.example");
        visit("two.example");
        visit("one.example");
        // one.example, visited twice, leads ahead of two.example, visited once.
        String[][] frequent = MainActivity.getCommonHistory(main);
        assertEquals("http://one.example/", frequent[0][0]);

        menu(R.id.menu_bookmarks);
        click(MainActivity.bookmarkView.getContentView(), R.id.often_history);
        assertEquals(2, popupList().getAdapter().getCount());
        click(MainActivity.bookmarkView.getContentView(), R.id.popup_more);
        CommonHistoryActivity screen = startNext(CommonHistoryActivity.class);
        // Removing from the frequent screen drops the entry from that list, yet the history table
        // keeps both rows.
        deleteChecked(screen, 0);
        frequent = MainActivity.getCommonHistory(main);
        assertEquals(1, frequent.length);
        assertEquals("http://two.example/", frequent[0][0]);
        assertEquals(2, history().size());
    }

    @Test
    public void noTraceRecordsNothing() throws Exception {
        startMain();
        menu(R.id.menu_no_trace);
        visit("secret.example");
        // A fixed wait, since visit() returns at once under no-trace; a late write would show here
        // as a row.
        Thread.sleep(300);
        assertEquals(0, history().size());
    }

    @Test
    public void pagesFinishedTogetherAreAllRecorded() throws Exception {
        startMain();
        assertEquals(0, history().size());
        BrowserWebView tab = MainActivity.currentWebView;
        for (int i = 0; i < 20; i++) {
            shadowOf(tab).getWebViewClient().onPageFinished(tab, "http://page" + i + ".example/");
        }
        // Twenty pages finish at once; each update runs on its own thread.
        for (int i = 0; i < 250 && history().size() < 20; i++) {
            Thread.sleep(20);
        }
        // All 20 must arrive; a write lost to overlapping updates would leave fewer rows.
        assertEquals(20, history().size());
    }
}
