/*
 * Adapter over a list of gifts that it stores by reference, so markViewed changes the same
 * AppWallItem objects that the list's owner holds. setItems swaps the list and redraws. getView
 * reuses recycled cells but always resets the image, the name and the new marker, so a reused cell
 * never shows an older gift's state.
 */
package syvonor.videodownloader.appwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.appwall.image.ImageLoader;

import java.util.List;

/**
 * GiftActivity's grid: one cell per gift, with the "new" hint on gifts not viewed yet.
 */
public class GiftAdapter extends BaseAdapter {

	private final Context context;
	private List<AppWallItem> items;

	public GiftAdapter(Context context, List<AppWallItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<AppWallItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * -1 when the item is not in the grid.
	 */
	public int positionOf(AppWallItem item) {
		// indexOf uses equals, which AppWallItem does not override, so the lookup matches the same
		// object only.
		return items.indexOf(item);
	}

	public void markViewed(int position) {
		// Lets positionOf's -1 pass through with no effect.
		if (position >= 0) {
			items.get(position).setViewed(true);
		}
	}

	public AppWallItem itemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.gift_grid_item, parent, false);
		}
		AppWallItem item = items.get(position);
		// ImageLoader sets a null bitmap when the image is not cached, which clears whatever a
		// recycled cell showed before.
		ImageLoader.load(view.findViewById(R.id.gift_item_image), item.getImageUrl());
		((TextView) view.findViewById(R.id.gift_item_name)).setText(item.getName());
		view.findViewById(R.id.new_image).setVisibility(item.isViewed() ? View.GONE : View.VISIBLE);
		return view;
	}
}
