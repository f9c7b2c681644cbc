/*
 * Backs a list of two-string rows, each with a checkbox, and keeps one Boolean check flag per row
 * in a list that runs parallel to the items. getView binds a row's texts and its stored flag, then
 * attaches a click listener that writes the checkbox's new state back by position. The listener
 * then tells the CheckStateListener whether all, some or none of the rows are checked. toggleAll
 * sets every flag at once, and setItems rebuilds the flags so their count matches the new items.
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

public class CheckableListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each entry is read as two strings: index 0 fills the url view and index 1 fills the text
	 * view.
	 */
	private List<String[]> items;
	/**
	 * Holds one flag per item at the same index, and all flags start false.
	 */
	private List<Boolean> checkedStates;
	private CheckStateListener selectionListener;

	public CheckableListAdapter(Context context, List<String[]> items, CheckStateListener listener) {
		this.context = context;
		this.items = items;
		selectionListener = listener;
		checkedStates = new ArrayList<>();
		initCheckedStates();
	}

	/**
	 * Appends rather than resets, so each caller here gives it a fresh list first; with 3 items
	 * the list becomes [false, false, false].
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
	 * When every row is checked, all are cleared; otherwise, even with only some checked, all are
	 * set. The listener is called once per row with (false, false) or (true, true). For example,
	 * [true, false] becomes [true, true]. With no items, allChecked is true but the loop runs zero
	 * times, so the listener is never called.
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
	 * Returns the field itself, so callers see later changes and can change the flags directly.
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
	 * getView builds a new listener on each bind, so a reused row reports the position it now
	 * shows.
	 */
	class CheckClickListener implements View.OnClickListener {

		final EditItemHolder holder;
		final int position;

		CheckClickListener(EditItemHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A CheckBox toggles itself before onClick runs, so isChecked is already the new
			// state. The branches report (true, true) for all, (false, true) for some and (false,
			// false) for none; with 2 of 3 checked this gives (false, true).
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
		EditItemHolder holder;
		View rowView = inView;
		// The night-mode layout is chosen only when a row is inflated, so a reused row keeps the
		// layout it was built with.
		if (rowView == null) {
			holder = new EditItemHolder();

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

			// The holder is stored on the row, so reuse skips the findViewById lookups.
			rowView.setTag(holder);
		} else {
			holder = (EditItemHolder) rowView.getTag();
		}

		// The state comes from the stored flags on every bind, so a reused row does not show the
		// previous item's check.
		holder.checkDelete.setChecked(checkedStates.get(pos));
		holder.checkDelete.setOnClickListener(new CheckClickListener(holder,pos));

		String[] item = items.get(pos);

		holder.text.setText(item[1]);
		holder.url.setText(item[0]);

		if (BrowserUtils.isNightMode())
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth_night));
		else
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth));

		return rowView;
	}

}
