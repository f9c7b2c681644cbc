/*
 * Robolectric tests for page downloads and the downloads screen, run with a DownloadManager shadow
 * that also answers the local file name and gives status as text. offer makes the current page
 * start a download, takes the newest id saved by BrowserUtils, sets that request's sizes and
 * status in the shadow and writes the done bytes to its destination, so a real file exists.
 * openDownloads builds DownloadFileActivity from the intent the menu started, and row lays out the
 * list to reach one child. The tests cover listing, opening with a typed intent, clearing,
 * selecting and deleting, checks across redraws, and the progress polling that DownloadController
 * drives.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import syvonor.videodownloader.browser.activities.DownloadFileActivity;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.download.DownloadController;

/**
 * Installs the shadow below for every DownloadManager these tests touch.
 */
@Config(shadows = DownloadsTest.FileDownloadManager.class)
public class DownloadsTest extends BrowserTestBase {

    /** The stock shadow names no local file and reads status only as an int. */
    @Implements(DownloadManager.class)
    public static class FileDownloadManager extends ShadowDownloadManager {
        /** Every cursor that query handed out. */
        final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Wraps the stock cursor rather than copying it, so column indexes and row data stay
            // those of the stock shadow.
            Cursor cursor = new CursorWrapper(super.query(query)) {
                @Override
                public String getString(int column) {
                    if (column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) {
                        return Uri.parse(getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                    }
                    // Status is read as an int and returned as its decimal text; every other
                    // column goes to the wrapped cursor.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? "" + getInt(column)
                            : super.getString(column);
                }
            };
            // Kept so a test can later count how many cursors are still open.
            cursors.add(cursor);
            return cursor;
        }
    }

