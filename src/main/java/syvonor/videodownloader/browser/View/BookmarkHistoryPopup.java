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
 * One popup whose views are switched between bookmarks, frequent history, the history menu and a
 * history tab. Each show method only turns on its own views, so callers run hideAll first.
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
    private RelativeLayout historyTab1Layout;
    private RelativeLayout historyTab2Layout;
    private RelativeLayout historyTab3Layout;
    private PopupWindow parentPopup;
    /**
     * Static and shared by all instances; dismissAll iterates it without a null check, so it must
     * be assigned before that call.
     */
    public static List<PopupWindow> allPopups;

    /**
     * Builds the popup from its layout. It fills the screen and is its own parent popup, so a
     * choice in any list closes it.
     */
    public BookmarkHistoryPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.bookmark_history_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.context = activity;
        this.parentPopup = this;
        View view = getContentView();
        this.containerLayout = (RelativeLayout) view.findViewById(R.id.popup_container);
        this.listView = (ListView) view.findViewById(R.id.popup_list);
        this.historyMenuLayout = (RelativeLayout) view.findViewById(R.id.history_menu);
        this.oftenHistoryLayout = (RelativeLayout) view.findViewById(R.id.often_history);
        this.titleView = (TextView) view.findViewById(R.id.popup_title);
        this.backButton = (ImageView) view.findViewById(R.id.popup_back);
        this.moreButton = (ImageView) view.findViewById(R.id.popup_more);
        this.historyTab1Layout = (RelativeLayout) view.findViewById(R.id.history_today);
        this.historyTab2Layout = (RelativeLayout) view.findViewById(R.id.history_yesterday);
        this.historyTab3Layout = (RelativeLayout) view.findViewById(R.id.history_older);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Reads the bookmarks again and shows them.
     */
    public void refresh() {
        hideAll();
        showBookmarks();
    }

    /**
     * Entries are String[1][3]; [0][1] is the value passed to loadUrl.
     */
    class OftenHistoryItemClickListener implements OnItemClickListener {
        final List items;

        OftenHistoryItemClickListener(final List value) {
            this.items = value;
        }

        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            MainActivity.webView.loadUrl(((String[][]) this.items.get(position))[0][1]);
            // parentPopup is not null-checked here, unlike in dismissAll, so it must be set before
            // any item is clicked.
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

    private Context context;
    class OpenBookmarkEditListener implements View.OnClickListener {
        public void onClick(View view) {
            BookmarkHistoryPopup.this.activity.startActivity(new Intent(BookmarkHistoryPopup.this.activity, BookMarkEditActivity.class));
        }
    }

    class ShowHistoryTab2ClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            BookmarkHistoryPopup.this.hideAll();
            BookmarkHistoryPopup.this.showHistory(2);
        }
    }

    class ShowHistoryTab1ClickListener implements OnClickListener {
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
            // History entries are plain String[] whose index 0 is loaded as the URL.
            String[] item = (String[]) this.items.get(position);
            MainActivity.webView.loadUrl(item[0]);
            BookmarkHistoryPopup.this.parentPopup.dismiss();
        }
    }

    class ShowHistoryTab3ClickListener implements OnClickListener {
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

    public void showBookmarks()
    {
        // 0 is View.VISIBLE; hideAll uses 8, which is View.GONE.
        this.containerLayout.setVisibility(0);
        this.titleView.setVisibility(0);
        this.listView.setVisibility(0);
        this.historyMenuLayout.setVisibility(0);
        this.oftenHistoryLayout.setVisibility(0);
        this.moreButton.setVisibility(0);
        this.titleView.setText(this.context.getResources().getString(R.string.cl_bookmark));
        List items = new ArrayList();
        String[][] bookmarks = MainActivity.getBookmarks();
        if(bookmarks != null)
        {
            int count = bookmarks.length;

            for(int index = 0; index < count; ++index)
            {
                // Rows whose column 0 is null are dropped, so list positions may not match
                // bookmark indexes. The click listener gets this same filtered list, which keeps
                // positions aligned.
                if(bookmarks[index][0] != null)
                {
                    // Column 0 of the source row moves to [0][1], column 1 moves to [0][0], and
                    // the third slot stays null.
                    String[][] entry = (String[][]) Array.newInstance(String.class, new int[]{1, 3});
                    entry[0][0] = bookmarks[index][1];
                    entry[0][1] = bookmarks[index][0];
                    items.add(entry);
                }
            }
        }

        // The adapter and the click listener share one list, so a clicked position maps to the
        // entry shown.
        SelectableListAdapter adapter = new SelectableListAdapter((MainActivity)this.activity, items);
        this.listView.setAdapter(adapter);
        BookmarkItemClickListener itemClickListener = new BookmarkItemClickListener(items);
        this.listView.setOnItemClickListener(itemClickListener);
        ShowHistoryMenuListener historyMenuListener = new ShowHistoryMenuListener();
        this.historyMenuLayout.setOnClickListener(historyMenuListener);
        ShowOftenHistoryListener oftenHistoryListener = new ShowOftenHistoryListener();
        this.oftenHistoryLayout.setOnClickListener(oftenHistoryListener);
        OpenBookmarkEditListener editListener = new OpenBookmarkEditListener();
        this.moreButton.setOnClickListener(editListener);
    }

    /**
     * Covers every view any show method turns on, so switching screens leaves nothing stale
     * visible.
     */
    public void hideAll() {
        this.containerLayout.setVisibility(8);
        this.historyTab1Layout.setVisibility(8);
        this.historyMenuLayout.setVisibility(8);
        this.historyTab3Layout.setVisibility(8);
        this.historyTab2Layout.setVisibility(8);
        this.oftenHistoryLayout.setVisibility(8);
        this.moreButton.setVisibility(8);
        this.titleView.setVisibility(8);
        this.backButton.setVisibility(8);
        this.listView.setVisibility(8);
    }

    public void showOftenHistory() {
        this.containerLayout.setVisibility(0);
        this.backButton.setVisibility(0);
        this.moreButton.setVisibility(0);
        this.titleView.setVisibility(0);
        this.listView.setVisibility(0);
        List items = new ArrayList();
        // Unlike getBookmarks, this result is used without a null check.
        String[][] history = MainActivity.getCommonHistory(this.activity);

        for(int index = 0; index < history.length; ++index) {
            if (history[index][0] != null) {
                String[][] entry = (String[][]) Array.newInstance(String.class, new int[]{1, 3});
                entry[0][0] = history[index][1];
                entry[0][1] = history[index][0];
                items.add(entry);
            }
        }

        OftenHistoryItemClickListener itemClickListener = new OftenHistoryItemClickListener(items);
        this.listView.setOnItemClickListener(itemClickListener);
        SelectableListAdapter adapter = new SelectableListAdapter((MainActivity)this.activity, items);
        this.listView.setAdapter(adapter);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                BookmarkHistoryPopup.this.hideAll();
                BookmarkHistoryPopup.this.showBookmarks();
            }
        });
        this.titleView.setText(this.context.getResources().getString(R.string.item_often_history));
        this.moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                BookmarkHistoryPopup.this.activity.startActivity(new Intent(BookmarkHistoryPopup.this.activity, CommonHistoryActivity.class));
            }
        });
    }

    public void showHistory(final int tab) {
        this.backButton.setVisibility(0);
        this.moreButton.setVisibility(0);
        this.titleView.setVisibility(0);
        this.listView.setVisibility(0);
        this.containerLayout.setVisibility(0);
        this.titleView.setText(this.context.getResources().getString(R.string.cl_history));
        List list = MainActivity.getHistoryGroups(this.activity);
        List entries = new ArrayList();
        // tab is 1-based: tabs 1 to 3 read lists 0 to 2, and any other value throws.
        entries = (List)list.get(tab - 1);
        HistoryItemClickListener itemClickListener = new HistoryItemClickListener(entries);
        this.listView.setOnItemClickListener(itemClickListener);
        // "More" passes the same list and tab to HistoryActivity through its static setters before
        // starting it.
        HistoryTabClickListener moreListener = new HistoryTabClickListener(entries, tab);
        this.moreButton.setOnClickListener(moreListener);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                BookmarkHistoryPopup.this.hideAll();
                BookmarkHistoryPopup.this.showHistoryMenu();
            }
        });
        HistoryListAdapter adapter = new HistoryListAdapter((MainActivity)this.activity, entries);
        this.listView.setAdapter(adapter);
    }

    public void showHistoryMenu() {
        this.containerLayout.setVisibility(0);
        this.historyTab3Layout.setVisibility(0);
        this.historyTab2Layout.setVisibility(0);
        this.historyTab1Layout.setVisibility(0);
        this.backButton.setVisibility(0);
        // The menu has no "more" action, so the button is hidden rather than left with a stale
        // listener.
        this.moreButton.setVisibility(8);
        // Clears rows left by a previous list; the tab layouts take their place.
        this.listView.setAdapter(null);
        this.listView.setVisibility(0);
        this.titleView.setVisibility(0);
        this.titleView.setText(this.context.getResources().getString(R.string.cl_history));
        ShowHistoryTab3ClickListener tab3Listener = new ShowHistoryTab3ClickListener();
        this.historyTab3Layout.setOnClickListener(tab3Listener);
        ShowHistoryTab2ClickListener tab2Listener = new ShowHistoryTab2ClickListener();
        this.historyTab2Layout.setOnClickListener(tab2Listener);
        ShowHistoryTab1ClickListener tab1Listener = new ShowHistoryTab1ClickListener();
        this.historyTab1Layout.setOnClickListener(tab1Listener);
        ShowBookmarksClickListener backListener = new ShowBookmarksClickListener();
        this.backButton.setOnClickListener(backListener);
    }

    public void dismissAll() {
        if(this.parentPopup != null) {
            this.parentPopup.dismiss();
        }

        Iterator iterator = allPopups.iterator();

        while(iterator.hasNext()) {
            PopupWindow popup = (PopupWindow)iterator.next();
            // Only popups that are non-null and showing are dismissed.
            if(popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }

    }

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
