/*
 * Lists downloads from BrowserUtils.getDownloadList and lets the user open, delete or clear them.
 * onCreate wires the views and posts DownloadLoadRunnable. That runnable creates the
 * DownloadFileAdapter when it runs, and the adapter and downloads fields stay null until then. A
 * long press enters selection mode, which shows the adapter's radio buttons and swaps the clear
 * action for delete and OK; OK leaves the mode. Deleting the selected rows and clearing all rows
 * both go through a ConfirmDeleteDialog. Its listener deletes the file for rows whose status is
 * "0" or whose download is complete, and cancels the others through the adapter. It then updates
 * the list and the no-data text.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.Dialog.ConfirmDeleteDialog;
import syvonor.videodownloader.browser.adapter.DownloadFileAdapter;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DownloadFileActivity extends Activity {

    private LinearLayout okButton;
    private LinearLayout closeButton;
    private LinearLayout bottomWindow;
    private TextView clearText;
    private TextView deleteText;
    private ImageView backButton;
    private TextView noDataText;
    private TextView titleOkText;


    /**
     * True from a long press until OK is tapped or the last selected row is deleted. While it is
     * true, item taps change the selection instead of opening files.
     */
    private boolean selectionMode = false;
    private DownloadFileAdapter adapter;
    /**
     * Set together with adapter by DownloadLoadRunnable. This is the list the adapter shows, and
     * the delete listener removes rows from it by position.
     */
    private List<HashMap<String, String>> downloads;
    private ListView fileList;
    /**
     * Refers to this activity, so inner classes can pass it where a Context is needed.
     */
    private DownloadFileActivity self;
    private int selectedPosition = -1;
    private String downloadDir;
    /**
     * Kept so that the confirm listeners can dismiss the dialog that invoked them. Every delete or
     * clear click that shows a dialog replaces it.
     */
    private ConfirmDeleteDialog confirmDialog;


    /**
     * Fetches the list again and pushes it into the existing adapter. DownloadLoadRunnable must
     * have run first, because adapter is created there.
     */
    public void reloadDownloads() {
        downloads = BrowserUtils.getDownloadList(this);
        adapter.setItems(downloads);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Night mode picks which layout is inflated. The view is set as the content view after the
        // preference read below.
        View contentView = BrowserUtils.isNightMode() ? getLayoutInflater().from(this).inflate(R.layout.download_file_activity_night, null) : getLayoutInflater().from(this).inflate(R.layout.download_file_activity, null);
        self = this;
        super.onCreate(savedInstanceState);
        // Reads the "download" entry of the private "settings" preferences and falls back to
        // Environment.DIRECTORY_DOWNLOADS when the entry is absent.
        downloadDir = getSharedPreferences("settings", MODE_PRIVATE).getString("download", Environment.DIRECTORY_DOWNLOADS);
        setContentView(contentView);

        RelativeLayout titleLayout = findViewById(R.id.title_layout);
        BrowserUtils.applyThemeBackground(titleLayout);

        clearText = findViewById(R.id.clear_text);
        bottomWindow = findViewById(R.id.bottom_window);
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(new DownloadEmptyClickListener());
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new DownloadHideBottomClickListener());

        // Clear is the default title action and stays shown until a long press enters selection
        // mode.
        clearText = findViewById(R.id.clear_text);
        clearText.setVisibility(View.VISIBLE);
        clearText.setOnClickListener(new DownloadClearAllClickListener());

        // Delete and OK start hidden and appear only in selection mode.
        deleteText = findViewById(R.id.delete_text);
        deleteText.setVisibility(View.GONE);
        deleteText.setOnClickListener(new DownloadDeleteSelectedClickListener());

        titleOkText = findViewById(R.id.title_ok);
        titleOkText.setVisibility(View.GONE);
        titleOkText.setOnClickListener(new DownloadSelectDoneClickListener());

        fileList = findViewById(R.id.file_list);
        noDataText = findViewById(R.id.no_data_text);

        // Posted to the current thread's queue, so loading runs after onCreate returns. Every
        // handler that touches adapter depends on this having run.
        new Handler().post(new DownloadLoadRunnable());

        fileList.setOnItemClickListener(new DownloadItemClickListener());
        fileList.setOnItemLongClickListener(new DownloadItemLongClickListener());
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(new DownloadBackClickListener());


    }

    @Override
    protected void onDestroy() {
        // The bottom window is hidden before normal teardown.
        bottomWindow.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach this method. Each one hides the bottom window,
        // then the event gets the default handling.
        bottomWindow.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

    class DownloadBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }



    class DownloadItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.setRadioVisible(true);
            adapter.notifyDataSetChanged();
            selectionMode = true;
            titleOkText.setVisibility(View.VISIBLE);
            clearText.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);
            return false;
        }
    }

    class DownloadItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In selection mode the tap goes to adapter.setSelectedPosition and a redraw.
            // Otherwise the row's file may be opened.
            if (selectionMode) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            } else {
                // Each row is a map read by key. "url" is used as a file path, and "id" is parsed
                // as a long, so a non-numeric id throws NumberFormatException.
                String url = downloads.get(position).get("url");
                String downloadId = downloads.get(position).get("id");

                // Only complete downloads are opened. Tapping any other row does nothing.
                if (BrowserUtils.isDownloadComplete(self, Long.parseLong(downloadId)) == true) {
                    Intent intent;
                    switch (BrowserUtils.getFileCategory(url)) {
                        case BrowserUtils.TYPE_TEXT:
                            File mFile = new File(url);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(mFile), "*/*");
                            startActivity(intent);
                            break;
                        case BrowserUtils.TYPE_AUDIO:
                            File mFile_audio = new File(url);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(mFile_audio), "audio/*");
                            startActivity(intent);
                            break;
                        case BrowserUtils.TYPE_VIDEO:
                            File mFile_video = new File(url);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(mFile_video), "video/*");
                            startActivity(intent);
                            break;
                        case BrowserUtils.TYPE_APP:
                            File mFile_apk = new File(url);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(mFile_apk), "application/vnd.android.package-archive");
                            startActivity(intent);
                            break;
                        case BrowserUtils.TYPE_IMAGE:
                            File mFile_picture = new File(url);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(mFile_picture), "image/*");
                            startActivity(intent);
                            break;
                        case BrowserUtils.TYPE_OTHER:
                            File mFile_unknow = new File(url);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(mFile_unknow), "*/*");
                            startActivity(intent);
                            break;
                    }
                }

            }

        }
    }

    class DownloadLoadRunnable implements Runnable {
        @Override
        public void run() {
            // The adapter exists only once this has run. A null or empty list hides the list view
            // and shows the no-data text instead.
            downloads = BrowserUtils.getDownloadList(self);
            adapter = new DownloadFileAdapter(self, downloads);
            fileList.setAdapter(adapter);

            if (downloads == null || downloads.size() == 0) {
                fileList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    class DownloadSelectDoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Restores the title state set in onCreate and hides the adapter's radio buttons.
            // Later taps then open files again.
            titleOkText.setVisibility(View.GONE);
            clearText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            adapter.setRadioVisible(false);
            adapter.notifyDataSetChanged();
            selectionMode = false;
        }
    }

    class DownloadDeleteSelectedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Positions come from the adapter. When none are checked, no dialog is shown.
            List<Integer> selectedPositions = adapter.getCheckedPositions();

            if (selectedPositions.size() != 0) {
                confirmDialog = new ConfirmDeleteDialog(DownloadFileActivity.this, getResources().getString(R.string.delete_downloads), new DownloadConfirmDeleteSelectedListener(selectedPositions));
                confirmDialog.show();
            }
        }

        class DownloadConfirmDeleteSelectedListener implements View.OnClickListener {
            final List selectedPositions;


            DownloadConfirmDeleteSelectedListener(List positions) {
                this.selectedPositions = positions;
            }

            @Override
            public void onClick(View view) {
                // Each removal shifts the later positions one step left, hence "- i". A cancel
                // reloads the downloads field, so the loop keeps to the list it started on.
                List<HashMap<String, String>> list = downloads;
                for (int i = 0; i < selectedPositions.size(); i++) {
                    // Example: with positions [1, 3], the first pass reads index 1 and the second
                    // reads 3 - 1 = 2, which is the row that started at 3. This arithmetic
                    // requires the positions to arrive in ascending order.
                    HashMap<String, String> download = list.get((Integer) selectedPositions.get(i) - i);
                    String url = download.get("url");
                    String downloadId = download.get("id");

                    // Rows with status "0" and rows whose download is complete have their file
                    // deleted if it exists. Every other row is cancelled through the adapter's
                    // progress object for its id.
                    if (download.get("status").equals("0")) {
                        File file = new File(url);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (BrowserUtils.isDownloadComplete(DownloadFileActivity.this, Long.parseLong(downloadId))) {
                        File file = new File(url);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        adapter.getDownloadProgress(downloadId).cancelDownload();
                    }

                    // The row leaves the list whichever branch handled it.
                    list.remove((Integer) selectedPositions.get(i) - i);
                }
                // The same list object, now shorter, is handed back to the adapter.
                downloads = list;
                adapter.setItems(downloads);

                // When nothing is left, the list is swapped for the no-data text and selection mode
                // ends, as OK would end it.
                if (downloads.size() == 0) {
                    titleOkText.setVisibility(View.GONE);
                    clearText.setVisibility(View.VISIBLE);
                    deleteText.setVisibility(View.GONE);
                    adapter.setRadioVisible(false);
                    selectionMode = false;
                    fileList.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }

                // The redraw and the dismissal happen only after every selected row has been
                // handled.
                adapter.notifyDataSetChanged();
                confirmDialog.dismiss();
            }
        }
    }

    class DownloadClearAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Logs the row count before deciding whether to ask.
            Log.i("appdebug-mydate", "" + downloads.size());

            // With an empty list no dialog is shown. This form of the dialog receives two strings
            // instead of one.
            if (downloads.size() != 0) {
                confirmDialog = new ConfirmDeleteDialog(
                        DownloadFileActivity.this,
                        getResources().getString(R.string.clear3),
                        getResources().getString(R.string.clear_downloads),
                        new DownloadConfirmClearAllListener());

                confirmDialog.show();
            }
        }

        class DownloadConfirmClearAllListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Each row gets the same per-row handling as a selected delete. Nothing is removed
                // from downloads during the loop; the adapter is emptied afterwards with
                // clearItems.
                for (HashMap<String, String> download : downloads) {
                    String url = download.get("url");
                    String downloadId = download.get("id");

                    if (download.get("status").equals("0")) {
                        File file = new File(url);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (BrowserUtils.isDownloadComplete(DownloadFileActivity.this, Long.parseLong(downloadId))) {
                        File file = new File(url);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        adapter.getDownloadProgress(downloadId).cancelDownload();
                    }
                }

                // The list view is hidden in favour of the no-data text, and the title OK action
                // is hidden.
                fileList.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                titleOkText.setVisibility(View.GONE);
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                confirmDialog.dismiss();
            }
        }
    }

    class DownloadHideBottomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Has the same effect as onTouchEvent and onDestroy: the bottom window is hidden.
            bottomWindow.setVisibility(View.GONE);
        }
    }

    /**
     * Its click does nothing. Setting it as the OK button's listener makes that button clickable.
     */
    class DownloadEmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }
}
