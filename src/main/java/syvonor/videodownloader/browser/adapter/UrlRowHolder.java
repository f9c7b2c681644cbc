/*
 * Caches the title, url, icon and radio views of one SelectableListAdapter row.
 */
package syvonor.videodownloader.browser.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

class UrlRowHolder {
	TextView title;
	TextView url;
	ImageView icon;
	RadioButton radio;
}
