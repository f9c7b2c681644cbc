/*
 * Shows color choices as rows, each with a swatch, a label, a marker for the current choice and a
 * delete icon shown only in delete mode. The layout depends on night mode and on
 * MainActivity.isNormalScreen when a row is inflated. Six known English names map to localized
 * strings, and the swatch is painted from the row position by BrowserUtils.applyStyleBackground.
 * toggleDeleteMode and setSelectedPosition only change fields and do not notify the list, so rows
 * update on their next getView.
 */
package syvonor.videodownloader.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.util.List;

public class ColorAdapter extends BaseAdapter {

	private boolean deleteMode = false;
	private boolean selectable = false;

	/**
	 * Position of the row that shows the current-choice marker.
	 */
	private int selectedPosition;
	private Context context;
	private List<String> colors;
	private boolean nightMode;

	public ColorAdapter(Context context, List<String> colors, int selectedPosition, boolean nightMode) {
		this.context = context;
		this.colors = colors;
		this.nightMode = nightMode;
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Takes effect the next time each row is bound.
	 */
	public void toggleDeleteMode() {
		this.deleteMode = !deleteMode;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int pos) {
		return colors.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position also serves as the row id.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ColorHolder holder;
		View rowView = convertView;

		// Four layouts are possible: night or day, each in a normal or a large variant, chosen
		// only when a row is inflated.
		if (rowView == null) {
			holder = new ColorHolder();

			if(BrowserUtils.isNightMode()) {
				if (MainActivity.isNormalScreen) {
					rowView = LayoutInflater.from(context).inflate(R.layout.change_color_item_night, null);
				} else {
					rowView = LayoutInflater.from(context).inflate(R.layout.change_color_item_night_large, null);
				}
			}else{
				if (MainActivity.isNormalScreen) {
					rowView = LayoutInflater.from(context).inflate(R.layout.change_color_item, null);
				} else {
					rowView = LayoutInflater.from(context).inflate(R.layout.change_color_item_large, null);
				}
			}

			holder.text = rowView.findViewById(R.id.text);
			holder.image = rowView.findViewById(R.id.image);
			holder.currentIcon = rowView.findViewById(R.id.current);
			holder.deleteIcon = rowView.findViewById(R.id.delete);
			holder.bottomLayout = rowView.findViewById(R.id.bottom_layout);

			rowView.setTag(holder);
		} else {
			holder = (ColorHolder) rowView.getTag();
		}

		// Both visibilities are set on every bind, because a reused row may carry the other state.
		if (deleteMode) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}

		// Only the row whose position equals selectedPosition shows the marker; -1 or a value past
		// the end marks none.
		if (pos == selectedPosition) {
			holder.currentIcon.setVisibility(View.VISIBLE);
		} else {
			holder.currentIcon.setVisibility(View.GONE);
		}

		// Names other than these six get no setText call on this bind.
		if(colors.get(pos).equals("Blue")){
			holder.text.setText(context.getResources().getString(R.string.blue));
		}
		else if(colors.get(pos).equals("Black")){
			holder.text.setText(context.getResources().getString(R.string.black));
		}
		else if(colors.get(pos).equals("Pink")){
			holder.text.setText(context.getResources().getString(R.string.pink));
		}
		else if(colors.get(pos).equals("Green")){
			holder.text.setText(context.getResources().getString(R.string.green));
		}
		else if(colors.get(pos).equals("Orange")){
			holder.text.setText(context.getResources().getString(R.string.orange));
		}
		else if(colors.get(pos).equals("Cyan")){
			holder.text.setText(context.getResources().getString(R.string.cyan));
		}

		// The swatch is chosen from the row position, not from the color name.
		BrowserUtils.applyStyleBackground(holder.image, pos);

		holder.bottomLayout.setVisibility(View.VISIBLE);

		return rowView;
	}

	/**
	 * Caches one row's views, stored as the row tag for reuse.
	 */
	class ColorHolder {
		TextView text;
		RelativeLayout bottomLayout;
		ImageView image;
		ImageView currentIcon;
		ImageView deleteIcon;
	}

}