    private DownloadManager manager() {
        return (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** A page offers a download; its file then holds done of total bytes. */
    private File offer(String url, String disposition, String mime, int done, int total) throws Exception {
        // Calls the WebView's own download listener as a page would, with total as the content
        // length.
        shadowOf(MainActivity.currentWebView).getDownloadListener().onDownloadStart(url, "ua", disposition, mime, total);
        List<Long> ids = new ArrayList<>();
        // The last saved id is taken as this offer's request, which relies on each new download id
        // being appended to the saved list.
        BrowserUtils.loadDownloadIds(ids);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager()).getRequest(ids.get(ids.size() - 1)));
        request.setTotalSize(total);
        request.setBytesSoFar(done);
        // A download is marked done only when all bytes have arrived; e.g. 2048 of 8192 stays
        // running, at 25 percent.
        request.setStatus(done == total ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
        File file = new File(request.getDestination().getPath());
        // The file gets done zero bytes, so its size on disk matches the bytes so far.
        Files.write(file.toPath(), new byte[done]);
        return file;
    }

    private DownloadFileActivity openDownloads() {
        menu(R.id.menu_downloads);
        // The menu only starts an intent; the screen is built from that same intent so anything it
        // carries reaches the activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        DownloadFileActivity screen = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static View row(DownloadFileActivity screen, int position) {
        ListView list = screen.findViewById(R.id.file_list);
        // Called again on each use, so the rows reflect the adapter after any change.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Here the listener supplied by the screen must also dismiss the dialog, since confirming
        // alone leaves a dialog open.
        dialog.findViewById(R.id.bottom_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageDownloadIsListedOpenedAndCleared() throws Exception {
        startMain();
        File file = offer("http://example.com/get?id=7", "attachment; filename=\"clip.mp4\"", "video/mp4", 4096, 4096);
        List<Long> ids = new ArrayList<>();
        BrowserUtils.loadDownloadIds(ids);
        // The first download gets id 0 in the shadow manager, and it is the only saved id.
        assertEquals(List.of(0L), ids);
        // The name comes from the Content-Disposition filename, not from the url's get?id=7.
        assertEquals("clip.mp4", file.getName());
        assertEquals("clip.mp4", shadowOf(shadowOf(manager()).getRequest(0)).getTitle().toString());
        assertEquals("Start download clip.mp4", ShadowToast.getTextOfLatestToast());

        DownloadFileActivity screen = openDownloads();
        View row = row(screen, 0);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // 4096 bytes show as 4.0KB, and a finished row hides its progress bar.
        assertEquals("4.0KB", ((TextView) row.findViewById(R.id.bottom_left_text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());

        ListView list = screen.findViewById(R.id.file_list);
        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(file), view.getData());

        click(screen, R.id.clear_text);
        confirm();
        // Clear removes the files themselves, then the list empties and no_data_text shows.
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_text).getVisibility());
    }

    @Test
    public void withNoFileInPlaceNoDataShowsAndClearAsksNothing() throws Exception {
        startMain();
        // Deleting the file right after the offer leaves a download record with nothing on disk;
        // the screen must treat it as absent, hide the list and ask no confirmation on clear.
        assertTrue(offer("http://example.com/notes.txt", null, "text/plain", 2048, 2048).delete());
        DownloadFileActivity screen = openDownloads();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.file_list).getVisibility());
        click(screen, R.id.clear_text);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void selectedDownloadsAreDeletedOnConfirm() throws Exception {
        startMain();
        // Ids 0 to 3 go to one, two, movie and three in that order; the movie stays running at
        // 2048 of 8192.
        File kept = offer("http://example.com/a/one.txt", null, "text/plain", 2048, 2048);
        File chosen = offer("http://example.com/a/two.txt", null, "text/plain", 2048, 2048);
        offer("http://example.com/a/movie.mkv", null, "video/x-matroska", 2048, 8192);
        File newest = offer("http://example.com/a/three.txt", null, "text/plain", 2048, 2048);
        DownloadFileActivity screen = openDownloads();
        ListView list = screen.findViewById(R.id.file_list);
        // Newest first: three, movie (running), two, one. Select the running movie and two.
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, 1), 1, 0);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_text).getVisibility());
        // Select mode shows delete_text and the radio button on every row, the last one included.
        assertEquals(View.VISIBLE, row(screen, 3).findViewById(R.id.radio_btn).getVisibility());
        // In select mode a row tap toggles its check instead of opening the file; the long press
        // alone checks nothing.
        list.performItemClick(row(screen, 1), 1, 0);
        list.performItemClick(row(screen, 2), 2, 0);
        idle();
        assertTrue(((CompoundButton) list.getChildAt(1).findViewById(R.id.radio_btn)).isChecked());
        click(screen, R.id.delete_text);
        confirm();
        // Request 2 is the movie, so deleting a running download removes it from the manager as
        // well.
        assertNull(shadowOf(manager()).getRequest(2));
        assertFalse(chosen.exists());
        assertTrue(kept.exists());
        assertTrue(newest.exists());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("three.txt", ((TextView) row(screen, 0).findViewById(R.id.text)).getText().toString());
        // title_ok leaves select mode, so the next tap opens a file again; after the delete row 1
        // is one.txt.
        click(screen, R.id.title_ok);
        list.performItemClick(row(screen, 1), 1, 0);
        assertEquals(Uri.fromFile(kept), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void checksStayWithTheirRowsThroughRedrawsAndDeletes() throws Exception {
        startMain();
        for (String name : new String[]{"one", "two", "three", "four"}) {
            offer("http://example.com/a/" + name + ".txt", null, "text/plain", 2048, 2048);
        }
        DownloadFileActivity screen = openDownloads();
        ListView list = screen.findViewById(R.id.file_list);
        // Newest first, the rows are four, three, two and one; the long press enters select mode
        // and the tap checks three at row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, 0), 0, 0);
        list.performItemClick(row(screen, 1), 1, 0);
        // Another long press redraws every row; the tapped one stays checked.
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, 0), 0, 0);
        assertTrue(((CompoundButton) row(screen, 1).findViewById(R.id.radio_btn)).isChecked());
        // A checked row's view reused for another position shows that position's check.
        View reused = list.getAdapter().getView(2, row(screen, 1), list);
        assertFalse(((CompoundButton) reused.findViewById(R.id.radio_btn)).isChecked());

        click(screen, R.id.delete_text);
        confirm();
        assertEquals(3, list.getAdapter().getCount());
        // Once three is deleted, two moves up to row 1 and must not inherit its check.
        assertFalse(((CompoundButton) row(screen, 1).findViewById(R.id.radio_btn)).isChecked());
    }

    @Test
    public void runningDownloadShowsProgressAndStops() throws Exception {
        startMain();
        File song = offer("http://example.com/a/song.mp3", null, "audio/mpeg", 2048, 2048);
        offer("http://example.com/a/movie.mp4", null, "video/mp4", 2048, 8192);
        DownloadFileActivity screen = openDownloads();
        // Newest first, the running movie is row 0.
        View running = row(screen, 0);
        TextView size = running.findViewById(R.id.bottom_left_text);
        // The size text is updated asynchronously, so the loop sleeps and idles until it reads
        // 2.0KB/8.0KB or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!"2.0KB/8.0KB".contentEquals(size.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("2.0KB/8.0KB", size.getText().toString());
        // 2048 of 8192 bytes is 25 percent.
        assertEquals(25, ((ProgressBar) running.findViewById(R.id.progressBar)).getProgress());

        // The row's remove button, once confirmed, drops the movie's request 1 and leaves only the
        // finished song.
        click(running, R.id.remove);
        confirm();
        assertNull(shadowOf(manager()).getRequest(1));
        assertEquals(1, ((ListView) screen.findViewById(R.id.file_list)).getAdapter().getCount());
        ((ListView) screen.findViewById(R.id.file_list)).performItemClick(row(screen, 0), 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.fromFile(song), view.getData());
        assertEquals("audio/*", view.getType());
    }

    /**
     * Same 10-second limit as above, idling the main looper so posted updates land.
     */
    private static void waitFor(TextView text, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!expected.contentEquals(text.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(expected, text.getText().toString());
    }

    @Test
    public void pollingGoesOnWhileTheSizeIsUnknownAndClosesItsCursors() throws Exception {
        startMain();
        offer("http://example.com/a/song.mp3", null, "audio/mpeg", 2048, 2048);
        offer("http://example.com/a/movie.mp4", null, "video/mp4", 2048, 8192);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager()).getRequest(1));
        // A total of -1 marks the size as unknown, and the polling must carry on through it rather
        // than stop.
        request.setTotalSize(-1);
        View running = row(openDownloads(), 0);
        // Lets several polls run while the size is unknown before it becomes known.
        Thread.sleep(1500);
        idle();
        request.setTotalSize(8192);
        waitFor(running.findViewById(R.id.bottom_left_text), "2.0KB/8.0KB");
        // Only the running poll's latest cursor may still be open.
        FileDownloadManager shadow = Shadow.extract(manager());
        // Each poll's cursor must be closed once read; at most the one in flight may still be
        // open.
        assertTrue(shadow.cursors.stream().filter(c -> !c.isClosed()).count() <= 1);

        // Bytes reaching the total, with the status still running, must be enough to hide the bar;
        // the loop waits up to 500 rounds of 20 ms.
        request.setBytesSoFar(8192);
        View bar = running.findViewById(R.id.progressBar);
        for (int i = 0; i < 500 && bar.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void finalUpdateQueuedBeforeRebindingCollapsesTheRow() throws Exception {
        startMain();
        DownloadFileActivity screen = openDownloads();
        // A controller for download id 0 that has no views yet.
        DownloadController controller = new DownloadController(screen, manager(), 0);
        ProgressBar bar = new ProgressBar(screen);
        TextView size = new TextView(screen);
        ImageView stop = new ImageView(screen);
        // A finished update is queued before any views are bound; bindViews must apply it, so
        // after idle the bar and stop button are gone and the size shows 8.0KB alone.
        controller.showProgress(List.of("2.0KB", "8.0KB", "8.0KB", "100"));
        controller.bindViews(bar, size, new TextView(screen), stop);
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals("8.0KB", size.getText().toString());
    }
}
