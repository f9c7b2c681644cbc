/*
 * Feeds a ListView with one row per String[] entry, inflating the day or night row layout and
 * caching the row's views in a RadioRowHolder kept as the view's tag. Each bind sets the texts and
 * icon, shows or hides the radio button by radioVisible, restores the button from checkedMap and
 * attaches a fresh RadioToggleListener for that position. getView and the listener share
 * checkedMap, so a tap survives scrolling and view recycling. The items list is kept by reference,
 * so getCount and getView always read its current contents.
 */
package syvonor.videodownloader.browser.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List of String[] rows, with item[0] as the subtitle and item[1] as the title, plus optional
 * radio buttons. Checks are kept in checkedMap, keyed by position as a string.
 */
public class HistoryListAdapter extends BaseAdapter {

	/**
	 * Read on every bind, so a change shows once the list redraws its rows.
	 */
	boolean radioVisible = false;
	private Context context;
	/**
	 * Entries are added only by RadioToggleListener and never removed here, so a position once
	 * tapped keeps an entry holding true or false.
	 */
	private HashMap<String,Boolean> checkedMap = new HashMap<>();
	private List<Integer> selectedIndices = new ArrayList<>();
	private List<String[]> items;
	private int selectedPosition;

	public HistoryListAdapter(MainActivity context, List<String[]> items) {
		this.context = context;
		this.items = items;
		// -1 means nothing is selected. The value is only logged here.
		this.selectedPosition = -1;
	}

	/**
	 * Counts from the shared items list at the moment the ListView asks.
	 */
	public int getCount() {
		return items.size();
	}

	public Object getItem(int pos) {
		return items.get(pos);
	}

	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Captures the position and holder at bind time; since getView makes a new listener on every
	 * bind, a recycled view's button always reports the position it was last bound to.
	 */
	class RadioToggleListener implements View.OnClickListener {

		final RadioRowHolder holder;
		final int position;

		RadioToggleListener(int position,RadioRowHolder holder) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Missing becomes true, true becomes false, and false becomes true. The map and the
			// button are updated together.
			if(checkedMap.get(position+"") == null){
				checkedMap.put(position+"",true);
				holder.radio.setChecked(true);
			}else if(checkedMap.get(position+"") == true){
				checkedMap.put(position+"",false);
				holder.radio.setChecked(false);
			}else{
				checkedMap.put(position+"",true);
				holder.radio.setChecked(true);
			}
			Log.i("devlog-hash",checkedMap.get(position+"")+"");
		}

	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		RadioRowHolder holder;
        View rowView = inView;
		// A null inView means no recycled row is available, so the views are looked up once here;
		// recycled rows get the same holder back from the tag.
		if (rowView == null) {
			holder = new RadioRowHolder();
			// The layout is picked only when a row is first made, so a recycled row keeps the
			// layout of the mode in force then, while the icon below is picked again on every
			// bind.
			if(BrowserUtils.isNightMode()){
				rowView = LayoutInflater.from(context).inflate(R.layout.viewpager_list_item_night,null);			
			}else {
				rowView = LayoutInflater.from(context).inflate(R.layout.viewpager_list_item, null);
			}
			holder.title = rowView.findViewById(R.id.text);
			holder.icon = rowView.findViewById(R.id.icon);
			holder.subtitle = rowView.findViewById(R.id.url);
			holder.radio = rowView.findViewById(R.id.radio_btn);
			rowView.setTag(holder);
		} else {
			holder = (RadioRowHolder) rowView.getTag();
		}

		// Each row needs at least two elements.
		String[] item = items.get(pos);

		holder.title.setText(item[1]);
		holder.subtitle.setText(item[0]);

		if(BrowserUtils.isNightMode()){
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth_night));	
		}else{ 
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth));
		}

		// GONE rather than INVISIBLE, so a hidden button takes no room in the row.
		if(radioVisible){
			holder.radio.setVisibility(View.VISIBLE);
		}else {
			holder.radio.setVisibility(View.GONE);
		}

		Log.i("devlog-ppp1",pos+"");
		Log.i("devlog-ppp2",selectedPosition+"");

		// State is restored on every bind, and missing or false shows unchecked. This stops a
		// recycled row from showing another position's check.
		if(checkedMap.get(pos+"") == null){
			holder.radio.setChecked(false);
		}else if(checkedMap.get(pos+"") == true){
			holder.radio.setChecked(true);
		}else{
			holder.radio.setChecked(false);
		}

		// A new listener on each bind so the click refers to the current position.
		holder.radio.setOnClickListener(new RadioToggleListener(pos,holder));

		return rowView;
	}

}
