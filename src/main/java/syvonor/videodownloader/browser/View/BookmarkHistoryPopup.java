/*
 * A full-screen popup that shows one of four panels in a shared container: the bookmark list, a
 * history menu with today, yesterday and older rows, one of those history groups as a list, or an
 * often-visited list. Each show method only turns on the views it needs, so every switch calls
 * hideAll first. Each show method also rebuilds its rows from MainActivity data and rebinds fresh
 * listeners to the shared list, back and more buttons. Tapping a row loads its URL into
 * MainActivity.webView and closes the popup through parentPopup.
 */
package syvonor.videodownloader.browser.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.adapter.HistoryListAdapter;
import syvonor.videodownloader.browser.adapter.SelectableListAdapter;
import syvonor.videodownloader.browser.activities.BookMarkEditActivity;
import syvonor.videodownloader.browser.activities.CommonHistoryActivity;
import syvonor.videodownloader.browser.activities.HistoryActivity;
import syvonor.videodownloader.browser.activities.MainActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Panels are switched by the nested click listeners below, each pairing hideAll with one show
 * method.
 */
public class BookmarkHistoryPopup extends PopupWindow {
    private Activity activity;
    private RelativeLayout containerLayout;
    private ListView listView;
    private RelativeLayout historyMenuLayout;
    private RelativeLayout oftenHistoryLayout;
    private TextView titleView;
    private ImageView backButton;
    private ImageView moreButton;
    private RelativeLayout historyTodayLayout;
    private RelativeLayout historyYesterdayLayout;
    private RelativeLayout historyOlderLayout;
    /**
     * Set to this popup in the constructor; row listeners close the window through it, and
     * dismissAll checks it for null.
     */
    private PopupWindow parentPopup;
    /**
     * Shared across instances; dismissAll dismisses each non-null entry that is still showing.
     */
    public static List<PopupWindow> allPopups;

    /**
     * Builds the popup from its layout. It fills the screen and is its own parent popup, so a
     * choice in any list closes it.
     */
    public BookmarkHistoryPopup(Activity activity) {
        // The final true makes the window focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.bookmark_history_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.context = activity;
        this.parentPopup = this;
        View view = getContentView();
        this.containerLayout = view.findViewById(R.id.popup_container);
        this.listView = view.findViewById(R.id.popup_list);
        this.historyMenuLayout = view.findViewById(R.id.history_menu);
        this.oftenHistoryLayout = view.findViewById(R.id.often_history);
        this.titleView = view.findViewById(R.id.popup_title);
        this.backButton = view.findViewById(R.id.popup_back);
        this.moreButton = view.findViewById(R.id.popup_more);
        this.historyTodayLayout = view.findViewById(R.id.history_today);
        this.historyYesterdayLayout = view.findViewById(R.id.history_yesterday);
        this.historyOlderLayout = view.findViewById(R.id.history_older);
        // Gives the full-screen window an opaque white backing behind the panels.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Reads the bookmarks again and shows them.
     */
    public void refresh() {
        // hideAll must run first because showBookmarks never hides the history day rows or the
        // back button that another panel may have left visible.
        hideAll();
        showBookmarks();
    }

    /**
     * Holds the same wrapped rows given to the adapter, so a click position indexes the matching
     * row.
     */
    class OftenHistoryItemClickListener implements OnItemClickListener {
        final List items;

        OftenHistoryItemClickListener(final List value) {
            this.items = value;
        }

        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Slot [0][1] holds the value copied from column 0 of getCommonHistory, which is
            // loaded as the URL.
            MainActivity.webView.loadUrl(((String[][]) this.items.get(position))[0][1]);
            BookmarkHistoryPopup.this.parentPopup.dismiss();
        }
    }

