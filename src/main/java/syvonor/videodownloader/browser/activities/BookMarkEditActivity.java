/*
 * Bookmark editor built on the static bookmark arrays of MainActivity. Rows are copied from
 * MainActivity.getBookmarks into a drag list whose adapter tracks a checked state for each row.
 * Dragging forwards swaps to MainActivity.swapBookmarks, select-all toggles every row, and delete
 * removes the checked rows after a confirm dialog. Checked rows are turned into urls by index into
 * MainActivity.bookmarkUrls, so the adapter's row order must match that array. Finishing the
 * activity refreshes MainActivity.bookmarkView.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.Dialog.ConfirmDeleteDialog;
import syvonor.videodownloader.browser.View.ItemSwapListener;
import syvonor.videodownloader.browser.View.draglistview.DragListAdapter;
import syvonor.videodownloader.browser.View.draglistview.DragListView;
import syvonor.videodownloader.browser.gesture.CheckStateListener;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

public class BookMarkEditActivity extends Activity {

	private ConfirmDeleteDialog deleteDialog;
	/**
	 * Filled on each delete click and read later by the confirm listener, so it holds the
	 * selection from the most recent click.
	 */
	private List<String> selectedUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (BrowserUtils.isNightMode()) {
			setContentView(LayoutInflater.from(this).inflate(
					R.layout.editor_bookmark_popwindow_night, null));
		} else {
			setContentView(LayoutInflater.from(this).inflate(
					R.layout.editor_bookmark_popwindow, null));
		}

		ArrayList<String[][]> bookmark = new ArrayList<String[][]>();

		String[][] bookArray = MainActivity.getBookmarks();

		// Each non-null entry becomes a 1x3 array with the two columns swapped and the third slot
		// left null. For example, row {a, b} becomes {{b, a, null}}.
		for (int i = 0; i < bookArray.length; i++) {
			if (bookArray[i][0] != null) {
				String[][] bookStr = new String[1][3];
				bookStr[0][0] = bookArray[i][1];
				bookStr[0][1] = bookArray[i][0];
				bookmark.add(bookStr);
			}
		}

		ImageView title_back = findViewById(R.id.title_back);
		CheckBox all = findViewById(R.id.all);
		ImageView delete = findViewById(R.id.delete);

		RelativeLayout titleLayout = findViewById(R.id.title_layout);
		BrowserUtils.applyThemeBackground(titleLayout);
		BrowserUtils.applyThemeToCheckBox(BookMarkEditActivity.this, all);

		DragListView mDragList = findViewById(R.id.DragListView);

		mDragList.setListener(new PositionChangeListener());

		DragListAdapter mAdapter = new DragListAdapter(
				BookMarkEditActivity.this, bookmark,
				new BookMarkSelectionListener(all, delete));
		mDragList.setAdapter(mAdapter);

		// Both branches set the same drawable for the current mode. Only the enabled state of the
		// select-all box depends on whether any bookmarks exist.
		if (bookmark.size() > 0) {
			all.setEnabled(true);
			if (BrowserUtils.isNightMode()) {
				delete.setBackground(getResources().getDrawable(
						R.drawable.title_bookmark_delete_enable_night));

			} else {
				delete.setBackground(getResources().getDrawable(
						R.drawable.title_bookmark_delete_enable));
			}

		} else {
			all.setEnabled(false);
			if (BrowserUtils.isNightMode()) {
				delete.setBackground(getResources().getDrawable(
						R.drawable.title_bookmark_delete_enable_night));

			} else {
				delete.setBackground(getResources().getDrawable(
						R.drawable.title_bookmark_delete_enable));
			}
		}
		all.setOnClickListener(new SelectAllClickListener(mAdapter));

		delete.setOnClickListener(new DeleteClickListener(mAdapter, delete, all));

		title_back.setOnClickListener(new BackClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Does the same conversion as onCreate and is used to rebuild the adapter after a deletion.
	 * The list is created as an ArrayList, so the cast holds.
	 */
	public ArrayList<String[][]> getBookmarkList() {
		List<String[][]> bookmark = new ArrayList<String[][]>();
		String[][] bookArray = MainActivity.getBookmarks();
		for (int i = 0; i < bookArray.length; i++) {
			if (bookArray[i][0] != null) {
				String[][] bookStr = new String[1][3];
				bookStr[0][0] = bookArray[i][1];
				bookStr[0][1] = bookArray[i][0];
				bookmark.add(bookStr);
			}
		}
		return (ArrayList<String[][]>) bookmark;
	}

	@Override
	public void finish() {
		// Runs on every finish, including the back button, so MainActivity's bookmark view shows
		// reorders and deletions made here.
		MainActivity.bookmarkView.refresh();
		super.finish();
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			BookMarkEditActivity.this.finish();
		}

	}

	class DeleteClickListener implements View.OnClickListener {
		private DragListAdapter adapter;
		private ImageView deleteBtn;
		private CheckBox selectAllBox;

		DeleteClickListener(DragListAdapter adapter, ImageView deleteBtn,
				CheckBox selectAllBox) {

			this.adapter = adapter;
			this.deleteBtn = deleteBtn;
			this.selectAllBox = selectAllBox;

		}

		@Override
		public void onClick(View v) {
			// Checked position i is mapped to bookmarkUrls[i]. For example, if rows 0 and 2 are
			// checked, urls 0 and 2 are collected.
			List<Boolean> checkeds = adapter.getCheckedStates();
			selectedUrls = new ArrayList<String>();
			for (int i = 0; i < checkeds.size(); i++) {
				if (checkeds.get(i)) {
					selectedUrls.add(MainActivity.bookmarkUrls[i]);
				}
			}

			// With nothing checked, no dialog is shown.
			if (selectedUrls.size() == 0) {
				return;
			}

			deleteDialog = new ConfirmDeleteDialog(
					BookMarkEditActivity.this,
					BookMarkEditActivity.this.getResources().getString(
							R.string.delete_bookmark), new ConfirmDeleteListener());
			deleteDialog.show();

		}

		class ConfirmDeleteListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				for (String url : selectedUrls) {
					MainActivity.deleteBookmark(url);
				}
				deleteBtn.setBackground(getResources().getDrawable(
						R.drawable.title_bookmark_delete_enable));
				// select-all is unchecked after each deletion, and disabled if no bookmarks
				// remain.
				selectAllBox.setChecked(false);
				if (getBookmarkList().size() > 0) {
					selectAllBox.setEnabled(true);
					if (BrowserUtils.isNightMode()) {
						deleteBtn.setBackground(getResources().getDrawable(
								R.drawable.title_bookmark_delete_enable_night));

					} else {
						deleteBtn.setBackground(getResources().getDrawable(
								R.drawable.title_bookmark_delete_enable));
					}

				} else {
					selectAllBox.setEnabled(false);
					if (BrowserUtils.isNightMode()) {
						deleteBtn.setBackground(getResources().getDrawable(
								R.drawable.title_bookmark_delete_enable_night));

					} else {
						deleteBtn.setBackground(getResources().getDrawable(
								R.drawable.title_bookmark_delete_enable));
					}

				}

				// The adapter is given a fresh copy read from MainActivity, instead of having rows
				// removed locally, so it matches the arrays after deletion.
				adapter.setItems(getBookmarkList());

				adapter.notifyDataSetChanged();

				if (deleteDialog != null) {
					deleteDialog.dismiss();
				}

			}
		}

	}

	class SelectAllClickListener implements View.OnClickListener {
		private DragListAdapter adapter;

		SelectAllClickListener(DragListAdapter adapter) {

			this.adapter = adapter;

		}

		@Override
		public void onClick(View v) {
			adapter.toggleAll();
			adapter.notifyDataSetChanged();

		}

	}

	class PositionChangeListener implements ItemSwapListener {

		@Override
		public void onItemSwapped(int start, int end) {
			Log.i("OnPositionChangeListener", "" + start);
			Log.i("OnPositionChangeListener", "" + end);

			// Both url and title pairs are read at the two positions before the swap and handed to
			// MainActivity.
			MainActivity.swapBookmarks(MainActivity.bookmarkUrls[start],
					MainActivity.bookmarkTitles[start], MainActivity.bookmarkUrls[end],
					MainActivity.bookmarkTitles[end]);
		}
	}

	class BookMarkSelectionListener implements CheckStateListener {
		final CheckBox checkBox;
		final ImageView deleteButton;

		BookMarkSelectionListener(CheckBox checkBox, ImageView deleteButton) {
			this.checkBox = checkBox;
			this.deleteButton = deleteButton;
		}

		@Override
		public void onCheckStateChanged(boolean isAllSelected, boolean isDelete) {
			// Called by the adapter. The select-all box mirrors isAllSelected, and isDelete
			// chooses between the delete and delete_enable drawables for the current mode.
			checkBox.setChecked(isAllSelected);

			if (isDelete) {
				if (BrowserUtils.isNightMode()) {
					deleteButton.setBackground(getResources().getDrawable(
							R.drawable.title_bookmark_delete_night));

				} else {
					deleteButton.setBackground(getResources().getDrawable(
							R.drawable.title_bookmark_delete));
				}

			} else {
				if (BrowserUtils.isNightMode()) {
					deleteButton.setBackground(getResources().getDrawable(
							R.drawable.title_bookmark_delete_enable_night));

				} else {
					deleteButton.setBackground(getResources().getDrawable(
							R.drawable.title_bookmark_delete_enable));
				}

			}

		}
	}

}
