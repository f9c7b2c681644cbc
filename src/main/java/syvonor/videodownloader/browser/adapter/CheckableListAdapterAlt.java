/*
 * Works like CheckableListAdapter: it shows checkable two-string rows and keeps one Boolean flag
 * per row, parallel to the items. getView binds the texts and the stored flag and attaches a
 * listener that saves the new state by position. The listener then reports all, some or none
 * checked to the CheckStateListener. The one difference is the string order: index 0 fills the
 * text view and index 1 fills the url view.
 */
package syvonor.videodownloader.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.gesture.CheckStateListener;

import java.util.ArrayList;
import java.util.List;

public class CheckableListAdapterAlt extends BaseAdapter {

	private Context context;
	/**
	 * Entry index 0 is shown as the text and index 1 as the url.
	 */
	private List<String[]> items;
	/**
	 * Holds one flag per item at the same index, and all flags start false.
	 */
	private List<Boolean> checkedStates;
	private CheckStateListener selectionListener;

	public CheckableListAdapterAlt(Context context, List<String[]> items, CheckStateListener listener) {
		this.context = context;
		this.items = items;
		selectionListener = listener;
		checkedStates = new ArrayList<>();
		initCheckedStates();
	}

	/**
	 * Appends rather than resets, so each caller here gives it a fresh list first; with 2 items
	 * the list becomes [false, false].
	 */
	public void initCheckedStates() {
		for (int count = 0; count < items.size(); count++) {
			checkedStates.add(false);
		}
	}

	public void setItems(List<String[]> items) {
		this.items = items;
		checkedStates = new ArrayList<>();
		initCheckedStates();
	}

	/**
	 * Clears every flag only when all are set; otherwise it sets them all, so [false, true]
	 * becomes [true, true]. The listener is called once per row. An empty list counts as all
	 * checked and makes no calls.
	 */
	public void toggleAll() {
		if (allChecked()) {
			for (int i = 0; i < checkedStates.size(); i++) {
				checkedStates.set(i, false);
				selectionListener.onCheckStateChanged(false, false);
			}
		} else {
			for (int i = 0; i < checkedStates.size(); i++) {
				checkedStates.set(i, true);
				selectionListener.onCheckStateChanged(true, true);
			}
		}
	}

	/**
	 * An empty list counts as all checked, because no false entry is found.
	 */
	public boolean allChecked() {
		for (boolean checked : checkedStates)
			if (!checked)
				return false;
		return true;
	}

	public boolean anyChecked() {
		for (boolean checked : checkedStates)
			if (checked)
				return true;
		return false;
	}

	/**
	 * Returns the field itself, not a copy, so changes made through it reach the adapter.
	 */
	public List<Boolean> getCheckedStates() {
		return checkedStates;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * A new listener is made on each bind, so a reused row reports the position it now shows.
	 */
	class CheckClickListener implements View.OnClickListener {

		final EditItemHolderAlt holder;
		final int position;

		CheckClickListener(EditItemHolderAlt holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A CheckBox toggles itself before onClick runs, so isChecked is the new state. For
			// example, 1 of 3 checked reports (false, true), and 0 of 3 reports (false, false).
			checkedStates.set(position, holder.checkDelete.isChecked());
			if (allChecked()) {
				selectionListener.onCheckStateChanged(true, true);
			} else if (anyChecked()) {
				selectionListener.onCheckStateChanged(false, true);
			} else {
				selectionListener.onCheckStateChanged(false, false);
			}
		}

	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		EditItemHolderAlt holder;
		View rowView = inView;
		// The layout is inflated, and its night variant chosen, only when no row is passed in for
		// reuse.
		if (rowView == null) {
			holder = new EditItemHolderAlt();

			if (BrowserUtils.isNightMode()){
				rowView = LayoutInflater.from(context).inflate(R.layout.edit_list_item_night,null);
			}else {
				rowView = LayoutInflater.from(context).inflate(R.layout.edit_list_item, null);
			}

			holder.text = rowView.findViewById(R.id.text);
			holder.icon = rowView.findViewById(R.id.icon);
			holder.url = rowView.findViewById(R.id.url);

			holder.checkDelete = rowView.findViewById(R.id.check_del);
			BrowserUtils.applyThemeToCheckBox(context,holder.checkDelete);

			// The holder is stored on the row, so later binds reuse the looked-up views.
			rowView.setTag(holder);
		} else {
			holder = (EditItemHolderAlt) rowView.getTag();
		}

		// The state comes from the stored flags on every bind, because rows are reused across
		// positions.
		holder.checkDelete.setChecked(checkedStates.get(pos));
		holder.checkDelete.setOnClickListener(new CheckClickListener(holder, pos));

		String[] item = items.get(pos);

		holder.text.setText(item[0]);
		holder.url.setText(item[1]);

		if (BrowserUtils.isNightMode())
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth_night));
		else
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth));

		return rowView;
	}

}