    class ShowBookmarksClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            BookmarkHistoryPopup.this.hideAll();
            BookmarkHistoryPopup.this.showBookmarks();
        }
    }

    /**
     * Same object as activity; it is used only to read string resources for the title.
     */
    private Context context;
    class OpenBookmarkEditListener implements View.OnClickListener {
        public void onClick(View view) {
            BookmarkHistoryPopup.this.activity.startActivity(new Intent(BookmarkHistoryPopup.this.activity, BookMarkEditActivity.class));
        }
    }

    class ShowYesterdayHistoryClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            BookmarkHistoryPopup.this.hideAll();
            BookmarkHistoryPopup.this.showHistory(2);
        }
    }

    class ShowTodayHistoryClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            BookmarkHistoryPopup.this.hideAll();
            BookmarkHistoryPopup.this.showHistory(1);
        }
    }

    class ShowOftenHistoryListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            BookmarkHistoryPopup.this.hideAll();
            BookmarkHistoryPopup.this.showOftenHistory();
        }
    }

    /**
     * Passes the day group and tab number to HistoryActivity through its static setters, so both
     * must be set before startActivity launches it.
     */
    class HistoryTabClickListener implements View.OnClickListener {
        final List items;
        final int tabIndex;

        HistoryTabClickListener(final List value, final int tab) {
            this.items = value;
            this.tabIndex = tab;
        }

        public void onClick(final View view) {
            HistoryActivity.setHistoryItems(this.items);
            HistoryActivity.setCurrentTab(this.tabIndex);
            BookmarkHistoryPopup.this.activity.startActivity(new Intent(BookmarkHistoryPopup.this.activity, HistoryActivity.class));
        }
    }

    class HistoryItemClickListener implements OnItemClickListener {
        final List items;

        HistoryItemClickListener(final List value) {
            this.items = value;
        }

        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // History group entries are plain String arrays with the URL at index 0, unlike the
            // 1x3 wrapped rows of the bookmark and often lists.
            String[] item = (String[]) this.items.get(position);
            MainActivity.webView.loadUrl(item[0]);
            BookmarkHistoryPopup.this.parentPopup.dismiss();
        }
    }

    class ShowOlderHistoryClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            BookmarkHistoryPopup.this.hideAll();
            BookmarkHistoryPopup.this.showHistory(3);
        }
    }

    class ShowHistoryMenuListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            BookmarkHistoryPopup.this.hideAll();
            BookmarkHistoryPopup.this.showHistoryMenu();
        }
    }

    /**
     * Rebuilds the bookmark rows on every call; a null array gives an empty list, and entries
     * whose column 0 is null are skipped. For example, {{"u1","t1"},{null,"x"}} gives one row with
     * "t1" in [0][0] and "u1" in [0][1].
     */
    public void showBookmarks()
    {
        this.containerLayout.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.VISIBLE);
        this.historyMenuLayout.setVisibility(View.VISIBLE);
        this.oftenHistoryLayout.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.VISIBLE);
        this.titleView.setText(this.context.getResources().getString(R.string.cl_bookmark));
        List items = new ArrayList();
        String[][] bookmarks = MainActivity.getBookmarks();
        if(bookmarks != null)
        {
            int count = bookmarks.length;

            for(int index = 0; index < count; ++index)
            {
                if(bookmarks[index][0] != null)
                {
                    // This makes a String[1][3]; only the first two slots are filled and the third
                    // stays null.
                    String[][] entry = (String[][]) Array.newInstance(String.class, new int[]{1, 3});
                    entry[0][0] = bookmarks[index][1];
                    entry[0][1] = bookmarks[index][0];
                    items.add(entry);
                }
            }
        }

        // The adapter needs a MainActivity, so this popup must be built with one or the cast
        // fails.
        this.listView.setAdapter(new SelectableListAdapter((MainActivity)this.activity, items));
        // The listener gets the same list object as the adapter so that click positions line up
        // with the rows.
        this.listView.setOnItemClickListener(new BookmarkItemClickListener(items));
        this.historyMenuLayout.setOnClickListener(new ShowHistoryMenuListener());
        this.oftenHistoryLayout.setOnClickListener(new ShowOftenHistoryListener());
        this.moreButton.setOnClickListener(new OpenBookmarkEditListener());
    }

    /**
     * Hides every panel view, including the back button and the three day rows, so the next show
     * method starts from a blank container.
     */
    public void hideAll() {
        this.containerLayout.setVisibility(View.GONE);
        this.historyTodayLayout.setVisibility(View.GONE);
        this.historyMenuLayout.setVisibility(View.GONE);
        this.historyOlderLayout.setVisibility(View.GONE);
        this.historyYesterdayLayout.setVisibility(View.GONE);
        this.oftenHistoryLayout.setVisibility(View.GONE);
        this.moreButton.setVisibility(View.GONE);
        this.titleView.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);
    }

    public void showOftenHistory() {
        this.containerLayout.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.VISIBLE);
        List items = new ArrayList();
        // Each entry is read like a bookmark: column 0 is loaded as the URL and column 1 is shown
        // as the title.
        String[][] history = MainActivity.getCommonHistory(this.activity);

        for(int index = 0; index < history.length; ++index) {
            if (history[index][0] != null) {
                String[][] entry = (String[][]) Array.newInstance(String.class, new int[]{1, 3});
                entry[0][0] = history[index][1];
                entry[0][1] = history[index][0];
                items.add(entry);
            }
        }

        this.listView.setOnItemClickListener(new OftenHistoryItemClickListener(items));
        this.listView.setAdapter(new SelectableListAdapter((MainActivity)this.activity, items));
        // Going back from the often list returns to the bookmarks panel.
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                BookmarkHistoryPopup.this.hideAll();
                BookmarkHistoryPopup.this.showBookmarks();
            }
        });
        this.titleView.setText(this.context.getResources().getString(R.string.item_often_history));
        // Here "more" opens CommonHistoryActivity, replacing the bookmark-edit listener that
        // showBookmarks bound to the same button.
        this.moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                BookmarkHistoryPopup.this.activity.startActivity(new Intent(BookmarkHistoryPopup.this.activity, CommonHistoryActivity.class));
            }
        });
    }

    /**
     * tab is 1 for today, 2 for yesterday and 3 for older, matching the three listeners; it picks
     * group tab - 1, so tab 2 reads list.get(1). A value outside the list's range throws.
     */
    public void showHistory(final int tab) {
        this.backButton.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.VISIBLE);
        this.containerLayout.setVisibility(View.VISIBLE);
        this.titleView.setText(this.context.getResources().getString(R.string.cl_history));
        List list = MainActivity.getHistoryGroups(this.activity);
        List entries = (List)list.get(tab - 1);
        // The row listener and the "more" button share the same group list shown by the adapter.
        this.listView.setOnItemClickListener(new HistoryItemClickListener(entries));
        this.moreButton.setOnClickListener(new HistoryTabClickListener(entries, tab));
        // Back from a day list returns to the history menu, not to the bookmarks.
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                BookmarkHistoryPopup.this.hideAll();
                BookmarkHistoryPopup.this.showHistoryMenu();
            }
        });
        this.listView.setAdapter(new HistoryListAdapter((MainActivity)this.activity, entries));
    }

    /**
     * The list adapter is cleared so rows from the previous panel don't show under the day menu;
     * "more" is hidden because this panel has no detail screen.
     */
    public void showHistoryMenu() {
        this.containerLayout.setVisibility(View.VISIBLE);
        this.historyOlderLayout.setVisibility(View.VISIBLE);
        this.historyYesterdayLayout.setVisibility(View.VISIBLE);
        this.historyTodayLayout.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.GONE);
        this.listView.setAdapter(null);
        this.listView.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(this.context.getResources().getString(R.string.cl_history));
        this.historyOlderLayout.setOnClickListener(new ShowOlderHistoryClickListener());
        this.historyYesterdayLayout.setOnClickListener(new ShowYesterdayHistoryClickListener());
        this.historyTodayLayout.setOnClickListener(new ShowTodayHistoryClickListener());
        this.backButton.setOnClickListener(new ShowBookmarksClickListener());
    }

    /**
     * Closes this popup first, then each other registered popup that is showing; null entries are
     * passed over.
     */
    public void dismissAll() {
        if(this.parentPopup != null) {
            this.parentPopup.dismiss();
        }

        Iterator iterator = allPopups.iterator();

        while(iterator.hasNext()) {
            PopupWindow popup = (PopupWindow)iterator.next();
            if(popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }

    }

    /**
     * Rows are the wrapped bookmark entries, so [0][1] is column 0 of getBookmarks, which is
     * loaded as the URL.
     */
    class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
        final List items;

        BookmarkItemClickListener(final List value) {
            this.items = value;
        }

        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            MainActivity.webView.loadUrl(((String[][])this.items.get(position))[0][1]);
            BookmarkHistoryPopup.this.parentPopup.dismiss();
        }
    }


}
