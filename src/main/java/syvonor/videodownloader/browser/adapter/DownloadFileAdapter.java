/*
 * Lists download records, each a map of string fields read under the keys url, id, isDownload and
 * maxSize. Each row shows the file name, an icon for the file type and the size; an unfinished
 * download also shows live progress from a DownloadController. Controllers are cached per download
 * id in progressTrackers and created from the system DownloadManager on first need. On each bind,
 * the cached controller is bound again to the views of the row now showing that download. Row
 * checks live in checkedMap under the position as a string; a radio click, or a pending
 * selectedPosition, toggles the entry, and getCheckedPositions reads back the checked positions.
 */
package syvonor.videodownloader.browser.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.DownloadFileActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.download.DownloadController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadFileAdapter extends BaseAdapter {

	private List<Integer> selectedIndices = new ArrayList<>();
	/**
	 * Maps a position written as a string, such as "3", to its check. A missing key means the row
	 * was never toggled and counts as unchecked.
	 */
	private HashMap<String,Boolean> checkedMap = new HashMap<>();
	private List<HashMap<String,String>> items;
	private List<Long> downloadIds;
	private List<ProgressBar> progressBars;
	private List<TextView> statusTexts;
	private List<TextView> sizeTexts;
	private List<ImageView> iconViews;
	/**
	 * Each element is a one-entry map from a download id string to its controller, searched in
	 * order by getDownloadProgress.
	 */
	private List<HashMap<String,DownloadController>> progressTrackers;
	private DownloadManager downloadManager;
	boolean radioVisible = false;
	private boolean radioChecked = false;


	/**
	 * Holds a position waiting to be toggled on its next bind; -1 means none is waiting.
	 */
	private int selectedPosition;

	private DownloadFileActivity activity;

	public DownloadFileAdapter(DownloadFileActivity activity, List<HashMap<String,String>> items) {
		this.activity = activity;
		this.selectedPosition = -1;
		// A null list becomes an empty one, so getCount and getView need no null checks.
		if(items == null){
			this.items = new ArrayList<>();
		}else {
			this.items = items;
		}
		this.downloadIds = new ArrayList<>();
		this.progressBars = new ArrayList<>();
		this.statusTexts = new ArrayList<>();
		this.sizeTexts = new ArrayList<>();
		this.iconViews = new ArrayList<>();
		this.progressTrackers = new ArrayList<>();
		this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Returns the first cached controller for this id. Otherwise it parses the key as a long,
	 * builds a controller and caches it, so later calls with the same key get that same object.
	 * The key must be a decimal number, or Long.parseLong throws NumberFormatException; "42" gives
	 * id 42.
	 */
	public DownloadController getDownloadProgress(String key){
		Log.i("getDownloadProgress",key);
		for(int count = 0;count < progressTrackers.size();count++){
			DownloadController progressTracker = progressTrackers.get(count).get(key);
			if(progressTracker != null){
				return progressTracker;
			}
		}
		Log.i("getDownloadProgress","3");
		DownloadController progressTracker = new DownloadController(activity,downloadManager,Long.parseLong(key));
		HashMap<String,DownloadController> map = new HashMap<>();
		map.put(key,progressTracker);
		progressTrackers.add(map);
		return progressTracker;
	}

	/**
	 * Empties the current list object before replacing it, so a list the caller passed in is
	 * emptied too. checkedMap is left as it is.
	 */
	public void clearItems(){
		this.items.clear();
		this.items = null;
		this.items = new ArrayList<>();
	}

	/**
	 * The toggle happens when getView next binds this position, not here.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	/**
	 * The checks are cleared, because their positions name the old list's items.
	 */
	public void setItems(List<HashMap<String,String>> items){
		checkedMap.clear();
		if(items == null){
			this.items = new ArrayList<>();
		}else {
			this.items = items;
		}
	}

	public void setRadioVisible(boolean radioVisible){
		this.radioVisible = radioVisible;
	}

	/**
	 * Returns the text after the last '/', so "a/b/c.mp4" gives "c.mp4". split drops trailing
	 * empty parts, so "a/b/" gives "b", and a string with no '/' comes back whole.
	 */
	public String getFileName(String url){
		String[] parts = url.split("/");
		return parts[parts.length - 1];
	}

	/**
	 * Checks positions 0 to size minus 1 and keeps those whose key maps to true. Unset and false
	 * entries are skipped, and keys at or past the current size are ignored. With 4 items and
	 * {"0": true, "2": false, "3": true}, the result is [0, 3].
	 */
	public List<Integer> getCheckedPositions(){
		List<Integer> positions = new ArrayList<Integer>();
		for(int i = 0;i < items.size();i++){
			// The null test comes first because comparing a null Boolean with true would unbox it
			// and throw.
			if(checkedMap.get(i+"") != null && checkedMap.get(i+"") == true){
				positions.add(i);
			}
		}
		return positions;
	}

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
	 * Flips the stored check for its position: missing or false becomes true, and true becomes
	 * false. It then sets the button to match. setChecked is called directly because a
	 * RadioButton's own click only checks it and never unchecks it.
	 */
	class RadioToggleListener implements View.OnClickListener {

		final DownloadFileHolder holder;
		final int position;

		RadioToggleListener(int position,DownloadFileHolder holder) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(checkedMap.get(position+"") == null){
				checkedMap.put(position+"",true);
				holder.radioButton.setChecked(true);
			}else if(checkedMap.get(position+"") == true){
				checkedMap.put(position+"",false);
				holder.radioButton.setChecked(false);
			}else{
				checkedMap.put(position+"",true);
				holder.radioButton.setChecked(true);
			}
			Log.i("devlog-hash",checkedMap.get(position+"")+"");
		}

	}

	public View getView(int pos, View inView, ViewGroup parent) {
		DownloadFileHolder holder;
        View rowView = inView;
		// The day or night layout is chosen only when a row is inflated, not when one is reused.
		if (rowView == null) {
			holder = new DownloadFileHolder();
			if(BrowserUtils.isNightMode()){
				rowView = LayoutInflater.from(activity).inflate(R.layout.file_list_item_night,null);			
			}else{
				rowView = LayoutInflater.from(activity).inflate(R.layout.file_list_item, null);
			}		
			holder.text = rowView.findViewById(R.id.text);
			holder.icon = rowView.findViewById(R.id.icon);

			holder.radioButton = rowView.findViewById(R.id.radio_btn);
			// This sets only the first state; every bind below overwrites it from checkedMap.
			if(radioChecked){
				holder.radioButton.setChecked(true);
			}else {
				holder.radioButton.setChecked(false);
			}
			BrowserUtils.applyThemeToRadioButton(activity,holder.radioButton);

			holder.progressBar = rowView.findViewById(R.id.progressBar);

			BrowserUtils.applyThemeToProgressBar(activity,holder.progressBar);

			holder.bottomLeftText = rowView.findViewById(R.id.bottom_left_text);
			holder.bottomRightText = rowView.findViewById(R.id.bottom_right_text);
			holder.removeButton = rowView.findViewById(R.id.remove);

			// The holder is stored on the row, so reuse skips the view lookups.
			rowView.setTag(holder);
		} else {
			holder = (DownloadFileHolder) rowView.getTag();
		}

		Log.i("devlog-adapter-position",pos+"");

		// Every record needs a url: getFileName splits it, so a missing url throws here.
		String url = items.get(pos).get("url");
		holder.text.setText(getFileName(url));

		HashMap<String,String> item = items.get(pos);

		String downloadIdStr = items.get(pos).get("id");
		Log.i("devlog-dabai",downloadIdStr);

		String isDownload = items.get(pos).get("isDownload");
		String maxSizeStr = items.get(pos).get("maxSize");

		// Each file category has a day icon and a night icon; an unmatched category leaves the
		// icon unchanged.
		switch(BrowserUtils.getFileCategory(url)){
			case BrowserUtils.TYPE_AUDIO:
				if(!BrowserUtils.isNightMode()){
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_audio));
				}else{
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_audio_night));
				}				
				break;
			case BrowserUtils.TYPE_VIDEO:
				if(!BrowserUtils.isNightMode()){
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_video));
				}else{
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_video_night));
				}
				break;
			case BrowserUtils.TYPE_APP:
				if(!BrowserUtils.isNightMode()){
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_apk));
				}else{
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_apk_night));
				}				
				break;
			case BrowserUtils.TYPE_IMAGE:
				if(!BrowserUtils.isNightMode()){
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_apk));
				}else{
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_apk_night));
				}				
				break;
			case BrowserUtils.TYPE_OTHER:
				if(!BrowserUtils.isNightMode()){
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_other));
				}else{
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_other_night));
				}				
				break;
			case BrowserUtils.TYPE_TEXT:
				if(!BrowserUtils.isNightMode()){
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_txt));
				}else{
					holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_txt_night));
				}
				break;
			default:
				break;			
		}

		// Only rows whose isDownload is exactly "true" can show progress, and for them the id must
		// parse as a long. A finished download shows only its maxSize. An unfinished one rebinds
		// its cached controller to this row's views, because the views may have served another
		// item before, and then starts it.
		if (isDownload != null && isDownload.equals("true")) {
			if(BrowserUtils.isDownloadComplete(activity,Long.parseLong(downloadIdStr))){
				holder.progressBar.setVisibility(View.GONE);
				holder.removeButton.setVisibility(View.GONE);
				holder.bottomRightText.setVisibility(View.GONE);
				holder.bottomLeftText.setText(maxSizeStr);
			}else {
				DownloadController progressTracker = getDownloadProgress(downloadIdStr);
				progressTracker.bindViews(holder.progressBar,holder.bottomLeftText,holder.bottomRightText,holder.removeButton);
				progressTracker.startDownload();
			}
		} else {
			// A record that is not a download gets the same static layout as a finished one.
			holder.progressBar.setVisibility(View.GONE);
			holder.removeButton.setVisibility(View.GONE);
			holder.bottomRightText.setVisibility(View.GONE);
			holder.bottomLeftText.setText(maxSizeStr);
		}

		if(radioVisible){
			holder.radioButton.setVisibility(View.VISIBLE);
		}else {
			holder.radioButton.setVisibility(View.GONE);
		}

		// A recycled row shows the check stored for its own position.
		holder.radioButton.setChecked(checkedMap.get(pos+"") != null && checkedMap.get(pos+"") == true);
		// The tapped row flips once, on its next bind, using the same rule as a click; later
		// redraws show the stored state.
		if(pos == selectedPosition){
			selectedPosition = -1;
			if(checkedMap.get(pos+"") == null){
				checkedMap.put(pos+"",true);
				holder.radioButton.setChecked(true);
			}else if(checkedMap.get(pos+"") == true){
				checkedMap.put(pos+"",false);
				holder.radioButton.setChecked(false);
			}else{
				checkedMap.put(pos+"",true);
				holder.radioButton.setChecked(true);
			}
		}

		// A new listener is made on each bind, so a reused row toggles the position it now shows.
		holder.radioButton.setOnClickListener(new RadioToggleListener(pos,holder));

		return rowView;
	}

}
