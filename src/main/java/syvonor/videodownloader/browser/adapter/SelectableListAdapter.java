/*
 * Lists rows from items, where each entry is a String[][] whose [0][0] is the title and [0][1] the
 * url. Each row has a radio button that is shown only after setShowRadio(true). Checked state
 * lives in checkedState, keyed by the row position as a decimal string, so it survives view
 * recycling. getView restores each radio from that map, and toggleSelection and the radio's click
 * listener both flip the same entry. The state is tied to positions, not to item contents.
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

public class SelectableListAdapter extends BaseAdapter {
    private List<String[][]> items;
    private Context context;
    private int lastPosition;
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * A missing key and false both mean unchecked; only true means checked.
     */
    private HashMap<String, Boolean> checkedState = new HashMap<String, Boolean>();

    public SelectableListAdapter(MainActivity ctx, List<String[][]> items) {
        context = ctx;
        this.items = items;
        lastPosition = -1;
    }

    /**
     * Scans positions 0 to items.size()-1 and keeps those mapped to true. With keys "0"→true,
     * "2"→false and "3"→true over 4 items, the result is [0, 3].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            // Positions never toggled have no entry; unboxing that null would throw, so they are
            // skipped.
            if (checkedState.get("" + i) != null) {
                if (checkedState.get("" + i)) {

                    list.add(i);
                }
            }
        }
        return list;
    }

    /**
     * A missing entry becomes true, true becomes false, and false becomes true. Radios already on
     * screen change only when getView runs again.
     */
    public void toggleSelection(int position) {
        if (checkedState.get("" + position) == null) {
            checkedState.put("" + position, true);
        } else if (checkedState.get("" + position)) {
            checkedState.put("" + position, false);
        } else {
            checkedState.put("" + position, true);
        }
    }

    boolean showRadio = false;

    public void setShowRadio(boolean showRadio) {
        this.showRadio = showRadio;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UrlRowHolder holder;
        // The night or day layout is chosen only when a row is inflated, so a recycled row keeps
        // the layout it was created with.
        if (convertView == null) {
            holder = new UrlRowHolder();


            if (BrowserUtils.isNightMode()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.viewpager_list_item_night, null);
            } else {

                convertView = LayoutInflater.from(context).inflate(R.layout.viewpager_list_item, null);
            }
            holder.title = convertView.findViewById(R.id.text);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.url = convertView.findViewById(R.id.url);
            holder.radio = convertView.findViewById(R.id.radio_btn);
            convertView.setTag(holder);

        } else {
            holder = (UrlRowHolder) convertView.getTag();
        }
        String[][] item = items.get(position);
        holder.title.setText(item[0][0]);
        holder.url.setText(item[0][1]);
        if (BrowserUtils.isNightMode()) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth_night));
        } else {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.earth));
        }
        if (showRadio) {
            holder.radio.setVisibility(View.VISIBLE);
        } else {
            holder.radio.setVisibility(View.GONE);
        }
        Log.i("devtag-ppp1", position + "");
        Log.i("devtag-ppp2", lastPosition + "");


        // The radio is reset from the map on every bind, because a recycled row may still show
        // another position's check.
        if (checkedState.get("" + position) == null) {
            holder.radio.setChecked(false);
        } else if (checkedState.get("" + position)) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }


        // A new listener is attached on each bind so that it captures this row's current position
        // and holder.
        holder.radio.setOnClickListener(new CheckClickListener(position, holder));
        return convertView;
    }

    class CheckClickListener implements View.OnClickListener {
        final int position;
        final UrlRowHolder holder;

        CheckClickListener(int position, UrlRowHolder holder) {
            this.position = position;
            this.holder = holder;

        }

        @Override
        public void onClick(View v) {
            // Flips the entry the same way toggleSelection does, and also updates the clicked
            // radio at once.
            if (checkedState.get("" + position) == null) {
                checkedState.put("" + position, true);
                holder.radio.setChecked(true);

            } else if (checkedState.get("" + position)) {
                checkedState.put("" + position, false);
                holder.radio.setChecked(false);
            } else {
                checkedState.put("" + position, true);
                holder.radio.setChecked(true);
            }
            Log.i("devtag-hash", checkedState.get("" + position) + "");
        }
    }
}
