/*
 * Tests the home grid of shortcut tiles in MainActivity: a tap loads a tile's URL, the last tile
 * opens an add dialog, a long press offers open-in-new-tab and delete, and holding a tile starts a
 * drag that swaps tiles or deletes on the drop target. Changes land in MainActivity.homeUrls and
 * survive a new startMain. Drags are simulated with raw MotionEvents and an 1100 ms looper idle to
 * pass the long-press delay. queuedScrolls reads the grid's auto-scroll runnable and the main
 * message queue by reflection to check that only one scroll chain is pending.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import syvonor.videodownloader.browser.activities.MainActivity;

public class HomeGridTest extends BrowserTestBase {

    private GridView grid() {
        return main.findViewById(R.id.home_grid);
    }

    private void tap(int position) {
        // The position is passed as both position and id, then idle() runs the work the click
        // posts.
        grid().performItemClick(grid().getChildAt(position), position, position);
        idle();
    }

    private Dialog longPress(int position) {
        grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(position), position, position);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void addThroughPlusTile(String name, String address) {
        // The last adapter entry is the plus tile, so tapping it opens the add dialog.
        tap(grid().getAdapter().getCount() - 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.address)).setText(address);
        click(dialog.findViewById(R.id.OK), R.id.OK);
    }

    /** Presses the item at from, holds it until the drag starts, moves to (x, y) and lifts. */
    private void drag(int from, float x, float y) {
        View item = grid().getChildAt(from);
        float startX = item.getLeft() + item.getWidth() / 2f;
        float startY = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, startX, startY, 0));
        // Idles the main looper past the long-press delay so the drag begins; the shown drop
        // target proves it did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, MainActivity.dropTarget.getVisibility());
        // Move and up share the down time, with later event times, so the grid sees one gesture.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_MOVE, x, y, 0));
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down + 1300, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** How many runs of the grid's auto-scroll wait in the main queue. */
    private int queuedScrolls() {
        // The loop walks the main queue's linked list from mMessages through next and counts
        // messages whose callback is that exact runnable.
        Object scroll = ReflectionHelpers.getField(grid(), "scrollRunnable");
        int count = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            count += m.getCallback() == scroll ? 1 : 0;
        }
        return count;
    }

    @Test
    public void edgeMovesScrollInOneChainAndCancelEndsTheDrag() {
        startMain();
        View item = grid().getChildAt(2);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int i = 0; i < 3; i++) {
            // Three moves at 80% of the grid's height, near its bottom edge; each may ask for a
            // scroll, yet only one run may be queued.
            grid().dispatchTouchEvent(MotionEvent.obtain(down, down + 1200 + i, MotionEvent.ACTION_MOVE,
                    x, grid().getHeight() * 0.8f, 0));
        }
        assertEquals(1, queuedScrolls());

        // Cancel removes the queued scroll, hides the drop target, shows the dragged tile again
        // and leaves the order unchanged.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down + 1300, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertEquals(0, queuedScrolls());
        idle();
        assertEquals(View.INVISIBLE, MainActivity.dropTarget.getVisibility());
        assertEquals(View.VISIBLE, grid().getChildAt(2).getVisibility());
        assertEquals("https://twitter.com", MainActivity.homeUrls.get(2));

        // A press cancelled before the long press fires starts no drag.
        down = SystemClock.uptimeMillis();
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A cancel 100 ms after down, before the idle, keeps the long press from firing.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_CANCEL, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.INVISIBLE, MainActivity.dropTarget.getVisibility());
    }

    @Test
    public void plusTileAddsAnItemThatIsKeptAcrossRestarts() {
        startMain();
        addThroughPlusTile("Example", "example.com");
        assertEquals("http://example.com", MainActivity.homeUrls.get(5));
        assertEquals(7, grid().getAdapter().getCount());

        // The same address again adds nothing, so 6 remain.
        addThroughPlusTile("Again", "example.com");
        assertEquals(6, MainActivity.homeUrls.size());

        // A name of only a space counts as empty: a toast and no new item.
        addThroughPlusTile(" ", "other.example");
        assertEquals(main.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
        assertEquals(6, MainActivity.homeUrls.size());

        // A new main reloads the saved list with the name and address still at index 5.
        startMain();
        assertEquals("http://example.com", MainActivity.homeUrls.get(5));
        assertEquals("Example", grid().getAdapter().getItem(5));

        // Only the scheme and host lose their capitals.
        addThroughPlusTile("Case", "Case.Example/Path?Id=A");
        assertEquals("http://case.example/Path?Id=A", MainActivity.homeUrls.get(6));
    }

    @Test
    public void tappingATileLoadsItsUrl() {
        startMain();
        tap(3);
        assertEquals("https://www.youtube.com", MainActivity.currentWebView.getUrl());
    }

    @Test
    public void longPressDialogOpensInNewTabAndDeletes() {
        startMain();
        // open_new on tile 2 adds a second tab loading its URL and closes the dialog.
        Dialog dialog = longPress(2);
        click(dialog.findViewById(R.id.open_new), R.id.open_new);
        assertEquals(2, MainActivity.tabIds.size());
        assertEquals("https://twitter.com", MainActivity.currentWebView.getUrl());
        assertFalse(dialog.isShowing());

        // Back on the home grid before the second long press.
        click(main, R.id.nav_home);
        dialog = longPress(2);
        // Delete removes that URL; 4 remain, also after a restart.
        click(dialog.findViewById(R.id.delete), R.id.delete);
        assertEquals(4, MainActivity.homeUrls.size());
        assertFalse(MainActivity.homeUrls.contains("https://twitter.com"));
        startMain();
        assertEquals(4, MainActivity.homeUrls.size());
    }

    @Test
    public void dragSwapsItemsAndDropOnTargetDeletes() {
        startMain();
        View target = grid().getChildAt(3);
        // Dropping tile 2 on tile 3's centre swaps their URLs, and the swap survives a restart.
        drag(2, target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f);
        assertEquals("https://www.youtube.com", MainActivity.homeUrls.get(2));
        assertEquals("https://twitter.com", MainActivity.homeUrls.get(3));
        assertEquals(View.INVISIBLE, MainActivity.dropTarget.getVisibility());
        startMain();
        assertEquals("https://twitter.com", MainActivity.homeUrls.get(3));

        // Dropping tile 4 on the drop target removes its URL.
        drag(4, MainActivity.dropTarget.getLeft() + 10, MainActivity.dropTarget.getTop() + 10);
        assertEquals(4, MainActivity.homeUrls.size());
        assertFalse(MainActivity.homeUrls.contains("https://www.amazon.com"));

        // The first two items stay where they are.
        target = grid().getChildAt(2);
        View first = grid().getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Tile 0 held past the delay starts no drag, and the up over tile 2 leaves index 0
        // unchanged.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                first.getLeft() + 5, first.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(MainActivity.dropTarget.getVisibility() != View.VISIBLE);
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP,
                target.getLeft() + 5, target.getTop() + 5, 0));
        idle();
        assertEquals("https://www.google.com", MainActivity.homeUrls.get(0));
    }
}
