/*
 * Robolectric tests for the bookmark flow, driven through MainActivity's menu and address bar with
 * the helpers of BrowserTestBase. addCurrentPage opens the add-to popup for the loaded page and
 * confirms it, either as a bookmark or, with the home radio picked, as a home tile; showBookmarks
 * opens the bookmark popup and has its list create rows so their children can be read. The tests
 * check popup order and opening, the empty-name toast, single home-tile adds with the favicon, and
 * deleting and drag reordering in BookMarkEditActivity. Results are read from MainActivity's
 * static fields and from files under getFilesDir.
 */
package syvonor.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import syvonor.videodownloader.browser.activities.BookMarkEditActivity;
import syvonor.videodownloader.browser.activities.MainActivity;

public class BookmarksTest extends BrowserTestBase {

    /** Opens the add-to dialog on the current page and confirms it, as bookmark or home item. */
    private View addCurrentPage(boolean home) {
        menu(R.id.menu_add);
        // The add-to dialog is taken as the newest PopupWindow, so nothing else may open a popup
        // between the menu tap and this read.
        View content = latestPopup().getContentView();
        if (home) {
            click(content, R.id.radio_home);
        }
        click(content, R.id.OK);
        return content;
    }

    private void bookmark(String address) {
        type(address);
        addCurrentPage(false);
    }

    private ListView showBookmarks() {
        menu(R.id.menu_bookmarks);
        ListView list = MainActivity.bookmarkView.getContentView().findViewById(R.id.popup_list);
        // populateItems has the shadow create child views for the adapter's items, so getChildAt
        // can reach them.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void addedPagesAppearInPopupInOrderAndOpen() {
        startMain();
        bookmark("first.example");
        bookmark("second.example/Page?Id=A");
        ListView list = showBookmarks();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("http://first.example/", ((TextView) list.getChildAt(0).findViewById(R.id.url)).getText());
        assertEquals("http://second.example/Page?Id=A", ((TextView) list.getChildAt(1).findViewById(R.id.url)).getText());

        // Another page is loaded first, so the click below is shown to bring the url back to the
        // bookmark.
        type("other.example");
        list = showBookmarks();
        // Opening a bookmark must also close the popup, as checked after idle.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("http://first.example/", MainActivity.currentWebView.getUrl());
        assertFalse(MainActivity.bookmarkView.isShowing());
    }

    @Test
    public void emptyNameOrAddressOnlyShowsToast() {
        startMain();
        type("first.example");
        menu(R.id.menu_add);
        PopupWindow popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.name)).setText("  ");
        // A name of only spaces counts as empty, so OK shows the input_null toast, saves no
        // bookmark and still closes the popup.
        click(popup.getContentView(), R.id.OK);
        assertEquals(main.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.getBookmarks().length);
        assertFalse(popup.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeModeAddsAHomeItemOnce() {
        startMain();
        type("first.example");
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // Hands the page a red 16x16 favicon through the WebView's own chrome client, so the home
        // tile can later be checked for it.
        shadowOf(MainActivity.currentWebView).getWebChromeClient().onReceivedIcon(MainActivity.currentWebView, icon);
        addCurrentPage(true);
        // Adding the same page twice must leave one tile: six tiles means the five already there
        // plus this one, placed last at index 5.
        addCurrentPage(true);
        assertEquals(6, MainActivity.homeUrls.size());
        assertEquals("http://first.example/", MainActivity.homeUrls.get(5));
        // Home mode writes no bookmark.
        assertEquals(0, MainActivity.getBookmarks().length);

        // The tile shows the page's saved favicon, not the fallback icon.
        GridView grid = main.findViewById(R.id.home_grid);
        shadowOf(grid).populateItems();
        idle();
        ImageView image = grid.getChildAt(5).findViewById(R.id.appwall_item_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void editScreenDeletesSelectedWithConfirmation() {
        startMain();
        bookmark("first.example");
        bookmark("second.example");
        BookMarkEditActivity edit = startActivity(BookMarkEditActivity.class);
        ListView list = edit.findViewById(R.id.DragListView);
        assertEquals(2, list.getAdapter().getCount());
        // Select-all then delete opens a confirm dialog, whose bottom_close button confirms.
        click(edit, R.id.all);
        click(edit, R.id.delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_close), R.id.bottom_close);
        assertEquals(0, list.getAdapter().getCount());
        // The stored files must be emptied too, not only the list: both bookurl and bookmarks end
        // with length 0.
        assertEquals(0, new File(main.getFilesDir(), "bookurl").length());
        assertEquals(0, new File(main.getFilesDir(), "bookmarks").length());
    }

    @Test
    public void dragInEditScreenChangesStoredOrder() {
        startMain();
        bookmark("first.example");
        bookmark("second.example");
        bookmark("third.example");
        BookMarkEditActivity edit = startActivity(BookMarkEditActivity.class);
        ListView list = edit.findViewById(R.id.DragListView);
        View handle = list.getChildAt(0).findViewById(R.id.drag_list_item_image);
        View last = list.getChildAt(2);
        // The drag starts at the center of the first row's handle and ends at the center of the
        // third row, at one x, as a down, move and up sequence with rising event times.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x,
                handle.getTop() + handle.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x,
                last.getTop() + last.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x,
                last.getTop() + last.getHeight() / 2f, 0));
        idle();
        // Moving the first entry to the end shifts the other two up, so first, second, third
        // becomes second, third, first, both in the static array and in the adapter, whose items
        // are String[][] with the url at [0][1].
        assertArrayEquals(new String[]{"http://second.example/", "http://third.example/", "http://first.example/"},
                MainActivity.bookmarkUrls);
        assertEquals("http://first.example/", ((String[][]) list.getAdapter().getItem(2))[0][1]);

        // Finishing the edit screen must leave the main bookmark popup's list with all three
        // entries.
        edit.finish();
        ListView popupList = MainActivity.bookmarkView.getContentView().findViewById(R.id.popup_list);
        assertEquals(3, popupList.getAdapter().getCount());
        // Either the popup shows its history_menu view or it is closed; both states pass.
        assertTrue(MainActivity.bookmarkView.getContentView().findViewById(R.id.history_menu).isShown()
                || !MainActivity.bookmarkView.isShowing());
    }
}
