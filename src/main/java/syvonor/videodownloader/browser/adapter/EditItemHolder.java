/*
 * Caches one checkable row's icon, texts and checkbox for CheckableListAdapter.
 */
package syvonor.videodownloader.browser.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class EditItemHolder {
	ImageView icon;
	TextView text;
	CheckBox checkDelete;
	TextView url;
}
