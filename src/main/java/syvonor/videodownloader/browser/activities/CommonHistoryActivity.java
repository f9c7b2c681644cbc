/*
 * Shows the rows from MainActivity.getCommonHistory as a checkable list and lets the user reset
 * the visit count of the checked entries. onCreate builds rows with loadHistoryItems and hands
 * them to a CheckableListAdapterAlt. The adapter reports check changes to
 * CommonCheckStateListener, which mirrors them onto the select-all box and the delete icon. The
 * delete icon collects the checked values into selectedUrls and shows a ConfirmDeleteDialog. Its
 * confirm listener resets each value, reloads the rows and dismisses the dialog. finish notifies
 * MainActivity.historyHandler before closing.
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
import syvonor.videodownloader.browser.adapter.CheckableListAdapterAlt;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.gesture.CheckStateListener;

import java.util.ArrayList;
import java.util.List;

public class CommonHistoryActivity extends Activity {
    /**
     * Set to this activity in onCreate before any lookup. The listeners pass it to
     * getCommonHistory, BrowserUtils and the dialog.
     */
    private Context context;
    private ConfirmDeleteDialog confirmDialog;
    /**
     * Written by the delete click and read later by the confirm listener. Each delete click
     * replaces it before showing a new dialog, so a confirm acts on the selection made just before
     * that dialog opened.
     */
    private List<String> selectedUrls;

    /**
     * Turns the raw history table into adapter rows. Each source row with a non-null column 0
     * becomes {column 1, column 0, null}, so the first two columns swap places. Example: {"a",
     * "b"} yields {"b", "a", null}, and {null, "b"} is dropped. The result can therefore be
     * shorter than the table.
     */
    public List<String[]> loadHistoryItems() {
        List<String[]> items = new ArrayList<>();
        String[][] histories = MainActivity.getCommonHistory(context);

        for (int i = 0; i < histories.length; i++) {
            if (histories[i][0] != null) {
                items.add(new String[]{
                        histories[i][1],
                        histories[i][0],
                        null
                });
            }
        }

        return items;
    }

    @Override
    public void finish() {
        // Reports the close before super.finish, so every call to finish informs the handler,
        // including the one from the back icon.
        MainActivity.historyHandler.onCommonHistoryClosed();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode chooses between the two layouts once, here. Both layouts must define every id
        // looked up below.
        setContentView(
                BrowserUtils.isNightMode() ?
                        LayoutInflater.from(this)
                                .inflate(R.layout.editor_common_history_popwindow_night, null) :
                        LayoutInflater.from(this)
                                .inflate(R.layout.editot_common_history_popwindow, null));

        // Must be set before loadHistoryItems runs, because that method passes it to
        // getCommonHistory.
        context = this;
        List<String[]> historyItems = loadHistoryItems();
        ImageView backIcon = findViewById(R.id.title_back);


        RelativeLayout titleViewLayout = findViewById(R.id.title_layout);
        BrowserUtils.applyThemeBackground(titleViewLayout);
        backIcon.setOnClickListener(new CommonBackClickListener());

        ListView listView = findViewById(R.id.ListView);
        CheckBox selectAllCheckbox = findViewById(R.id.all);
        BrowserUtils.applyThemeToCheckBox(this, selectAllCheckbox);

        ImageView deleteIcon = findViewById(R.id.delete);
        // The listener receives the select-all box and the delete icon so that check changes
        // inside the adapter can update them.
        CheckableListAdapterAlt adapter = new CheckableListAdapterAlt(this, historyItems, new CommonCheckStateListener(selectAllCheckbox, deleteIcon));

        listView.setAdapter(adapter);

        // With at least one row, select-all is enabled. With none, it is disabled so it cannot
        // toggle an empty list. In both branches the delete icon gets the enable drawable,
        // differing only by night mode.
        if (historyItems.size() > 0) {
            selectAllCheckbox.setEnabled(true);
            if (BrowserUtils.isNightMode()) {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
            } else {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
            }
        } else {
            selectAllCheckbox.setEnabled(false);

            if (BrowserUtils.isNightMode()) {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
            } else {
                deleteIcon.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
            }
        }

        selectAllCheckbox.setOnClickListener(new CommonSelectAllClickListener(adapter));
        deleteIcon.setOnClickListener(new CommonDeleteClickListener(adapter, deleteIcon, selectAllCheckbox));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class CommonCheckStateListener implements CheckStateListener {
        final CheckBox selectAllBox;
        final ImageView deleteButton;

        CommonCheckStateListener(CheckBox checkBox, ImageView button) {
            this.selectAllBox = checkBox;
            this.deleteButton = button;
        }

        @Override
        public void onCheckStateChanged(boolean allChecked, boolean anyChecked) {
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

    class CommonDeleteClickListener implements View.OnClickListener {
        final CheckableListAdapterAlt adapter;
        final ImageView deleteButton;
        final CheckBox selectAllBox;

        CommonDeleteClickListener(CheckableListAdapterAlt adapter, ImageView deleteIcon, CheckBox selectAllCheckbox) {
            this.adapter = adapter;
            this.deleteButton = deleteIcon;
            this.selectAllBox = selectAllCheckbox;
        }

        @Override
        public void onClick(View view) {
            // A fresh table is fetched on every click. Checked adapter position i is read from row
            // i of this table, and column 0 of that row is collected.
            String[][] historyItems = MainActivity.getCommonHistory(context);
            List<Boolean> checkedStates = adapter.getCheckedStates();
            selectedUrls = new ArrayList<>();

            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedUrls.add(historyItems[i][0]);
                }
            }

            // With nothing checked, no dialog is shown and the click has no effect.
            if (selectedUrls.size() != 0) {
                confirmDialog = new ConfirmDeleteDialog(
                        context,
                        getResources().getString(R.string.delete_common_history),
                        new CommonConfirmDeleteListener()
                );
                confirmDialog.show();
            }
        }

        class CommonConfirmDeleteListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Each collected value has its visit count reset through BrowserUtils. The rows
                // are rebuilt afterwards from the updated history.
                for (String url : selectedUrls) {
                    BrowserUtils.resetHistoryVisitCount(context, url);
                }

                // Select-all is unchecked first. The night- or day-specific drawable chosen in
                // either branch below then replaces this drawable.
                deleteButton.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                selectAllBox.setChecked(false);

                // History is read afresh here and again for setItems. An empty result disables
                // select-all.
                if (loadHistoryItems().size() > 0) {
                    selectAllBox.setEnabled(true);
                    deleteButton.setBackground(getResources().getDrawable(BrowserUtils.isNightMode() ? R.drawable.title_bookmark_delete_enable_night : R.drawable.title_bookmark_delete_enable));
                } else {
                    selectAllBox.setEnabled(false);
                    deleteButton.setBackground(getResources().getDrawable(BrowserUtils.isNightMode() ? R.drawable.title_bookmark_delete_enable_night : R.drawable.title_bookmark_delete_enable));
                }

                // The adapter receives the rebuilt rows, and notifyDataSetChanged redraws the list
                // with them.
                adapter.setItems(loadHistoryItems());
                adapter.notifyDataSetChanged();

                // The dialog is dismissed only after the list has been updated.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        }
    }

    class CommonSelectAllClickListener implements View.OnClickListener {
        final CheckableListAdapterAlt adapter;

        CommonSelectAllClickListener(CheckableListAdapterAlt adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            // The checked state changed by toggleAll appears on screen only after
            // notifyDataSetChanged redraws the rows.
            adapter.toggleAll();
            adapter.notifyDataSetChanged();
        }
    }

    class CommonBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Goes through the overridden finish, so the handler is notified.
            finish();
        }
    }
}
