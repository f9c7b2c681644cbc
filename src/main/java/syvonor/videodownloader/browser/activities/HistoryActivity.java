/*
 * Shows the history rows that a caller placed in the static historyItems as a checkable list and
 * deletes the checked entries. historyItems must be set before the activity starts, because
 * onCreate reads its size directly. currentTab must be set before any delete is confirmed, because
 * reloads use it. CheckableListAdapter reports check changes to HistoryCheckStateListener, which
 * updates the select-all box and the delete icon. The delete icon collects column 0 of the checked
 * rows and confirms through a ConfirmDeleteDialog. Each entry is then deleted through
 * BrowserUtils, and the list is refetched from MainActivity.getHistoryGroups for currentTab.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.Dialog.ConfirmDeleteDialog;
import syvonor.videodownloader.browser.adapter.CheckableListAdapter;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.gesture.CheckStateListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends Activity {
    private Context context;
    private List<String> selectedUrls;
    /**
     * Static, so it is shared by every instance and outlives each of them. onCreate builds the
     * adapter from it. After a delete, the adapter is given a freshly fetched group instead.
     */
    public static List<String[]> historyItems;
    /**
     * A one-based tab number: getHistoryForTab subtracts one to pick the group.
     */
    public static int currentTab;
    private ConfirmDeleteDialog confirmDialog;

    public static void setCurrentTab(int tabIndex) {
        currentTab = tabIndex;
    }

    public static void setHistoryItems(List<String[]> items) {
        historyItems = items;
    }

    /**
     * Returns group tabIndex - 1 of MainActivity.getHistoryGroups. Example: tabIndex 1 returns
     * group 0. A tabIndex of 0, or one above the group count, makes List.get throw
     * IndexOutOfBoundsException.
     */
    public List<String[]> getHistoryForTab(int tabIndex) {
        List<List<String[]>> allHistory = MainActivity.getHistoryGroups(this);
        List<String[]> currentHistory = new ArrayList<>();

        currentHistory = allHistory.get(tabIndex - 1);
        return currentHistory;
    }

    @Override
    public void finish() {
        // Notifies the handler before super.finish, so every call to finish reports the close,
        // including the one from the back icon.
        MainActivity.historyHandler.onHistoryClosed();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode chooses the layout. Both variants must define the ids looked up below.
        setContentView(
                BrowserUtils.isNightMode() ?
                        LayoutInflater.from(this).inflate(R.layout.editor_history_popwindow_night, null) :
                        LayoutInflater.from(this).inflate(R.layout.editor_history_popwindow, null)
        );

        // Set before the listeners are created, because they pass it to the dialog and to
        // BrowserUtils.
        context = this;
        ImageView backIcon = findViewById(R.id.title_back);
        backIcon.setOnClickListener(new HistoryBackClickListener());

        ListView listView = findViewById(R.id.ListView);
        CheckBox selectAllBox = findViewById(R.id.all);
        BrowserUtils.applyThemeToCheckBox(this, selectAllBox);

        ImageView deleteIcon = findViewById(R.id.delete);
        RelativeLayout titleViewLayout = findViewById(R.id.title_layout);
        BrowserUtils.applyThemeBackground(titleViewLayout);

        // The adapter wraps the static list exactly as the caller left it.
        CheckableListAdapter adapter = new CheckableListAdapter(this, historyItems, new HistoryCheckStateListener(selectAllBox, deleteIcon));
        listView.setAdapter(adapter);

        // With rows, select-all is enabled. With none, it is disabled. The delete icon gets the
        // enable drawable either way, varying only by night mode.
        if (historyItems.size() > 0) {
            selectAllBox.setEnabled(true);

            if (BrowserUtils.isNightMode()) {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
            } else {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
            }
        } else {
            selectAllBox.setEnabled(false);

            if (BrowserUtils.isNightMode()) {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
            } else {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
            }
        }


        selectAllBox.setOnClickListener(new HistorySelectAllClickListener(adapter));
        deleteIcon.setOnClickListener(new HistoryDeleteClickListener(adapter, deleteIcon, selectAllBox));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class HistoryCheckStateListener implements CheckStateListener {
        final CheckBox selectAllBox;
        final ImageView deleteButton;

        HistoryCheckStateListener(CheckBox selectAllBox, ImageView deleteButton) {
            this.selectAllBox = selectAllBox;
            this.deleteButton = deleteButton;
        }

        @Override
        public void onCheckStateChanged(boolean allChecked, boolean anyChecked) {
            // allChecked drives the select-all box. anyChecked picks the active delete drawable
            // over the enable drawable, each in its night or day form.
            selectAllBox.setChecked(allChecked);


            if (anyChecked) {
                if (BrowserUtils.isNightMode()) {
                    deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_night));
                } else {
                    deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete));
                }
            } else {

                if (BrowserUtils.isNightMode()) {
                    deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
                } else {
                    deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                }
            }
        }
    }

    class HistoryDeleteClickListener implements View.OnClickListener {
        final CheckableListAdapter adapter;
        final ImageView deleteButton;
        final CheckBox selectAllBox;

        HistoryDeleteClickListener(CheckableListAdapter adapter, ImageView deleteButton, CheckBox selectAllBox) {
            this.adapter = adapter;
            this.deleteButton = deleteButton;
            this.selectAllBox = selectAllBox;
        }

        /**
         * Takes column 0 of each row whose adapter position is checked.
         */
        @Override
        public void onClick(View view) {
            // The same index i is used for the checked state and for adapter.getItem, whose result
            // is cast to String[].
            List<Boolean> checkedStates = adapter.getCheckedStates();
            selectedUrls = new ArrayList<>();

            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedUrls.add(((String[]) adapter.getItem(i))[0]);
                }
            }

            // When nothing is checked, no dialog is shown.
            if (selectedUrls.size() != 0) {
                confirmDialog = new ConfirmDeleteDialog(
                        context,
                        getResources().getString(R.string.delete_history),
                        new HistoryConfirmDeleteListener()
                );
                confirmDialog.show();
            }
        }

        class HistoryConfirmDeleteListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Each collected value is passed to BrowserUtils.deleteHistoryEntry. The list is
                // then refetched instead of being edited in place.
                for (String url : selectedUrls) {
                    BrowserUtils.deleteHistoryEntry(context, url);
                }

                // Select-all is unchecked. In both branches below, the night- or day-specific
                // drawable replaces the drawable set here.
                deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                selectAllBox.setChecked(false);

                // The group for currentTab is fetched here and fetched again for setItems. An
                // empty group disables select-all.
                if (getHistoryForTab(currentTab).size() > 0) {
                    selectAllBox.setEnabled(true);

                    if (BrowserUtils.isNightMode()) {
                        deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
                    } else {
                        deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                    }
                } else {
                    selectAllBox.setEnabled(false);
                    if (BrowserUtils.isNightMode()) {
                        deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
                    } else {
                        deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                    }
                }

                // The adapter now holds the freshly fetched group, and notifyDataSetChanged
                // redraws the list with it.
                adapter.setItems(getHistoryForTab(currentTab));
                adapter.notifyDataSetChanged();

                // The dialog closes only after the list has been refreshed.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        }
    }

    class HistorySelectAllClickListener implements View.OnClickListener {
        final CheckableListAdapter adapter;

        HistorySelectAllClickListener(CheckableListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            // The checked state changed by toggleAll appears only after the redraw that follows.
            adapter.toggleAll();
            adapter.notifyDataSetChanged();
        }
    }

    class HistoryBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Goes through the overridden finish, so the handler is notified.
            finish();
        }
    }
}
